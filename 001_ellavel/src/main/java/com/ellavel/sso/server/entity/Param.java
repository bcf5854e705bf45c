/*
 * Read-only bean of one configuration name and its string value; it has no setters.
 */
package com.ellavel.sso.server.entity;

/**
 * A named configuration value.
 */
public class Param
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String name;
    private String value;
    
    public String getName()
    {
        return name;
    }
    public String getValue()
    {
        return value;
    }
}
