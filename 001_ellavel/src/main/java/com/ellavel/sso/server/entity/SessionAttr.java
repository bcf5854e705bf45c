/*
 * Bean holding one session attribute name and value, tied to its session by sessionId and stamped
 * with creationTime; getters and setters do no checks.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;

/**
 * An attribute of a session, with the time it was written.
 */
public class SessionAttr
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Several rows may share one sessionId, one per attribute.
     */
    private String sessionId;
    private String attrName;
    private String attrValue;
    private Timestamp creationTime;
    
    public void setSessionId( String sessionId )
    {
        this.sessionId = sessionId;
    }
    public String getSessionId()
    {
        return sessionId;
    }
    public void setAttrName( String attrName )
    {
        this.attrName = attrName;
    }
    public String getAttrName()
    {
        return attrName;
    }
    public void setAttrValue( String attrValue )
    {
        this.attrValue = attrValue;
    }
    public String getAttrValue()
    {
        return attrValue;
    }
    public void setCreationTime( Timestamp creationTime )
    {
        this.creationTime = creationTime;
    }
    public Timestamp getCreationTime()
    {
        return creationTime;
    }
}
