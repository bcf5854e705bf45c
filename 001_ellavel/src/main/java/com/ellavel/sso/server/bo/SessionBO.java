/*
 * Manages SSO sessions. The id constructor loads a session by primary key. validateSession reports
 * 47 for a missing session and 35 for an expired one, and throwSessionException turns those codes
 * into exceptions. createSession inserts a new session and, for non-external sessions, its device
 * and context attributes in one transaction. refresh pushes the planned expiry forward from the
 * calling time. setActualExpiryTime marks the session ended. Methods that use this.session need
 * the id constructor to have found a row.
 */
package com.ellavel.sso.server.bo;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOSessionExpiredException;
import com.ellavel.sso.server.SSOCoreUtils;
import com.ellavel.sso.server.dao.ISessionAttrDAO;
import com.ellavel.sso.server.dao.ISessionDAO;
import com.ellavel.sso.server.entity.Session;
import com.ellavel.sso.server.entity.SessionAttr;
import com.ellavel.sso.server.exceptions.SessionNotDefinedException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionBO extends SSOBaseBO {

    //***************************ATTRS
    private final Logger logger = LoggerFactory.getLogger(SessionBO.class);

    /**
     * Set only by the id constructor. getSharedAttrs depends on it.
     */
    private String sessionId;
    private Session session;

    /**
     * Leaves session and sessionId null. This suits createSession, refresh(Session) and the
     * attribute helpers, which take their targets as arguments.
     */
    public SessionBO() {
        super(ISessionDAO.class);
    }

    /**
     * Unlike RequestBO there is no format check here, so the id goes straight to the primary-key
     * lookup.
     */
    public SessionBO(String sessionId) throws SSOException {
        super(ISessionDAO.class);
        this.sessionId = sessionId;
        this.session = findSession();
    }

    public Session getSession() {
        return this.session;
    }

    public boolean isDefinedSession() {
        return this.session != null;
    }

    /**
     * Outside method 7, a session is expired if an actual expiry is recorded or its planned expiry
     * is before the calling time. Example: planned 10:00 and a call at 10:05 gives true under
     * method 5 but false under method 7 when no actual expiry is set.
     */
    public boolean isSessionExpired() {
        logger.info("STARTED");
        int callingMethod = getCallingMethodId();

        // this calling method only checks the actual expiry time
        if (callingMethod == 7) {
            return this.session.getActualExpiryTime() != null;
        }
        logger.info("END");
        return this.session.getActualExpiryTime() != null
                || this.session.getPlannedExpiryTime().before(getCallingTime());
    }

    /**
     * The existence check comes first because isSessionExpired dereferences session. The function
     * returns 0 when the session is defined and current.
     */
    public int validateSession() {
        logger.info("STARTED");
        if (!isDefinedSession()) {
            return 47;
        } else if (isSessionExpired()) {
            return 35;
        }
        logger.info("END");
        return 0;
    }

    /**
     * Codes other than 47 and 35 log and return normally.
     */
    public void throwSessionException(int invRsnId) throws SSOException {
        logger.info("STARTED");
        //SESSION_NOT_DEFINED = 47;
        if (invRsnId == 47) {
            logger.error("Session is not defined");
            throw new SessionNotDefinedException("Session is not defined");
        }
        //SSO_SESSION_EXPIRED = 35;
        if (invRsnId == 35) {
            logger.error("Session expired");
            throw new SSOSessionExpiredException("Session expired");
        }
        logger.info("END");
    }

    /**
     * The local session shadows the field, so this.session is left unchanged. The returned object
     * is the caller's only handle on the new session.
     */
    public Session createSession(String userName, boolean external) throws SSOException {

        logger.info("STARTED");

        Session session = new Session();
        session.setId(SSOCoreUtils.generateUniqueId());
        session.setUserName(userName);
        session.setExternal(external);
        // Login time, last access time and the expiry base all use the same calling time, so a new
        // session starts with them equal.
        session.setLoginTime(getCallingTime());
        session.setLastAccessTime(getCallingTime());
        session.setPlannedExpiryTime(
                SSOCoreUtils.getPlannedExpiryTime(getCallingTime(),
                        getConfig().getSessionExpiryTime()));

        try {
            openTransaction();

            getDAOObject().add(session);

            // External sessions are stored without any device or context attributes.
            if (!external) {

                /**
                 * add deviceAttrs to session attrs
                 */
                addSessionAttrs(session.getId(), getAttrsPrc().getDeviceAttrs());

                /**
                 * add extra cntxt attrs to session attrs
                 */
                addSessionAttrs(session.getId(), getAttrsPrc().getContextAttrs());

            }

            closeTransaction(true);
            logger.info("END");
        } catch (DAOException | SSOException ex) {
            try {
                closeTransaction(false);
                logger.error("Cannot add the session", ex);
                throw new SSOException("Cannot add the session", ex);
            } catch (DAOException f) {
                logger.error("Cannot close the transaction", ex);
                throw new SSOException("Cannot close the transaction", ex);
            }
        }

        return session;
    }

    /**
     * Opens no transaction of its own. Each row gets its own SharedUtils.getTimestamp() call, so
     * creation times can differ slightly across rows. An empty list adds nothing.
     */
    public void addSessionAttrs(String sessionId, List<ISSOAttributeDTO> sessionAttrs) throws SSOException {
        logger.info("STARTED");
        try {
            for (ISSOAttributeDTO sessionAttribute : sessionAttrs) {
                SessionAttr sessionAttr = new SessionAttr();
                sessionAttr.setSessionId(sessionId);
                sessionAttr.setAttrName(sessionAttribute.getName());
                sessionAttr.setAttrValue(sessionAttribute.getValue());
                sessionAttr.setCreationTime(SharedUtils.getTimestamp());
                getSessionAttrDAO().add(sessionAttr);
            }
        } catch (DAOException ex) {
            logger.error("Cannot add session attributes", ex);
            throw new SSOException("Cannot add session attributes", ex);
        }
        logger.info("END");
    }

    /**
     * Builds new SessionAttr objects and passes them to update. Creation time is set to the
     * current time on each call.
     */
    public void updateSessionAttrs(String sessionId, List<ISSOAttributeDTO> sessionAttrs) throws SSOException {
        logger.info("STARTED");
        try {
            for (ISSOAttributeDTO sessionAttribute : sessionAttrs) {
                SessionAttr sessionAttr = new SessionAttr();
                sessionAttr.setSessionId(sessionId);
                sessionAttr.setAttrName(sessionAttribute.getName());
                sessionAttr.setAttrValue(sessionAttribute.getValue());
                sessionAttr.setCreationTime(SharedUtils.getTimestamp());
                getSessionAttrDAO().update(sessionAttr);
            }
        } catch (DAOException ex) {
            logger.error("Cannot update session attributes", ex);
            throw new SSOException("Cannot update session attributes", ex);
        }
        logger.info("END");
    }

    /**
     * Uses this.sessionId, so it needs the id constructor.
     */
    public List<SessionAttr> getSharedAttrs() throws SSOException {
        logger.info("STARTED");

        try {
            return getSessionAttrDAO().getSharedAttrs(SessionAttr.class, this.sessionId);
        } catch (DAOException ex) {
            logger.error("Cann't get session info", ex);
            throw new SSOException("Cann't get session info", ex);
        }
    }

    /**
     * Operates on the loaded session, which must be non-null.
     */
    public void refresh() throws SSOException {
        refresh(this.session);
    }

    /**
     * Updates the passed object in memory before the DAO call. If the DAO fails, the object keeps
     * the new times even though storage does not.
     */
    public void refresh(Session session) throws SSOException {
        logger.info("STARTED");

        session.setLastAccessTime(getCallingTime());
        session.setPlannedExpiryTime(
                SSOCoreUtils.getPlannedExpiryTime(getCallingTime(), getConfig().getSessionExpiryTime()));

        try {
            getDAOObject().refresh(session);
        } catch (DAOException ex) {
            logger.error("Cann't refresh session", ex);
            throw new SSOException("Cann't refresh session", ex);
        }
        logger.info("END");
    }

    /**
     * Uses the context's calling time, whereas RequestBO.setActualExpiryTime uses
     * SharedUtils.getTimestamp().
     */
    public void setActualExpiryTime() throws SSOException {
        logger.info("STARTED");

        try {
            getDAOObject().setActualExpiryTime(this.session.getId(), getCallingTime());
        } catch (DAOException ex) {
            logger.error("Cann't set actual expiry time", ex);
            throw new SSOException("Cann't set actual expiry time", ex);
        }
        logger.info("END");
    }

    /**
     * A DAO failure becomes an SSOException. A null result is what isDefinedSession later reports
     * as an undefined session.
     */
    private Session findSession() throws SSOException {
        logger.info("STARTED");

        try {
            return getDAOObject().getByPK(Session.class, this.sessionId);
        } catch (DAOException ex) {
            logger.error("Cann't get Session", ex);
            throw new SSOException("Cann't get Session", ex);
        }
    }

    /**
     * Narrows the DAO to ISessionDAO. The cast depends on both constructors passing
     * ISessionDAO.class.
     */
    @Override
    protected ISessionDAO getDAOObject() {
        return (ISessionDAO) super.getDAOObject();
    }

    /**
     * Fetched from the inherited daoManager on each call.
     */
    private ISessionAttrDAO getSessionAttrDAO() {
        return daoManager.getObject(ISessionAttrDAO.class);
    }
}
