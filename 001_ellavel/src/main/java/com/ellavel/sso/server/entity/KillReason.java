package com.ellavel.sso.server.entity;

/**
 * An id and description of a reason for killing a request or session.
 */
public class KillReason
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private int id;
    private String desc;
    
    public int getId()
    {
        return id;
    }
    public String getDesc()
    {
        return desc;
    }
}
