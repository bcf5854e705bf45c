package com.ellavel.sso.server;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.SSODataEncryptionContext;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOCreateRequestParamsDTO;
import com.ellavel.sso.dto.ISSOGetAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORefreshAccessInfoParamsDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.bo.SSOBaseBO;
import com.ellavel.sso.server.dao.IClientDAO;
import com.ellavel.sso.server.dao.IRequestDAO;
import com.ellavel.sso.server.dto.ISSOLoginParamsDTO;
import com.ellavel.sso.server.dto.ISSOVerificationInfoDTO;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.processor.AccessInfoProcessor;
import com.ellavel.sso.server.processor.AttributesProcessor;
import com.ellavel.sso.server.processor.CreateRequestProcessor;
import com.ellavel.sso.server.processor.LoginProcessor;
import com.ellavel.sso.server.processor.SessionInfoProcessor;
import com.ellavel.sso.server.processor.SessionProcessor;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each public method follows the same pattern. It installs a thread-bound SSOCoreContext tagged
 * with a method id, delegates to a processor, and removes the context in finally.
 */
public class SSOServerImpl extends SSOBaseBO implements ISSOServer {

    private final Logger logger = LoggerFactory.getLogger(SSOServerImpl.class);

    private SSODataEncryptionContext dataEncryptionContext;
    private ISSOConfiguration config;

    /**
     * The encryption context and configuration are created once and shared by every call on this
     * instance.
     */
    public SSOServerImpl() throws SSOException {
        super(IRequestDAO.class);
        dataEncryptionContext = new SSODataEncryptionContext();
        config = (ISSOConfiguration) Factory.getImplInstance(ISSOConfiguration.class);
    }

