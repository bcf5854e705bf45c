/*
 * Entity for one trial record keyed by a String id, holding a method id, content text, a reason
 * id, a timestamp and a request id. Setters store values unchanged, and serialization comes from
 * BaseEntity.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;

public class InvTrial
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    
    private String id;
    private int methodId;
    private String content;
    /**
     * A primitive int, so it reads 0 when unset and can never be null, unlike the Integer reasonId
     * of LoginTrial.
     */
    private int reasonId;
    private Timestamp time;
    private String requestId;

    public void setId( String invId )
    {
        this.id = invId;
    }
    public String getId()
    {
        return id;
    }
    public void setMethodId( int methodId )
    {
        this.methodId = methodId;
    }
    public int getMethodId()
    {
        return methodId;
    }
    public void setContent( String invContent )
    {
        this.content = invContent;
    }
    public String getContent()
    {
        return content;
    }
    public void setReasonId( int invRsnId )
    {
        this.reasonId = invRsnId;
    }
    public int getReasonId()
    {
        return reasonId;
    }
    public void setTime( Timestamp time )
    {
        this.time = time;
    }
    public Timestamp getTime()
    {
        return time;
    }
    public void setRequestId( String requestId )
    {
        this.requestId = requestId;
    }
    public String getRequestId()
    {
        return requestId;
    }
}
