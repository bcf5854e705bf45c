/*
 * Entity pairing an int id with a description string; setters store values unchanged, so an unset
 * id reads 0 and an unset desc null.
 */
package com.ellavel.sso.server.entity;

public class InvReason
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private int id;
    private String desc;
    
    public void setId( int invRsnId )
    {
        this.id = invRsnId;
    }
    public int getId()
    {
        return id;
    }
    public void setDesc( String invRsnDesc )
    {
        this.desc = invRsnDesc;
    }
    public String getDesc()
    {
        return desc;
    }
}
