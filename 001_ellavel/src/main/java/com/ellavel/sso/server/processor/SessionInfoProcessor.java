/*
 * Serves requests on an existing session, namely reading info, adding or updating attributes,
 * refreshing and logging out, reached in one of two ways. With an access token, the session id
 * comes from the request found by that token. With a user name and encrypted session id, the
 * session id is decrypted using the lowercased user name. Every public operation first calls
 * processAccessToken, which sets sessionId, and then processSession, which validates it. Each
 * failure records an invalid trial, keyed by the access token, on the shared attributes processor.
 * The session's planned expiry is turned into a timeout in minutes for the returned DTO.
 */
package com.ellavel.sso.server.processor;

import com.ellavel.common.factory.Factory;
import com.ellavel.sso.ISSOClientSessionKiller;
import com.ellavel.sso.SSOEncryptionContext;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOSessionInfoDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSOClientSessionKillParamsDTO;
import com.ellavel.sso.dto.impl.SSOSessionInfoDTO;
import com.ellavel.sso.exceptions.SSOEncryptionDecryptionException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOInvalidAccessTokenException;
import com.ellavel.sso.server.ISSOConfiguration;
import com.ellavel.sso.server.bo.ClientBO;
import com.ellavel.sso.server.bo.RequestBO;
import com.ellavel.sso.server.bo.SessionBO;
import com.ellavel.sso.server.dao.ISessionDAO;
import com.ellavel.sso.server.entity.ClientKeyType;
import com.ellavel.sso.server.entity.Request;
import com.ellavel.sso.server.entity.RequestAttr;
import com.ellavel.sso.server.entity.RequestKeyType;
import com.ellavel.sso.server.entity.Session;
import com.ellavel.sso.server.entity.SessionAttr;
import com.ellavel.sso.server.exceptions.InvalidAttributeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionInfoProcessor extends SSOProcessor {

	private final Logger logger = LoggerFactory.getLogger(SessionInfoProcessor.class);
	private final String userName;
	private final String encryptedSessionId;
	/**
	 * Distinguishes the two constructors; the user-name constructor leaves requestBO null, so any
	 * code that needs requestBO is guarded by this flag.
	 */
	private final boolean externalSession;
	private final String accessToken;
	private final RequestBO requestBO;
	/**
	 * Set only by processAccessToken; it is null until that method has run.
	 */
	private String sessionId;
	
	public SessionInfoProcessor(String accessToken) throws SSOException{
		super(ISessionDAO.class, null);
		userName = null;
		encryptedSessionId = null;
		externalSession = false;
		this.accessToken = accessToken;
		requestBO = new RequestBO(accessToken, RequestKeyType.ACS_TKN);
	}
	
	public SessionInfoProcessor(String userName, String encryptedSessionId) throws SSOException{
		super(ISessionDAO.class, null);
		this.userName = userName;
		this.encryptedSessionId = encryptedSessionId;
		externalSession = true;
		// In external mode this joined string serves only as the access-token attribute value
		// logged on failures.
		accessToken = userName + ',' + encryptedSessionId;
		requestBO = null;
	}
	
	public ISSOSessionInfoDTO addSessionAttributes() throws SSOException {
		logger.info("STARTED");
		AttributesProcessor attrsPrc = getAttrsPrc();
		ISSOConfiguration config = getConfig();
		
		processAccessToken();
		SessionBO sessionBO = new SessionBO(sessionId);
		processSession(sessionBO);
		
		// Any attribute the shared processor already holds as invalid rejects the whole call with
		// reason 11, after the access token is added as a valid attribute so it is logged with the
		// trial.
		if(attrsPrc.getInvalidAttrs().size() > 0){
			attrsPrc.addToValid(config.getAttrNameAccessToken(), accessToken);
			
			attrsPrc.addToInvalidTrials(11);
			
			logger.error("Attributes contain an invalid attribute");
			throw new InvalidAttributeException("Attributes contain an invalid attribute");
		}
		
		// Stores the valid attributes and reads the shared ones before the refresh, whereas
		// getSessionInfo reads them after refreshing.
		sessionBO.addSessionAttrs(sessionId , getAttrsPrc().getValidAttrs());
		List<SessionAttr> sessionAttrs = sessionBO.getSharedAttrs();
		
		sessionBO.refresh();
		
		logger.info("END");
		return buildSessionInfoDTO(sessionBO.getSession(), sessionAttrs);
	}
	
	public ISSOSessionInfoDTO updateSessionAttributes() throws SSOException {
		logger.info("STARTED");
		AttributesProcessor attrsPrc = getAttrsPrc();
		ISSOConfiguration config = getConfig();
		
		processAccessToken();
		SessionBO sessionBO = new SessionBO(sessionId);
		processSession(sessionBO);
		
		if(attrsPrc.getInvalidAttrs().size() > 0){
			attrsPrc.addToValid(config.getAttrNameAccessToken(), accessToken);
			
			attrsPrc.addToInvalidTrials(11);
			
			logger.error("Attributes contain an invalid attribute");
			throw new InvalidAttributeException("Attributes contain an invalid attribute");
		}
		
		sessionBO.updateSessionAttrs(sessionId , getAttrsPrc().getValidAttrs());
		List<SessionAttr> sessionAttrs = sessionBO.getSharedAttrs();
		
		sessionBO.refresh();
		
		logger.info("END");
		return buildSessionInfoDTO(sessionBO.getSession(), sessionAttrs);
	}
	
	public ISSOSessionInfoDTO getSessionInfo() throws SSOException {
		logger.info("STARTED");
		
		processAccessToken();
		SessionBO sessionBO = new SessionBO(sessionId);
		processSession(sessionBO);
		
		sessionBO.refresh();
		
		List<SessionAttr> sessionAttrs = sessionBO.getSharedAttrs();
		logger.info("END");
		return buildSessionInfoDTO(sessionBO.getSession(), sessionAttrs);
	}
	
	private SSOSessionInfoDTO buildSessionInfoDTO(Session session, List<SessionAttr> sessionAttrs) {
		logger.info("STARTED");
		SSOSessionInfoDTO sessionInfo = new SSOSessionInfoDTO();
		
		sessionInfo.setUserName(session.getUserName());
		sessionInfo.setLoginTime(session.getLoginTime());
		
		// Timeout is whole minutes from the calling time to the planned expiry, truncated toward
		// zero. For example, 150,000 ms left gives 150000 / 60000 = 2 minutes, and an expiry
		// already past gives zero or a negative value.
		long callingTimeInMilliSeconds = getCallingTime().getTime();
		long plannedExpiryTimeInMilliSeconds = session.getPlannedExpiryTime().getTime();
		long timeoutInMilliSeconds = plannedExpiryTimeInMilliSeconds - callingTimeInMilliSeconds;
		int timeoutInMinutes =  (int) (timeoutInMilliSeconds / (60 * 1000));
		sessionInfo.setTimeout(timeoutInMinutes);
		
		ISSOAttributeDTO[] ssnInfoAttrs = new ISSOAttributeDTO[sessionAttrs.size()];
		for (int i = 0 ; i < sessionAttrs.size() ; i++){
			SessionAttr sessionAttr = sessionAttrs.get(i);
			ssnInfoAttrs[i] = new SSOAttributeDTO(sessionAttr.getAttrName(), sessionAttr.getAttrValue());
		}
		sessionInfo.setAttributes(ssnInfoAttrs);
		
		logger.info("END");
		return sessionInfo;
	}

	public void refresh() throws SSOException {
		logger.info("STARTED");
		
		processAccessToken();
		SessionBO sessionBO = new SessionBO(sessionId);
		processSession(sessionBO);
		
		sessionBO.refresh();
		logger.info("END");
	}

	public void logout() throws SSOException {
		logger.info("STARTED");
		processAccessToken();
		SessionBO sessionBO = new SessionBO(sessionId);
		processSession(sessionBO);
		
		sessionBO.setActualExpiryTime();
		
		// Client sessions are killed only in access-token mode, the only mode in which requestBO
		// exists.
		if (!externalSession)
			killSession();
		logger.info("END");
	}

	private void processAccessToken() throws SSOException{
		logger.info("STARTED");
		AttributesProcessor attrsPrc = getAttrsPrc();
		ISSOConfiguration config = getConfig();
		
		if (externalSession){
			// The user name is lowercased to build the decryption context, so the same name in a
			// different case yields the same key. A null user name fails here with a
			// NullPointerException before decryption.
			SSOEncryptionContext encryptionContext = new SSOEncryptionContext(userName.toLowerCase());
			try {
				sessionId = encryptionContext.decrypt(encryptedSessionId);
			} catch (SSOEncryptionDecryptionException e) {
				
				// A token that fails here is logged as an invalid attribute, while processSession
				// logs the same token as valid because the token itself was accepted.
				attrsPrc.addToInvalid(config.getAttrNameAccessToken(), accessToken);
				attrsPrc.addToInvalidTrials(36);
				
				throw new SSOInvalidAccessTokenException("Invalid access token '" + accessToken + "'");
			}
		} else {
			// A nonzero reason from request validation is recorded and then thrown through the
			// request BO, so sessionId is read only from a request that passed validation.
			int invRsnId = requestBO.validateRequest();
			
			if (invRsnId != 0){
				attrsPrc.addToInvalid(config.getAttrNameAccessToken(), accessToken);
				
				attrsPrc.addToInvalidTrials(invRsnId);
				
				requestBO.throwException(invRsnId);
			}
			sessionId = requestBO.getRequest().getSessionId();
		}
		logger.info("END");
	}
	
	private void processSession(SessionBO sessionBO) throws SSOException {
		logger.info("STARTED");
		AttributesProcessor attrsPrc = getAttrsPrc();
		ISSOConfiguration config = getConfig();
		
		int invRsnId = sessionBO.validateSession();
		if (invRsnId != 0){
			attrsPrc.addToValid(config.getAttrNameAccessToken(), accessToken);
			
			attrsPrc.addToInvalidTrials(invRsnId);
			
			sessionBO.throwSessionException(invRsnId);
		}
		logger.info("END");
	}
	
	/**
	 * For each request tied to the session, looks up its client and uses the client's type id as
	 * the factory key for a session killer. It then passes that request's client session id and
	 * its attributes for that client type. With no requests, nothing is killed.
	 */
	private void killSession() throws SSOException {
		logger.info("STARTED");
		List<Request> sessionRequests = requestBO.getBySessionId(sessionId);
		for (Request request : sessionRequests){
			ClientBO clientBO = new ClientBO(request.getClientId(), ClientKeyType.CLNT_ID);
			String clientTypeId = clientBO.getClient().getTypeId();
			ISSOClientSessionKiller clientSessionKiller = (ISSOClientSessionKiller) Factory.getImplInstance(clientTypeId);
			SSOClientSessionKillParamsDTO params = new SSOClientSessionKillParamsDTO();
			params.setClientSessionId(request.getClientSessionId());
			params.setAttributes(getClientSessionAttributes(request, clientTypeId));
			clientSessionKiller.kill(params);
		}
		logger.info("END");
	}

	private ISSOAttributeDTO[] getClientSessionAttributes(Request request, String clientTypeId) throws SSOException {
		logger.info("STARTED");
		// Converts the request's attributes for the given client type into DTOs in list order. An
		// empty list gives an empty array.
		List<RequestAttr> requestClientSessionAttrsList = requestBO.getClientTypeAttrs(request.getId(), clientTypeId);
		ISSOAttributeDTO[] requestClientSessionAttrs = new ISSOAttributeDTO[requestClientSessionAttrsList.size()];
		for (int i = 0 ; i < requestClientSessionAttrsList.size() ; i++){
			RequestAttr requestAttr = requestClientSessionAttrsList.get(i);
			requestClientSessionAttrs[i] = new SSOAttributeDTO(requestAttr.getAttrName(), requestAttr.getAttrValue());
		}
		
		logger.info("END");
		return requestClientSessionAttrs;
	}
}
