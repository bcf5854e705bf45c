/*
 * Bean for one attribute name and value recorded with a login trial, keyed by the request id
 * together with the trial number, because one request holds several trials.
 */
package com.ellavel.sso.server.entity;

/**
 * A valid attribute recorded with a login trial.
 */
public class LoginTrialAttr
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String requestId;
    /**
     * Starts at zero for the no-password trial; LoginTrialBOTest sees numbers up to 2 on one
     * request.
     */
    private int trialNumber;
    private String attrName;
    private String attrValue;
    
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
    public void setAttrValue( String attrValue )
    {
        this.attrValue = attrValue;
    }
    public String getAttrValue()
    {
        return attrValue;
    }
}
