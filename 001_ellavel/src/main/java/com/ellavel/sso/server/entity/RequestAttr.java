/*
 * Bean holding one attribute name and value of a request, tied to that request by requestId, with
 * getters and setters that do no checks.
 */
package com.ellavel.sso.server.entity;

/**
 * An attribute of a request.
 */
public class RequestAttr
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Several rows may share one requestId, one per attribute.
     */
    private String requestId;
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
