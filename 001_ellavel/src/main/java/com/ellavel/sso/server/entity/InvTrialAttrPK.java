/*
 * Composite key of trialId and attrName, compared by value over both fields in equals and
 * hashCode.
 */
package com.ellavel.sso.server.entity;

import java.io.Serializable;

public class InvTrialAttrPK
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String trialId;
    private String attrName;

    public InvTrialAttrPK()
    {}

    /**
     * Arguments follow field order, trialId then attrName.
     */
    public InvTrialAttrPK( String trialId, String attrName )
    {
        this.trialId = trialId;
        this.attrName = attrName;
    }

    public void setTrialId( String trialId )
    {
        this.trialId = trialId;
    }

    public String getTrialId()
    {
        return trialId;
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
        // Requires both fields set; XOR of the two string hashes gives 0 when trialId and attrName
        // are equal strings.
        return this.trialId.hashCode() ^ this.attrName.hashCode();
    }

    @Override
    public boolean equals( Object other )
    {
        // Casts without a type check, so callers must pass another InvTrialAttrPK.
        InvTrialAttrPK otherPK = ( InvTrialAttrPK )other;
        boolean areEqual = otherPK.getTrialId().equals( this.trialId )
                           && otherPK.getAttrName().equals( this.attrName );
        return areEqual;
    }
}
