/*
 * Loads the SSO server settings from every Param row the parameter DAO returns, once, while the
 * object is being built, and then serves them through getters. The constructor passes
 * IParamDAO.class to the base class and at once calls loadParams. loadParams matches each row's
 * name against fixed keys, stores the value in the one field that key maps to, and parses the
 * numeric keys to int. After loading, the settings live only in these fields: a setter overwrites
 * a loaded value in memory and nothing reads the table again.
 */
package com.ellavel.sso.server;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IParamDAO;
import com.ellavel.sso.server.entity.Param;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOConfigurationImpl extends BaseBO implements ISSOConfiguration {

    private final Logger logger = LoggerFactory.getLogger(SSOConfigurationImpl.class);

    /**
     * Attribute-name settings, each filled from an attr.name.* key; a field stays null when its
     * key has no row.
     */
    private String attrNameClientKey;
    private String attrNameClientId;
    private String attrNameClientSessionId;
    private String attrNameClientReturnUrl;
    private String attrNameEncryptedRequestId;
    private String attrNameRequestId;
    private String attrNameRequestToken;
    private String attrNameUserName;
    private String attrNameVerificationCode;
    private String attrNameAccessToken;
    private String attrNameRefreshToken;
    private String attrNameLocalHostIp;
    private String attrNameLocalHostName;
    /**
     * Numeric limits filled from val.* keys; a field stays 0 when its key has no row.
     */
    private int attrValueMaxLength;
    private int clientSessionIdMaxLength;
    private int clientReturnUrlMaxLength;
    private int userNameMaxLength;
    private int requestMaxLoginTrials;
    private int userMaxLoginTrials;
    private int maxSessionsOnDevice;
    private int maxUserSessionsOnDevice;
    private int maxUserSessions;
    private int maxUserDevices;
    /**
     * Holds the raw string from sys.authUrl, with no parsing or checks.
     */
    private String systemAuthenticationUrl;

    /**
     * Filled from req.expiryTime and ssn.expiryTime; this class only stores the integer, so any
     * unit is set by the code that reads it.
     */
    private int requestExpiryTime;
    private int sessionExpiryTime;

    /**
     * Loading runs inside the constructor, so a failed DAO read or a non-numeric value for a
     * numeric key makes construction itself throw.
     */
    public SSOConfigurationImpl() {
        // getDAOObject below casts the base-class DAO to IParamDAO, so this argument and that cast
        // must name the same interface.
        super(IParamDAO.class);
        loadParams();
    }

    private void loadParams() {
        logger.info("STARTED");
        try {
            // Reads all Param rows in one call and handles them in the order the DAO returns them.
            List<Param> paramslist = getDAOObject().getAll(Param.class);
            // Each of the 26 fields maps to exactly one key in this chain; a name that matches no
            // key falls through and is ignored. When two rows share a name, the later row in the
            // list wins, because each match simply overwrites the field.
            for (Param param : paramslist) {
                // Names are compared with exact, case-sensitive equals, so a key with different
                // case or extra spaces matches nothing; a row whose name is null throws
                // NullPointerException here.
                if (param.getName().equals("attr.name.clntKey")) {
                    attrNameClientKey = param.getValue();
                } else if (param.getName().equals("attr.name.clntId")) {
                    attrNameClientId = param.getValue();
                } else if (param.getName().equals("attr.name.clntSsnId")) {
                    attrNameClientSessionId = param.getValue();
                } else if (param.getName().equals("attr.name.clntRetUrl")) {
                    attrNameClientReturnUrl = param.getValue();
                } else if (param.getName().equals("attr.name.encReqId")) {
                    attrNameEncryptedRequestId = param.getValue();
                } else if (param.getName().equals("attr.name.reqId")) {
                    attrNameRequestId = param.getValue();
                } else if (param.getName().equals("attr.name.reqTkn")) {
                    attrNameRequestToken = param.getValue();
                } else if (param.getName().equals("attr.name.usrName")) {
                    attrNameUserName = param.getValue();
                } else if (param.getName().equals("attr.name.verificationCode")) {
                    attrNameVerificationCode = param.getValue();
                } else if (param.getName().equals("attr.name.accessToken")) {
                    attrNameAccessToken = param.getValue();
                } else if (param.getName().equals("attr.name.refreshTkn")) {
                    attrNameRefreshToken = param.getValue();
                } else if (param.getName().equals("attr.name.localHostIp")) {
                    attrNameLocalHostIp = param.getValue();
                } else if (param.getName().equals("attr.name.localHostName")) {
                    attrNameLocalHostName = param.getValue();
                } else if (param.getName().equals("val.attrValueMaxLength")) {
                    // Numeric values go through Integer.parseInt; an empty string, spaces or a
                    // non-digit value throws NumberFormatException, which the catch below does not
                    // handle, so it escapes the constructor.
                    attrValueMaxLength = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("val.clntSsnIdMaxLength")) {
                    clientSessionIdMaxLength = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("val.clntRetUrlMaxLength")) {
                    clientReturnUrlMaxLength = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("val.usrNameMaxLength")) {
                    userNameMaxLength = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("val.reqMaxLgnTrls")) {
                    // Integer.valueOf returns an Integer that is unboxed into the int field, so
                    // parsing and failure behave as with parseInt on the other numeric keys.
                    requestMaxLoginTrials = Integer.valueOf(param.getValue());
                } else if (param.getName().equals("val.usrMaxLgnTrls")) {
                    userMaxLoginTrials = Integer.valueOf(param.getValue());
                } else if (param.getName().equals("val.maxSsnsOnDvc")) {
                    maxSessionsOnDevice = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("val.maxUsrSsnsOnDvc")) {
                    maxUserSessionsOnDevice = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("val.maxUsrSsns")) {
                    // For example, a row val.maxUsrSsns with value "3" sets maxUserSessions to 3.
                    maxUserSessions = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("val.maxUsrDvcs")) {
                    maxUserDevices = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("sys.authUrl")) {
                    systemAuthenticationUrl = param.getValue();
                } else if (param.getName().equals("req.expiryTime")) {
                    requestExpiryTime = Integer.parseInt(param.getValue());
                } else if (param.getName().equals("ssn.expiryTime")) {
                    sessionExpiryTime = Integer.parseInt(param.getValue());
                }
            }
        } catch (DAOException e) {
            // Only DAOException is caught; it is rethrown unchecked with the cause attached, so
            // the constructor needs no throws clause.
            throw new RuntimeException("Cannot load SSO params", e);
        }
        // Logged only when every row was handled without an exception.
        logger.info("END");
    }

    @Override
    protected IParamDAO getDAOObject() {
        // Narrows the base-class DAO to IParamDAO; if the base class returns another type, this
        // cast fails with ClassCastException.
        return (IParamDAO) super.getDAOObject();
    }

    // setters & getters
    @Override
    public void setAttrNameClientKey(String attrNameClientKey) {
        // Changes only the in-memory value; nothing is written back to the Param table. No later
        // load replaces it, because loadParams runs only from the constructor.
        this.attrNameClientKey = attrNameClientKey;
    }

    @Override
    public String getAttrNameClientKey() {
        return attrNameClientKey;
    }

    @Override
    public void setAttrNameClientId(String attrNameClientId) {
        this.attrNameClientId = attrNameClientId;
    }

    @Override
    public String getAttrNameClientId() {
        return attrNameClientId;
    }

    @Override
    public void setAttrNameClientSessionId(String attrNameClientSessionId) {
        this.attrNameClientSessionId = attrNameClientSessionId;
    }

    @Override
    public String getAttrNameClientSessionId() {
        return attrNameClientSessionId;
    }

    @Override
    public void setAttrNameClientReturnUrl(String attrNameClientReturnUrl) {
        this.attrNameClientReturnUrl = attrNameClientReturnUrl;
    }

    @Override
    public String getAttrNameClientReturnUrl() {
        return attrNameClientReturnUrl;
    }

    @Override
    public void setAttrNameEncryptedRequestId(String attrNameEncryptedRequestId) {
        this.attrNameEncryptedRequestId = attrNameEncryptedRequestId;
    }

    @Override
    public String getAttrNameEncryptedRequestId() {
        return attrNameEncryptedRequestId;
    }

    @Override
    public void setAttrNameRequestId(String attrNameRequestId) {
        this.attrNameRequestId = attrNameRequestId;
    }

    @Override
    public String getAttrNameRequestId() {
        return attrNameRequestId;
    }

    @Override
    public void setAttrNameRequestToken(String attrNameRequestToken) {
        this.attrNameRequestToken = attrNameRequestToken;
    }

    @Override
    public String getAttrNameRequestToken() {
        return attrNameRequestToken;
    }

    @Override
    public void setAttrNameUserName(String attrNameUserName) {
        this.attrNameUserName = attrNameUserName;
    }

    @Override
    public String getAttrNameUserName() {
        return attrNameUserName;
    }

    @Override
    public void setAttrNameVerificationCode(String attrNameVerificationCode) {
        this.attrNameVerificationCode = attrNameVerificationCode;
    }

    @Override
    public String getAttrNameVerificationCode() {
        return attrNameVerificationCode;
    }

    @Override
    public void setAttrNameAccessToken(String attrNameAccessToken) {
        this.attrNameAccessToken = attrNameAccessToken;
    }

    @Override
    public String getAttrNameAccessToken() {
        return attrNameAccessToken;
    }

    @Override
    public void setAttrNameRefreshToken(String attrNameRefreshToken) {
        this.attrNameRefreshToken = attrNameRefreshToken;
    }

    @Override
    public String getAttrNameRefreshToken() {
        return attrNameRefreshToken;
    }

    @Override
    public void setAttrValueMaxLength(int attrValueMaxLength) {
        // No range check is applied, so zero or negative limits are stored as given.
        this.attrValueMaxLength = attrValueMaxLength;
    }

    @Override
    public int getAttrValueMaxLength() {
        return attrValueMaxLength;
    }

    @Override
    public void setClientSessionIdMaxLength(int clientSessionIdMaxLength) {
        this.clientSessionIdMaxLength = clientSessionIdMaxLength;
    }

    @Override
    public int getClientSessionIdMaxLength() {
        return clientSessionIdMaxLength;
    }

    @Override
    public void setClientReturnUrlMaxLength(int clientReturnUrlMaxLength) {
        this.clientReturnUrlMaxLength = clientReturnUrlMaxLength;
    }

    @Override
    public int getClientReturnUrlMaxLength() {
        return clientReturnUrlMaxLength;
    }

    @Override
    public void setUserNameMaxLength(int userNameMaxLength) {
        this.userNameMaxLength = userNameMaxLength;
    }

    @Override
    public int getUserNameMaxLength() {
        return userNameMaxLength;
    }

    @Override
    public void setRequestMaxLoginTrials(int requestMaxLoginTrials) {
        this.requestMaxLoginTrials = requestMaxLoginTrials;
    }

    @Override
    public int getRequestMaxLoginTrials() {
        return requestMaxLoginTrials;
    }

    @Override
    public void setUserMaxLoginTrials(int userMaxLoginTrials) {
        this.userMaxLoginTrials = userMaxLoginTrials;
    }

    @Override
    public int getUserMaxLoginTrials() {
        return userMaxLoginTrials;
    }

    @Override
    public void setMaxSessionsOnDevice(int maxSessionsOnDevice) {
        this.maxSessionsOnDevice = maxSessionsOnDevice;
    }

    @Override
    public int getMaxSessionsOnDevice() {
        return maxSessionsOnDevice;
    }

    @Override
    public void setMaxUserSessionsOnDevice(int maxUserSessionsOnDevice) {
        this.maxUserSessionsOnDevice = maxUserSessionsOnDevice;
    }

    @Override
    public int getMaxUserSessionsOnDevice() {
        return maxUserSessionsOnDevice;
    }

    @Override
    public void setMaxUserSessions(int maxUserSessions) {
        this.maxUserSessions = maxUserSessions;
    }

    @Override
    public int getMaxUserSessions() {
        return maxUserSessions;
    }

    @Override
    public void setMaxUserDevices(int maxUserDevices) {
        this.maxUserDevices = maxUserDevices;
    }

    @Override
    public int getMaxUserDevices() {
        return maxUserDevices;
    }

    @Override
    public void setSystemAuthenticationUrl(String systemAuthenticationUrl) {
        // Stores the URL as given, with no format check.
        this.systemAuthenticationUrl = systemAuthenticationUrl;
    }

    @Override
    public String getSystemAuthenticationUrl() {
        return systemAuthenticationUrl;
    }

    @Override
    public void setRequestExpiryTime(int requestExpiryTime) {
        this.requestExpiryTime = requestExpiryTime;
    }

    @Override
    public int getRequestExpiryTime() {
        // Returns 0 when no req.expiryTime row was loaded and the setter was not called.
        return requestExpiryTime;
    }

    @Override
    public void setSessionExpiryTime(int sessionExpiryTime) {
        this.sessionExpiryTime = sessionExpiryTime;
    }

    @Override
    public int getSessionExpiryTime() {
        return sessionExpiryTime;
    }

    public void setAttrNameLocalHostIp(String attrNameLocalHostIp) {
        // This setter writes the same field that loadParams fills from attr.name.localHostIp, so
        // it replaces the loaded value.
        this.attrNameLocalHostIp = attrNameLocalHostIp;
    }

    @Override
    public String getAttrNameLocalHostIp() {
        return attrNameLocalHostIp;
    }

    public void setAttrNameLocalHostName(String attrNameLocalHostName) {
        this.attrNameLocalHostName = attrNameLocalHostName;
    }

    @Override
    public String getAttrNameLocalHostName() {
        // Returns null when no attr.name.localHostName row was loaded and no setter was called.
        return attrNameLocalHostName;
    }
}
