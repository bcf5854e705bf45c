/*
 * Declares the SSO settings as properties, mostly as setter and getter pairs. They cover attribute
 * names, length limits, login-trial limits, session and device limits, the authentication URL and
 * expiry times. The last two members have getters only, so those names cannot be set through this
 * interface. The interface holds no state; an implementation keeps the values.
 */
package com.ellavel.sso.server;

/**
 * The SSO settings: attribute names, limits, the authentication URL and expiry times (minutes).
 */
public interface ISSOConfiguration {

    /**
     * String pairs from here to the refresh-token pair, each an attribute name.
     */
    void setAttrNameClientKey(String attrNameClientKey);

    String getAttrNameClientKey();

    void setAttrNameClientId(String attrNameClientId);

    String getAttrNameClientId();

    void setAttrNameClientSessionId(String attrNameClientSessionId);

    String getAttrNameClientSessionId();

    void setAttrNameClientReturnUrl(String attrNameClientReturnUrl);

    String getAttrNameClientReturnUrl();

    void setAttrNameEncryptedRequestId(String attrNameEncryptedRequestId);

    String getAttrNameEncryptedRequestId();

    void setAttrNameRequestId(String attrNameRequestId);

    String getAttrNameRequestId();

    void setAttrNameRequestToken(String attrNameRequestToken);

    String getAttrNameRequestToken();

    void setAttrNameUserName(String attrNameUserName);

    String getAttrNameUserName();

    void setAttrNameVerificationCode(String attrNameVerificationCode);

    String getAttrNameVerificationCode();

    void setAttrNameAccessToken(String attrNameAccessToken);

    String getAttrNameAccessToken();

    void setAttrNameRefreshToken(String attrNameRefreshToken);

    String getAttrNameRefreshToken();

    /**
     * Int pairs from here to the user-name pair; the interface sets no range or default for them.
     */
    void setAttrValueMaxLength(int attrValueMaxLength);

    int getAttrValueMaxLength();

    void setClientSessionIdMaxLength(int clientSessionIdMaxLength);

    int getClientSessionIdMaxLength();

    void setClientReturnUrlMaxLength(int clientReturnUrlMaxLength);

    int getClientReturnUrlMaxLength();

    void setUserNameMaxLength(int userNameMaxLength);

    int getUserNameMaxLength();

    /**
     * Login-trial limits, one per request and one per user.
     */
    void setRequestMaxLoginTrials(int requestMaxLoginTrials);

    int getRequestMaxLoginTrials();

    void setUserMaxLoginTrials(int userMaxLoginTrials);

    int getUserMaxLoginTrials();

    /**
     * Session and device counts; no bound on them is declared here.
     */
    void setMaxSessionsOnDevice(int maxSessionsOnDevice);

    int getMaxSessionsOnDevice();

    void setMaxUserSessionsOnDevice(int maxUserSessionsOnDevice);

    int getMaxUserSessionsOnDevice();

    void setMaxUserSessions(int maxUserSessions);

    int getMaxUserSessions();

    void setMaxUserDevices(int maxUserDevices);

    int getMaxUserDevices();

    /**
     * Kept as a plain string.
     */
    void setSystemAuthenticationUrl(String systemAuthenticationUrl);

    String getSystemAuthenticationUrl();

    /**
     * Int values; the interface declares no bound and no meaning for zero.
     */
    void setRequestExpiryTime(int requestExpiryTime);

    int getRequestExpiryTime();

    void setSessionExpiryTime(int sessionExpiryTime);

    int getSessionExpiryTime();

    /**
     * Getter only, with no matching setter in the interface.
     */
    String getAttrNameLocalHostIp();

    String getAttrNameLocalHostName();
}
