/*
 * Entity recording a user name under a violation id, with resolve time, resolving user name and
 * notes. All fields are references that stay null until set, and the setters store values without
 * checks. Unlike BannedDeviceAttr it holds a userName instead of an attribute name and value.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;

public class BannedUser
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String violationId;
    private String userName;
    private Timestamp resolveTime;
    private String resolveUserName;
    private String resolveNotes;
    
    public void setViolationId( String violationId )
    {
        this.violationId = violationId;
    }
    public String getViolationId()
    {
        return violationId;
    }
    public void setUserName( String userName )
    {
        this.userName = userName;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setResolveTime( Timestamp resolveTime )
    {
        this.resolveTime = resolveTime;
    }
    public Timestamp getResolveTime()
    {
        return resolveTime;
    }
    public void setResolveUserName( String resolveUserName )
    {
        this.resolveUserName = resolveUserName;
    }
    public String getResolveUserName()
    {
        return resolveUserName;
    }
    public void setResolveNotes( String resolveNotes )
    {
        this.resolveNotes = resolveNotes;
    }
    public String getResolveNotes()
    {
        return resolveNotes;
    }
}
