/*
 * Handles the lifecycle of a sign-on request. The key constructors load an existing request by key
 * and type. validateRequest reduces it to reason codes 16, 17 or 18 (0 when valid), and
 * throwException turns those codes into specific exceptions. generateRequest builds a new request
 * and stores it together with its valid attributes in one transaction. Later calls record the
 * actual expiry, the session id and verification code, and access info. Methods that use
 * this.request need it to have been loaded or generated first. Expiry rules depend on the calling
 * method id in the shared context.
 */
package com.ellavel.sso.server.bo;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOCreateRequestParamsDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.SSOCoreUtils;
import com.ellavel.sso.server.dao.IRequestAttrDAO;
import com.ellavel.sso.server.dao.IRequestDAO;
import com.ellavel.sso.server.entity.Request;
import com.ellavel.sso.server.entity.RequestAttr;
import com.ellavel.sso.server.entity.RequestKeyType;
import com.ellavel.sso.server.exceptions.RequestExpiredException;
import com.ellavel.sso.server.exceptions.RequestIdIsInvalidException;
import com.ellavel.sso.server.exceptions.RequestNotDefinedException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestBO extends SSOBaseBO {

    //***************************ATTRS
    private final Logger logger = LoggerFactory.getLogger(RequestBO.class);
    /**
     * Key used for lookup. It stays null when the no-argument constructor is used.
     */
    private String requestKey;
    private RequestKeyType keyType;
    /**
     * The loaded request, the one built by generateRequest, or null.
     */
    private Request request;

    /**
     * Leaves request null. This suits generateRequest and the queries that take their own ids,
     * such as getBySessionId and getClientTypeAttrs.
     */
    public RequestBO() {
        super(IRequestDAO.class);
    }

    /**
     * Defaults the key type to REQ_ID.
     */
    public RequestBO(String requestId) throws SSOException {
        this(requestId, RequestKeyType.REQ_ID);
    }

    /**
     * Performs the lookup immediately. A DAO failure surfaces as an SSOException from the
     * constructor.
     */
    public RequestBO(String requestKey, RequestKeyType keyType) throws SSOException {
        super(IRequestDAO.class);
        this.requestKey = requestKey;
        this.keyType = keyType;
        request = findRequest();
    }

    /**
     * Returns null without a DAO call when the key fails isValidRequestKey. Otherwise it returns
     * whatever the DAO finds.
     */
    private Request findRequest() throws SSOException {
        logger.info("STARTED");
        if (isValidRequestKey()) {
            try {
                // Note the argument order here is keyType before key, which is the reverse of the
                // client DAO's getByKey call.
                return getDAOObject().getByKey(Request.class, keyType, requestKey);
            } catch (DAOException ex) {
                logger.error("Can not find request by key", ex);
                throw new SSOException("Can not find request by key", ex);
            }
        }
        logger.info("END");
        return null;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * True only for a non-null key of exactly 32 characters.
     */
    public boolean isValidRequestKey() {
        return this.requestKey != null && (this.requestKey.length() != 0) && (this.requestKey.length() == 32);
    }

    public boolean isDefinedRequest() {
        return (this.request != null);
    }

    /**
     * For calling method 2, a request is expired if an actual expiry is already recorded or the
     * planned expiry is before the calling time. For method 3, only the planned time counts. For
     * any other method it is never expired. Example: planned 10:00, call at 10:05, so expired
     * under both 2 and 3. If instead the actual expiry is set and planned is 11:00, it is expired
     * only under 2.
     */
    public boolean isRequestExpired() {
        logger.info("STARTED");
        int callingMethod = getCallingMethodId();

        if (callingMethod == 2) {
            return this.request.getActualExpiryTime() != null
                    || this.request.getPlannedExpiryTime().before(getCallingTime());
        } else if (callingMethod == 3) {
            return this.request.getPlannedExpiryTime().before(getCallingTime());
        }

        logger.info("END");
        return false;
    }

    /**
     * Checks run in this order because an invalid key leaves request null, and isRequestExpired
     * dereferences it. Codes: 16 for a bad key, 17 for a missing request, 18 for an expired one, 0
     * otherwise.
     */
    public int validateRequest() {
        logger.info("STARTED");
        if (!isValidRequestKey()) {
            return 16;
        } else if (!isDefinedRequest()) {
            return 17;
        } else if (isRequestExpired()) {
            return 18;
        }

        logger.info("END");
        return 0;
    }

    /**
     * Codes other than 16, 17 and 18 log and return normally, so a 0 from validateRequest passes
     * through.
     */
    public void throwException(int invRsnId) throws SSOException {
        logger.info("STARTED");

        //REQUEST_ID_IS_INVALID = 16;
        if (invRsnId == 16) {
            logger.error("Request key is invalid");
            throw new RequestIdIsInvalidException("Request key is invalid");
        }
        //REQUEST_NOT_DEFINED = 17;
        if (invRsnId == 17) {
            logger.error("Request key defined");
            throw new RequestNotDefinedException("Request key defined");
        }
        //REQUEST_EXPIRED = 18;
        if (invRsnId == 18) {
            logger.error("Request has been expired");
            throw new RequestExpiredException("Request has been expired");
        }
        logger.info("END");
    }

    /**
     * Builds a fresh request into this.request, then inserts it and one row per valid attribute
     * inside a single transaction. It commits with closeTransaction(true). Note that this.request
     * is replaced before persistence starts, so it holds the new object even when the insert
     * fails.
     */
    public Request generateRequest(String clientId, ISSOCreateRequestParamsDTO params) throws SSOException {
        logger.info("STARTED");
        buildRequest(clientId, params);
        try {
            openTransaction();
            getDAOObject().add(this.request);
            // Attributes come from the context's AttributesProcessor. Each row is tied to the
            // request by the id generated in buildRequest.
            for (ISSOAttributeDTO requestAttribute : getAttrsPrc().getValidAttrs()) {
                RequestAttr requestAttr = new RequestAttr();
                requestAttr.setRequestId(this.request.getId());
                requestAttr.setAttrName(requestAttribute.getName());
                requestAttr.setAttrValue(requestAttribute.getValue());
                getRequestAttrDAO().add(requestAttr);
            }
            closeTransaction(true);
        } catch (DAOException ex) {
            // Rolls back and always ends in an SSOException. The message differs depending on
            // whether the rollback itself failed.
            try {
                closeTransaction(false);
                logger.error("Cannot add the request", ex);
                throw new SSOException("Cannot add the request", ex);
            } catch (DAOException f) {
                logger.error("Cannot close the transaction", ex);
                throw new SSOException("Cannot close the transaction", ex);
            }
        }
        logger.info("END");
        return this.request;
    }

    /**
     * The id, token and secret each come from a separate generateUniqueId call. The creation time
     * and the base for planned expiry are both the context's calling time. The expiry offset comes
     * from the configured request expiry time.
     */
    private Request buildRequest(String clientId, ISSOCreateRequestParamsDTO params) {
        logger.info("STARTED");
        this.request = new Request();
        this.request.setId(SSOCoreUtils.generateUniqueId());
        this.request.setToken(SSOCoreUtils.generateUniqueId());
        this.request.setClientId(clientId);
        this.request.setClientSessionId(params.getClientSessionId());
        this.request.setClientReturnUrl(params.getClientReturnUrl());
        this.request.setSecret(SSOCoreUtils.generateUniqueId());
        this.request.setSecretSalt(SSOCoreUtils.generateSecretSalt());
        this.request.setCreationTime(getCallingTime());
        this.request.setPlannedExpiryTime(
                SSOCoreUtils.getPlannedExpiryTime(getCallingTime(), getConfig().getRequestExpiryTime()));
        logger.info("END");
        return this.request;
    }

    /**
     * Requires a loaded request. The timestamp comes from SharedUtils.getTimestamp(), not from the
     * context's calling time.
     */
    public void setActualExpiryTime() throws SSOException {
        logger.info("STARTED");

        try {
            getDAOObject().setActualExpiryTime(getRequest().getId(), SharedUtils.getTimestamp());
        } catch (DAOException ex) {
            logger.error("Cannot set actual expirey time", ex);
            throw new SSOException("Cannot set actual expirey time", ex);
        }
        logger.info("END");
    }

    /**
     * Writes both values against the current request's id and returns the verification code
     * unchanged.
     */
    public String addSessionIdAndVerificationCode(String sessionId, String verificationCode)
            throws SSOException {
        logger.info("STARTED");
        try {
            getDAOObject().addSessionIdAndVerificationCode(this.request.getId(), sessionId, verificationCode);
        } catch (DAOException ex) {
            logger.error("Can not add session and verification code", ex);
            throw new SSOException("Can not add session and verification code", ex);
        }
        logger.info("END");
        return verificationCode;
    }

    /**
     * Requires this.request to be set, since the update is keyed by its id.
     */
    public void updateAccessInfo(ISSOAccessInfoDTO accessInfo) throws SSOException {
        logger.info("STARTED");

        try {
            getDAOObject().updateAccessInfo(this.request.getId(), accessInfo);
        } catch (DAOException ex) {
            logger.error("Cann't update access info", ex);
            throw new SSOException("Cann't update access info", ex);
        }
        logger.info("END");
    }

    /**
     * Does not use this.request. The returned list is whatever the DAO finds for the session id.
     */
    public List<Request> getBySessionId(String sessionId) throws SSOException {
        logger.info("STARTED");

        try {
            return getDAOObject().getBySessionId(Request.class, sessionId);
        } catch (DAOException ex) {
            logger.error("Cann't get session requests", ex);
            throw new SSOException("Cann't get session requests", ex);
        }
    }

    /**
     * Queries by the given request id rather than this.request, so it works with the no-argument
     * constructor.
     */
    public List<RequestAttr> getClientTypeAttrs(String requestId, String sessionTypeId) throws SSOException {
        logger.info("STARTED");
        try {
            return getRequestAttrDAO().getClientTypeAttrs(RequestAttr.class, requestId, sessionTypeId);
        } catch (DAOException ex) {
            logger.error("Cann't get session type attributes", ex);
            throw new SSOException("Cann't get session type attributes", ex);
        }
    }

    /**
     * Narrows the DAO to IRequestDAO. The cast depends on every constructor passing
     * IRequestDAO.class to the base class.
     */
    @Override
    protected IRequestDAO getDAOObject() {
        return (IRequestDAO) super.getDAOObject();
    }

    private IRequestAttrDAO getRequestAttrDAO() {
        return daoManager.getObject(IRequestAttrDAO.class);
    }

}
