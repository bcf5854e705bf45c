package com.ellavel.sso.server.entity;

/**
 * An attribute that callers may send, with its scope (2 context, 3 device). Required is set per
 * calling method.
 */
public class Attribute
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String name;
    private int scopeId;
    private boolean ignored;
    private boolean required;
    
    public String getName()
    {
        return name;
    }
    public int getScopeId()
    {
        return scopeId;
    }
    public boolean isIgnored()
    {
        return ignored;
    }
    public void setRequired( boolean required )
    {
        this.required = required;
    }
    public boolean isRequired()
    {
        return required;
    }
}
