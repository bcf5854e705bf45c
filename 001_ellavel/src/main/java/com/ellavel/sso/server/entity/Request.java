/*
 * Entity holding one request: its id and token, the calling client's id, session id and return
 * URL, a secret with its salt, creation and expiry times, the session, verification code, access
 * and refresh tokens, kill details and a list of RequestAttr. Every setter stores its argument as
 * given and each getter returns the stored value, with no checks or copies. Serialization comes
 * from BaseEntity with serialVersionUID fixed at 1.
 */
package com.ellavel.sso.server.entity;

import java.sql.Timestamp;
import java.util.List;

public class Request
    extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String token;
    private String clientId;
    private String clientSessionId;
    private String clientReturnUrl;
    /**
     * secret and secretSalt are independent fields; nothing here derives one from the other or
     * hashes the secret.
     */
    private String secret;
    private String secretSalt;
    /**
     * The three timestamps are set independently, so the order creationTime, plannedExpiryTime,
     * actualExpiryTime is not enforced by this class; actualExpiryTime stays null until set.
     */
    private Timestamp creationTime;
    private Timestamp plannedExpiryTime;
    private Timestamp actualExpiryTime;
    private String sessionId;
    private String verificationCode;
    private String accessToken;
    private String refreshToken;
    private String killUserName;
    /**
     * Boxed Integer, so it is null until a kill reason is set; killUserName and killNotes are
     * likewise null until set.
     */
    private Integer killReasonId;
    private String killNotes;
    /**
     * The list is stored by reference: setAttributes keeps the caller's list and getAttributes
     * hands the same list back, so changes through either side are shared.
     */
    private List<RequestAttr> attributes;

    public void setId( String id )
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void setToken( String token )
    {
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }

    public void setClientId( String clientId )
    {
        this.clientId = clientId;
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setClientSessionId( String clientSessionId )
    {
        this.clientSessionId = clientSessionId;
    }

    public String getClientSessionId()
    {
        return clientSessionId;
    }

    public void setClientReturnUrl( String clientReturnUrl )
    {
        this.clientReturnUrl = clientReturnUrl;
    }

    public String getClientReturnUrl()
    {
        return clientReturnUrl;
    }

    public void setSecret( String secret )
    {
        this.secret = secret;
    }

    public String getSecret()
    {
        return secret;
    }

    public void setSecretSalt( String secretSalt )
    {
        this.secretSalt = secretSalt;
    }

    public String getSecretSalt()
    {
        return secretSalt;
    }

    public void setCreationTime( Timestamp creationTime )
    {
        this.creationTime = creationTime;
    }

    public Timestamp getCreationTime()
    {
        return creationTime;
    }

    public void setPlannedExpiryTime( Timestamp plannedExpiryTime )
    {
        this.plannedExpiryTime = plannedExpiryTime;
    }

    public Timestamp getPlannedExpiryTime()
    {
        return plannedExpiryTime;
    }

    public void setActualExpiryTime( Timestamp actualExpiryTime )
    {
        this.actualExpiryTime = actualExpiryTime;
    }

    public Timestamp getActualExpiryTime()
    {
        return actualExpiryTime;
    }

    public void setSessionId( String sessionId )
    {
        this.sessionId = sessionId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setVerificationCode( String verificationCode )
    {
        this.verificationCode = verificationCode;
    }

    public String getVerificationCode()
    {
        return verificationCode;
    }

    public void setAccessToken( String accessToken )
    {
        this.accessToken = accessToken;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setRefreshToken( String refreshToken )
    {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public void setKillUserName( String killUserName )
    {
        this.killUserName = killUserName;
    }

    public String getKillUserName()
    {
        return killUserName;
    }

    public void setKillReasonId( Integer killReasonId )
    {
        this.killReasonId = killReasonId;
    }

    public Integer getKillReasonId()
    {
        return killReasonId;
    }

    public void setKillNotes( String killNotes )
    {
        this.killNotes = killNotes;
    }

    public String getKillNotes()
    {
        return killNotes;
    }

    /**
     * A null argument is accepted and later returned by getAttributes as null.
     */
    public void setAttributes( List<RequestAttr> attributes )
    {
        this.attributes = attributes;
    }

    public List<RequestAttr> getAttributes()
    {
        return attributes;
    }
}
