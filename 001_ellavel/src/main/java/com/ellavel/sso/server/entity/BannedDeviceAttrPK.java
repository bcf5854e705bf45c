/*
 * Composite key of violationId and attrName whose equals and hashCode compare by value over both
 * fields.
 */
package com.ellavel.sso.server.entity;

import java.io.Serializable;

public class BannedDeviceAttrPK
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String violationId;
    private String attrName;

    public BannedDeviceAttrPK()
    {}

    /**
     * Arguments come attrName first, then violationId, the reverse of the field order.
     */
    public BannedDeviceAttrPK( String attrName, String violationId )
    {
        this.violationId = violationId;
        this.attrName = attrName;
    }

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

    @Override
    public int hashCode()
    {
        // Both fields must be non-null here; XOR makes the hash symmetric, so swapping the two
        // values gives the same hash while equals still tells them apart.
        return this.violationId.hashCode() ^ this.attrName.hashCode();
    }

    @Override
    public boolean equals( Object other )
    {
        BannedDeviceAttrPK otherPK = ( BannedDeviceAttrPK )other;
        boolean areEqual = otherPK.getViolationId().equals( this.violationId )
                           && otherPK.getAttrName().equals( this.attrName );
        return areEqual;
    }
}