    /**
     * Creates a request with the passed parameters
     *
     * @param params request parameters
     * @return request values
     * @throws SSOException
     */
    @Override
    public ISSORequestInfoDTO createRequest(ISSOCreateRequestParamsDTO params) throws SSOException {
        logger.info("STARTED");
        try {
            // setContext sits inside try so that, if building the attributes processor fails after
            // the context is set, finally still removes it. The ids are: 1 create request, 2
            // login, 3 access info, 4 create client, 5 session info, 6 add or update attributes, 7
            // refresh, 8 logout, 9 external session.
            setContext(1, params.getAttributes());
            CreateRequestProcessor createReqPrc = new CreateRequestProcessor(params);
            return createReqPrc.createRequest();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Login using the passed login parameters
     *
     * @param params login parameters
     * @return verification info values
     * @throws SSOException
     */
    @Override
    public ISSOVerificationInfoDTO login(ISSOLoginParamsDTO params) throws SSOException {
        logger.info("STARTED");
        try {
            setContext(2, params.getAttributes());
            LoginProcessor lgnPrc = new LoginProcessor(params);
            return lgnPrc.login();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Get access info using the passed parameters
     *
     * @param params access info parameters
     * @return access info values
     * @throws SSOException
     */
    @Override
    public ISSOAccessInfoDTO getAccessInfo(ISSOGetAccessInfoParamsDTO params) throws SSOException {
        logger.info("STARTED");
        try {
            // No attributes come with this call, so null is passed on to AttributesProcessor.
            setContext(3, null);
            AccessInfoProcessor accessInfoPrc = new AccessInfoProcessor();
            return accessInfoPrc.getAccessInfo(params);
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Create a new client
     *
     * @param desc
     * @param password
     * @param typeId
     * @param locked
     * @throws SSOException
     */
    @Override
    public void createClient(String desc, String password, String typeId, boolean locked) throws SSOException {
        logger.info("STARTED");
        try {
            setContext(4, null);
            // Create and save the client
            Client client = new Client();
            // Set key
            String clientKey = SSOCoreUtils.generateUniqueId();
            client.setKey(clientKey);
            // Set id
            client.setId(clientKey);
            // Set desc
            client.setDesc(desc);
            // Set type ID
            client.setTypeId(typeId);
            // Set hashed password
            String hashedClientPassword = SSOCoreUtils.hashPassword(clientKey, password);
            client.setPassword(hashedClientPassword);
            // Set locked status
            client.setLocked(locked);
            // Set creation time
            client.setCreationTime(
                    new Timestamp(SharedUtils.getSqlDate().getTime()));
            try {
                getClientDAO().add(client);
            } catch (DAOException e) {
                // The DAO failure is wrapped in SSOException with the cause kept.
                throw new SSOException("Can  not add new client", e);
            }
        } finally {
            removeContext();
        }
        // Logged only on a normal return. An exception skips this "END" message, unlike the
        // methods that log it in finally.
        logger.info("END");
    }

    /**
     * Get session info using the passed access token
     *
     * @param accessToken
     * @return session info
     * @throws SSOException
     */
    @Override
    public ISSOSessionInfoDTO getSessionInfo(String accessToken) throws SSOException {
        logger.info("STARTED");
        try {
            setContext(5, null);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(accessToken);
            return ssnInfoPrc.getSessionInfo();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Adds the passed attributes to the current session
     *
     * @param accessToken
     * @param attributes
     * @return latest session info
     * @throws SSOException
     */
    @Override
    public ISSOSessionInfoDTO addSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes) throws SSOException {
        logger.info("STARTED");
        try {
            setContext(6, attributes);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(accessToken);
            return ssnInfoPrc.addSessionAttributes();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    @Override
    public ISSOSessionInfoDTO updateSessionAttributes(String accessToken, ISSOAttributeDTO[] attributes)
            throws SSOException {
        logger.info("STARTED");
        try {
            // Uses the same id 6 as addSessionAttributes, so the calling method id alone does not
            // tell an add from an update.
            setContext(6, attributes);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(accessToken);
            return ssnInfoPrc.updateSessionAttributes();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Refresh access info using the passed parameters
     *
     * @param params
     * @return access info
     * @throws SSOException
     */
    @Override
    public ISSOAccessInfoDTO refreshAccessInfo(ISSORefreshAccessInfoParamsDTO params) throws SSOException {
        logger.info("STARTED");
        try {
            setContext(7, null);
            AccessInfoProcessor accessInfoPrc = new AccessInfoProcessor();
            return accessInfoPrc.refreshAccessInfo(params);
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Logout using the passed access token
     *
     * @param accessToken
     * @throws SSOException
     */
    @Override
    public void logout(String accessToken) throws SSOException {
        logger.info("STARTED");
        try {
            setContext(8, null);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(accessToken);
            ssnInfoPrc.logout();
        } finally {
            removeContext();
        }
        // As in createClient, "END" is logged only when logout returns normally.
        logger.info("END");
    }

    /* Methods for external usage */
    /**
     * Create external session
     *
     * @param userName
     * @return created session ID
     * @throws SSOException
     */
    @Override
    public String createExternalSession(String userName) throws SSOException {
        logger.info("STARTED");
        try {
            setContext(9, null);
            SessionProcessor ssnPrc = new SessionProcessor(userName);
            return ssnPrc.createExternalSession();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Get session info using the passed username and encrypted session ID
     *
     * @param username
     * @param encryptedSessionId
     * @return session info
     * @throws SSOException
     */
    @Override
    public ISSOSessionInfoDTO getSessionInfo(String username, String encryptedSessionId) throws SSOException {
        logger.info("STARTED");
        try {
            // Shares id 5 with the access-token overload; here the processor is built from the
            // user name and encrypted session id.
            setContext(5, null);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(username, encryptedSessionId);
            return ssnInfoPrc.getSessionInfo();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Adds the passed attributes to the current session
     *
     * @param username
     * @param encryptedSessionId
     * @param attributes
     * @return latest session info
     * @throws SSOException
     */
    @Override
    public ISSOSessionInfoDTO addSessionAttributes(String username, String encryptedSessionId, ISSOAttributeDTO[] attributes)
            throws SSOException {
        logger.info("STARTED");
        try {
            setContext(6, attributes);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(username, encryptedSessionId);
            return ssnInfoPrc.addSessionAttributes();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    @Override
    public ISSOSessionInfoDTO updateSessionAttributes(String username, String encryptedSessionId, ISSOAttributeDTO[] attributes)
            throws SSOException {
        logger.info("STARTED");
        try {
            setContext(6, attributes);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(username, encryptedSessionId);
            return ssnInfoPrc.updateSessionAttributes();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Refresh the session using the passed user name and encrypted session ID
     *
     * @param userName
     * @param encryptedSessionId
     * @throws SSOException
     */
    @Override
    public void refreshAccessInfo(String userName, String encryptedSessionId) throws SSOException {
        logger.info("STARTED");
        try {
            // Same id 7 as refreshAccessInfo(params), but this overload returns nothing and
            // refreshes through the session processor.
            setContext(7, null);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(userName, encryptedSessionId);
            ssnInfoPrc.refresh();
        } finally {
            removeContext();
            logger.info("END");
        }
    }

    /**
     * Logout using the passed user name and encrypted session ID
     *
     * @param userName
     * @param encryptedSessionId
     * @throws SSOException
     */
    @Override
    public void logout(String userName, String encryptedSessionId) throws SSOException {
        logger.info("STARTED");
        try {
            setContext(8, null);
            SessionInfoProcessor ssnInfoPrc = new SessionInfoProcessor(userName, encryptedSessionId);
            ssnInfoPrc.logout();
        } finally {
            removeContext();
        }
        logger.info("END");
    }

    /* private methods */
    private IClientDAO getClientDAO() {
        return daoManager.getObject(IClientDAO.class);
    }

    /**
     * Order matters: the context must be set before setAttrsPrc, which stores the processor on
     * SSOCoreContext.get().
     */
    private void setContext(int callingMethodId, ISSOAttributeDTO[] attributes) throws SSOException {
        logger.info("STARTED");
        SSOCoreContext.set(new SSOCoreContext(callingMethodId, dataEncryptionContext, config));
        // load attributes
        setAttrsPrc(attributes);
        logger.info("END");
    }

    private void setAttrsPrc(ISSOAttributeDTO[] attributes) throws SSOException {
        // The attributes processor is built even when attributes is null.
        SSOCoreContext.get().setAttrsPrc(new AttributesProcessor(attributes));
    }

    /**
     * Must run in the finally block of every public method, since threads may be reused for later
     * calls.
     */
    private void removeContext() {
        SSOCoreContext.remove();
    }
}
