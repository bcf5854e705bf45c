/*
 * Three-part key of requestId, trialNumber and attrName; it adds an attribute name to the two
 * fields LoginTrialPK uses and compares by value.
 */
package com.ellavel.sso.server.entity;

import java.io.Serializable;

public class LoginTrialAttrPK
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String requestId;
    private int trialNumber;
    private String attrName;
    
    public LoginTrialAttrPK()
    {}
    
    public LoginTrialAttrPK( String requestId, int trialNumber, String attrName )
    {
        this.requestId = requestId;
        this.trialNumber = trialNumber;
        this.attrName = attrName;
    }
    
    public void setRequestId( String requestId )
    {
        this.requestId = requestId;
    }
    public String getRequestId()
    {
        return requestId;
    }
    public void setTrialNumber( int trialNumber )
    {
        this.trialNumber = trialNumber;
    }
    public int getTrialNumber()
    {
        return trialNumber;
    }
    public void setAttrName( String attrName )
    {
        this.attrName = attrName;
    }
    public String getAttrName()
    {
        return attrName;
    }
    public int hashCode()
    {
        return  requestId.hashCode() ^ trialNumber ^ attrName.hashCode(); 
    } 
    /**
     * Requires another LoginTrialAttrPK with non-null strings; trialNumber is compared with == as
     * a primitive.
     */
    public boolean equals( Object other )
    {
        LoginTrialAttrPK otherPK = ( LoginTrialAttrPK )other;
        boolean areEqual = otherPK.getRequestId().equals( this.requestId ) &&
            otherPK.getTrialNumber() == this.trialNumber &&
            otherPK.getAttrName().equals( this.attrName );
        return areEqual;
    }
}
