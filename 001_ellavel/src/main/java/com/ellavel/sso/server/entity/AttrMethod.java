/*
 * Entity pairing an attribute name with an int method id and a required flag; both primitives
 * default to 0 and false until their setters run. It is serializable through BaseEntity, with
 * serialVersionUID fixed at 1.
 */
package com.ellavel.sso.server.entity;

public class AttrMethod
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String attrName;
    private int methodId;
    private boolean required;
    
    public void setAttrName( String attrName )
    {
        this.attrName = attrName;
    }
    public String getAttrName()
    {
        return attrName;
    }
    public void setMethodId( int methodId )
    {
        this.methodId = methodId;
    }
    public int getMethodId()
    {
        return methodId;
    }
    public void setRequired( boolean required )
    {
        this.required = required;
    }
    public boolean isRequired()
    {
        return required;
    }
}
