/*
 * Bean tying one attribute name and value to an invalid trial through trialId; SSOServerImplTest
 * joins these rows to their trial to find a refused device's address.
 */
package com.ellavel.sso.server.entity;

/**
 * A valid attribute recorded with an invalid trial.
 */
public class InvTrialAttr
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Several rows may share one trialId, one per attribute.
     */
    private String trialId;
    private String attrName;
    private String attrValue;
    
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
    public void setAttrValue( String attrValue )
    {
        this.attrValue = attrValue;
    }
    public String getAttrValue()
    {
        return attrValue;
    }
}
