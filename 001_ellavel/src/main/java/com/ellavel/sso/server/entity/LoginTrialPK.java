/*
 * Composite key of requestId and trialNumber, compared by value in equals and hashCode.
 */
package com.ellavel.sso.server.entity;

import java.io.Serializable;

public class LoginTrialPK
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String requestId;
    private int trialNumber;

    public LoginTrialPK()
    {}

    public LoginTrialPK( String requestId, int trialNumber )
    {
        this.requestId = requestId;
        this.trialNumber = trialNumber;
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

    public int hashCode()
    {
        // requestId must be set; for requestId a (hash 97) and trialNumber 1 this gives 97 ^ 1 =
        // 96.
        return requestId.hashCode() ^ trialNumber;
    }

    public boolean equals( Object other )
    {
        // The cast assumes the argument is a LoginTrialPK; strings are compared with equals and
        // the int with ==.
        LoginTrialPK otherPK = ( LoginTrialPK )other;
        boolean areEqual = otherPK.getRequestId().equals( this.requestId ) && otherPK.getTrialNumber() == this.trialNumber;
        return areEqual;
    }
}
