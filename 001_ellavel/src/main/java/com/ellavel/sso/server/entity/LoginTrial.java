/*
 * Entity for one numbered trial under a request id, with its time, user name, an optional reason
 * id and a String invTrialId. The (requestId, trialNumber) pair is what LoginTrialPK compares and
 * hashes.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;

public class LoginTrial
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    private String requestId;
    /**
     * Primitive int defaulting to 0 when unset.
     */
    private int trialNumber;
    private Timestamp time;
    private String userName;
    /**
     * Boxed Integer, so a trial can carry no reason id at all; it is null until setReasonId is
     * called.
     */
    private Integer reasonId;
    private String invTrialId;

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

    public void setTime( Timestamp time )
    {
        this.time = time;
    }

    public Timestamp getTime()
    {
        return time;
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setReasonId( Integer reasonId )
    {
        this.reasonId = reasonId;
    }

    public Integer getReasonId()
    {
        return reasonId;
    }

    public void setInvTrialId( String invTrialId )
    {
        this.invTrialId = invTrialId;
    }

    public String getInvTrialId()
    {
        return invTrialId;
    }
}
