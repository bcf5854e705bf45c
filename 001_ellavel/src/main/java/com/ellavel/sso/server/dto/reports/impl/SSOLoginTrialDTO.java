/*
 * Mutable report row implementing ISSOLoginTrialDTO; setters store values unchanged and getters
 * return them, and toString joins all eight fields into a single line. Fields start as null, or 0
 * for trialNum, until set.
 */
package com.ellavel.sso.server.dto.reports.impl;

import com.ellavel.sso.server.dto.reports.ISSOLoginTrialDTO;

import java.sql.Timestamp;

public class SSOLoginTrialDTO
    implements ISSOLoginTrialDTO
{
    private Timestamp time;
    private String clientDesc;
    private String userName;
    private String reasonDesc;
    private String localHostIp;
    private String localHostName;
    private String requestId;
    /**
     * A primitive int, so an unset trial number reads as 0 rather than null.
     */
    private int trialNum;

    public void setTime( Timestamp time )
    {
        this.time = time;
    }

    public Timestamp getTime()
    {
        return time;
    }

    public void setClientDesc( String clientDesc )
    {
        this.clientDesc = clientDesc;
    }

    public String getClientDesc()
    {
        return clientDesc;
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setReasonDesc( String reasonDesc )
    {
        this.reasonDesc = reasonDesc;
    }

    public String getReasonDesc()
    {
        return reasonDesc;
    }

    /**
     * Declared by the interface, so code holding only an ISSOLoginTrialDTO can set the local host
     * values.
     */
    public void setLocalHostIp( final String localHostIp )
    {
        this.localHostIp = localHostIp;
    }

    public String getLocalHostIp()
    {
        return localHostIp;
    }

    public void setLocalHostName( final String localHostName )
    {
        this.localHostName = localHostName;
    }

    public String getLocalHostName()
    {
        return localHostName;
    }

    public void setRequestId( String requestId )
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public void setTrialNum( int trialNum )
    {
        this.trialNum = trialNum;
    }

    public int getTrialNum()
    {
        return trialNum;
    }

    /**
     * One line of the report, as the LoginTrailDAOTest program prints it.
     */
    @Override
    public String toString()
    {
        // String concatenation turns any null field into the text null; for example requestId r1,
        // trialNum 2 and all else unset gives r1 #2 null user=null client=null reason=null ip=null
        // host=null.
        return requestId + " #" + trialNum + " " + time + " user=" + userName + " client=" + clientDesc
            + " reason=" + reasonDesc + " ip=" + localHostIp + " host=" + localHostName;
    }
}
