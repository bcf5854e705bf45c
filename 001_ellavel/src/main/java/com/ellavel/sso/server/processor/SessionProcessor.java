/*
 * Decides which SSO session a login request gets and returns an encrypted verification code for
 * it. The three-argument constructor loads every session the DAO returns for any of the current
 * device attributes, merged by id. That set drives context matching, session reuse and the
 * per-device limits. assignSession reuses a session whose stored context attributes agree with the
 * request's. Otherwise it checks four configured limits, recording a login trial and throwing on
 * the first one reached, and then creates a session. Both paths end in the private assignSession,
 * which links the session to the request.
 */
package com.ellavel.sso.server.processor;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.SSOEncryptionContext;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.ISSOConfiguration;
import com.ellavel.sso.server.SSOCoreUtils;
import com.ellavel.sso.server.bo.RequestBO;
import com.ellavel.sso.server.bo.SessionBO;
import com.ellavel.sso.server.dao.ISessionAttrDAO;
import com.ellavel.sso.server.dao.ISessionDAO;
import com.ellavel.sso.server.entity.Request;
import com.ellavel.sso.server.entity.Session;
import com.ellavel.sso.server.entity.SessionAttr;
import com.ellavel.sso.server.exceptions.CannotLoginWithDifferentUserOnSameContextException;
import com.ellavel.sso.server.exceptions.ReachedMaxSessionsOnDeviceException;
import com.ellavel.sso.server.exceptions.ReachedMaxUserDevicesException;
import com.ellavel.sso.server.exceptions.ReachedMaxUserSessionsException;
import com.ellavel.sso.server.exceptions.ReachedMaxUserSessionsOnDeviceException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionProcessor extends SSOProcessor {

	private final Logger logger = LoggerFactory.getLogger(SessionProcessor.class);
	private final LoginTrialProcessor lgnTrlPrc;
	private final Request request;
	private final String userName;
	/**
	 * Sessions tied to the current device, held once each even when found through several device
	 * attributes; null when the one-argument constructor is used.
	 */
	private final Collection<Session> sessionsOnDevice;

	private SessionBO ssnBO = new SessionBO();

	/**
	 * Leaves the trial processor, request and device sessions null, so methods that read them need
	 * the three-argument constructor; createExternalSession, getNumberOfUserSessions and
	 * getUserDevices use only the user name.
	 */
	public SessionProcessor(String userName) throws SSOException {
		super(ISessionDAO.class, null);

		lgnTrlPrc = null;
		this.userName = userName;
		request = null;
		sessionsOnDevice = null;
	}

	public SessionProcessor(LoginTrialProcessor lgnTrlPrc, Request request, String userName) throws SSOException {
		super(ISessionDAO.class, null);

		this.lgnTrlPrc = lgnTrlPrc;
		this.userName = userName;
		this.request = request;

		// Loaded once here, so every later check on this instance works on the same set of device
		// sessions.
		sessionsOnDevice = getSessionsOnDevice();
	}

	// Automatic Login

	public String autoAssignSession() throws SSOException {
		logger.info("STARTED");

		// Unlike assignSession, the session's owner is not compared with userName, so whatever
		// session holds this context is reused; with no match, null is returned and nothing is
		// created.
		Session session = getMatchedSessionWithSameContext();

		System.out.println("========== Auto Login ==========");

		if (session == null) {
			return null;
		}

		System.out.format("========== Auto Login with SSN_ID: %s ==========\n", session.getId());

		logger.info("END");

		return assignSession(session, true);
	}

	public String assignSession() throws SSOException {
		logger.info("STARTED");

		Session session = getMatchedSessionWithSameContext();

		if (session != null) {
			
			// A context may hold only one user's session, so a match owned by another user is
			// rejected rather than replaced.
			if ( ! session.getUserName().equals(userName) ) {
				logger.error("Can not login with different user on the same context");
				throw new CannotLoginWithDifferentUserOnSameContextException(
					"Can not login with different user on the same context");
			}
			return assignSession(session, true);
		}

		ISSOConfiguration config = getConfig();

		// Limits are checked in a fixed order and the first one reached wins, each recording its
		// own trial code before throwing. The test is <=, so with a limit of 3 and 3 device
		// sessions, 3 <= 3 rejects what would be the fourth.
		if (config.getMaxSessionsOnDevice() <= sessionsOnDevice.size()) {
			lgnTrlPrc.addTrial(31);
			logger.error("Reached maximum number of sessions on this device");
			throw new ReachedMaxSessionsOnDeviceException("Reached maximum number of sessions on this device");
		}

		if (config.getMaxUserSessionsOnDevice() <= getNumberOfUserSessionsOnDevice()) {
			lgnTrlPrc.addTrial(32);
			logger.error("Reached maximum user's sessions on this device");
			throw new ReachedMaxUserSessionsOnDeviceException("Reached maximum user's sessions on this device");
		}

		if (config.getMaxUserSessions() <= getNumberOfUserSessions()) {
			lgnTrlPrc.addTrial(33);
			logger.error("Reached maximum number of user's sessions");
			throw new ReachedMaxUserSessionsException("Reached maximum number of user's sessions");
		}

		// One session per distinct device, so the size below counts devices rather than sessions.
		List<Session> devices = getUserDevices();

		// A full device quota still admits the login when the current device is already one of
		// them: with a limit of 2 and devices A and B, a login from A passes but one from C
		// throws.
		if (config.getMaxUserDevices() <= devices.size() && !isAnyMatchedWithCurrentDevice(devices)) {
			lgnTrlPrc.addTrial(34);
			logger.error("Reached maximum number of user's devices");
			throw new ReachedMaxUserDevicesException("Reached maximum number of user's devices");
		}

		session = ssnBO.createSession(userName, false);

		System.out.format("========== Build New Session ID: %s ==========\n", session.getId());

		logger.info("END");

		// No refresh, since the session was just created.
		return assignSession(session, false);
	}

	public String createExternalSession() throws SSOException {
		logger.info("STARTED");

		Session session = ssnBO.createSession(userName, true);

		// Keyed on the lower-cased user name rather than a request secret, so no request is
		// needed, and the caller receives the encrypted session id itself rather than a
		// verification code.
		SSOEncryptionContext encryptionContext = new SSOEncryptionContext(userName.toLowerCase());
		String encryptedSessionId = encryptionContext.encrypt(session.getId());

		logger.info("END");

		return encryptedSessionId;
	}

	private String assignSession(Session session, boolean refresh) throws SSOException {
		logger.info("STARTED");

		// A fresh code per assignment. The request record receives it together with the session
		// id, while the caller gets it only in encrypted form.
		String verificationCode = SSOCoreUtils.generateUniqueId();

		System.out.format("========== Assign Session ID: %s ==========\n", session.getId());

		RequestBO reqBO = new RequestBO(request.getId());
		reqBO.addSessionIdAndVerificationCode(session.getId(), verificationCode);
		reqBO.setActualExpiryTime();

		SSOEncryptionContext encContext = new SSOEncryptionContext(request.getSecret(), request.getSecretSalt());
		String encryptedVerificationCode = encContext.encrypt(verificationCode);

		// Runs only for reused sessions, and only after the request has been updated.
		if (refresh) {
			ssnBO.refresh(session);
		}

		logger.info("END");

		return encryptedVerificationCode;
	}

	/**
	 * Returns the first match, but the collection comes from a HashMap with no defined order, so
	 * which session wins among several matches is unspecified.
	 */
	private Session getMatchedSessionWithSameContext() throws SSOException {
		for (Session session : sessionsOnDevice) {
			if (isMatchedContexts(session.getId(), getAttrsPrc().getContextAttrs())) {
				return session;
			}
		}

		return null;
	}

	private Collection<Session> getSessionsOnDevice() throws SSOException {
		logger.info("STARTED");

		Map<String, Session> allSessions = new HashMap<>();

		try {

			// A session matching any one device attribute is included, and keying by id collapses
			// overlaps: {s1,s2} for one attribute and {s2,s3} for another give s1, s2 and s3.
			for (ISSOAttributeDTO deviceAttribute : getAttrsPrc().getDeviceAttrs()) {
				List<Session> sessions = getSessionDAO().getByAttribute(Session.class, deviceAttribute.getName(),
						deviceAttribute.getValue());

				if (sessions == null || sessions.size() == 0) {
					continue;
				}

				for (Session session : sessions) {
					allSessions.put(session.getId(), session);
				}

			}

		} catch (DAOException e) {

			logger.error("Can not retrieve request global attribute", e);
			throw new SSOException("Can not retrieve request global attribute", e);

		}

		logger.info("END");

		return allSessions.values();
	}

	public int getNumberOfUserSessionsOnDevice() throws SSOException {
		logger.info("STARTED");

		int numberOfSessions = 0;

		for (Session session : sessionsOnDevice) {
			if (userName.equals(session.getUserName())) {
				numberOfSessions++;
			}
		}

		logger.info("END");

		return numberOfSessions;
	}

	public int getNumberOfUserSessions() throws SSOException {
		try {
			// Counted by the DAO across all devices, not just the current one.
			return getSessionDAO().getNumberOfUserSessions(userName);
		} catch (DAOException e) {
			logger.error("Can not get number of sessions for user", e);
			throw new SSOException("Can not get number of sessions for user", e);
		}
	}

	public List<Session> getUserDevices() throws SSOException {
		logger.info("STARTED");

		try {

			List<Session> sessions = getSessionDAO().getUserSessions(Session.class, userName);

			// Pairwise dedup keeps the earlier session and removes every later one that shares a
			// device attribute with it. For example, [s1(A), s2(A), s3(B)] becomes [s1, s3].
			for (int i = 0; i < sessions.size(); i++) {
				Session session1 = sessions.get(i);
				List<SessionAttr> session1DeviceAttrs = getSessionDeviceAttrs(session1);

				for (int j = i + 1; j < sessions.size(); j++) {
					Session session2 = sessions.get(j);
					List<SessionAttr> session2DeviceAttrs = getSessionDeviceAttrs(session2);

					if (isMatchedDevices(session1DeviceAttrs, session2DeviceAttrs)) {
						sessions.remove(j);
						// Steps back so the element shifted into slot j is not skipped.
						j--;
					}
				}
			}

			logger.info("END");

			return sessions;

		} catch (DAOException e) {
			logger.error("Can not get sessions for user", e);
			throw new SSOException("Can not get sessions for user", e);
		}

	}

	/**
	 * Loads and caches a session's device attributes on first use, so the nested loop in
	 * getUserDevices queries each session object once. This also leaves them loaded for
	 * isAnyMatchedWithCurrentDevice.
	 */
	private List<SessionAttr> getSessionDeviceAttrs(Session session) throws DAOException {
		logger.info("STARTED");

		List<SessionAttr> sessionDeviceAttrs = session.getDeviceAttrs();

		if (sessionDeviceAttrs == null) {
			// Scope 3: device attributes
			sessionDeviceAttrs = getSessionAttrDAO().getByScopeAndMethod(SessionAttr.class, session.getId(), 3);
			session.setDeviceAttrs(sessionDeviceAttrs);
		}

		logger.info("END");

		return sessionDeviceAttrs;
	}

	/**
	 * Two sessions count as one device if any single name and value pair appears in both; an empty
	 * list on either side never matches.
	 */
	private boolean isMatchedDevices(List<SessionAttr> session1DeviceAttrs, List<SessionAttr> session2DeviceAttrs) {
		logger.info("STARTED");

		for (SessionAttr session1Attr : session1DeviceAttrs) {
			for (SessionAttr session2Attr : session2DeviceAttrs) {
				if (session1Attr.getAttrName().equals(session2Attr.getAttrName())
						&& session1Attr.getAttrValue().equals(session2Attr.getAttrValue())) {
					return true;
				}
			}
		}

		logger.info("END");

		return false;
	}

	private boolean isAnyMatchedWithCurrentDevice(List<Session> devices) {
		for (Session device : devices) {
			// Reads the attributes cached by getUserDevices.
			if (isMatchedWithCurrentDevice(device.getDeviceAttrs())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same any-pair rule as isMatchedDevices, but against the current request's device attributes.
	 */
	private boolean isMatchedWithCurrentDevice(List<SessionAttr> deviceAttrs) {
		logger.info("STARTED");

		for (ISSOAttributeDTO device1Attr : getAttrsPrc().getDeviceAttrs()) {
			for (SessionAttr device2Attr : deviceAttrs) {
				if (device1Attr.getName().equals(device2Attr.getAttrName())
						&& device1Attr.getValue().equals(device2Attr.getAttrValue())) {
					return true;
				}
			}
		}

		logger.info("END");

		return false;
	}

	/**
	 * Every request context attribute needs a stored attribute of the same name with an equal
	 * value, and a same-named one with another value fails at once. Stored attributes the request
	 * does not name are ignored, so a session with extra context still matches, and an empty
	 * request context matches any session.
	 */
	private boolean isMatchedContexts(String ssnId, List<ISSOAttributeDTO> contextAttrs) throws SSOException {
		logger.info("STARTED");

		try {

			// Scope 2: context attributes
			List<SessionAttr> sessionContextAttrs = getSessionAttrDAO().getByScopeAndMethod(SessionAttr.class, ssnId,
					2);

			boolean foundInContext = false;

			for (ISSOAttributeDTO contextAttribute : contextAttrs) {
				foundInContext = false;

				for (int i = 0; i < sessionContextAttrs.size(); i++) {
					SessionAttr sessionContextAttr = sessionContextAttrs.get(i);

					if (!contextAttribute.getName().equals(sessionContextAttr.getAttrName())) {
						continue;
					}

					if (!contextAttribute.getValue().equals(sessionContextAttr.getAttrValue())) {
						return false;
					}

					foundInContext = true;

					// Consuming the matched entry means a repeated request name needs a second
					// stored entry: two request attributes named X against one stored X fail.
					sessionContextAttrs.remove(i);

					break;
				}

				if (!foundInContext) {
					return false;
				}
			}

			logger.info("END");

			return true;

		} catch (DAOException e) {

			logger.error("Can not retrieve request global attribute", e);
			throw new SSOException("Can not retrieve request global attribute", e);

		}
	}

	/**
	 * Resolved from the inherited daoManager on each call.
	 */
	private ISessionDAO getSessionDAO() {
		return daoManager.getObject(ISessionDAO.class);
	}

	private ISessionAttrDAO getSessionAttrDAO() {
		return daoManager.getObject(ISessionAttrDAO.class);
	}

}
