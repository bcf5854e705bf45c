/*
 * Entity for one attribute name and value recorded under a violation id, plus resolve time, user
 * name and notes. The violationId and attrName fields are the same pair that BannedDeviceAttrPK
 * compares in equals and hashes in hashCode. All fields are plain references that stay null until
 * set; serialization comes from BaseEntity.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;

public class BannedDeviceAttr
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String violationId;
    private String attrName;
    private String attrValue;
    /**
     * The three resolve fields are set independently; nothing here keeps them consistent with one
     * another.
     */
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
