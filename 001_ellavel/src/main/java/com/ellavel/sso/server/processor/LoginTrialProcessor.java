/*
 * Handles one numbered login attempt on an already validated request and records each outcome as a
 * login-trial row. The constructor takes the next trial number from the DAO, so every row written
 * by this instance shares that number. login() auto-assigns a session on trial 0. On later trials
 * it validates the credentials, authenticates through the factory-provided provider, maps each
 * provider exception to a reason id, checks for a banned user and then assigns a session. addTrial
 * writes the trial and a copy of the current valid attributes in one transaction.
 */
package com.ellavel.sso.server.processor;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.ISSOAuthenticationProvider;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.exceptions.SSOAppPermissionNotAuthorizedException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOPasswordExpiredException;
import com.ellavel.sso.exceptions.SSOUserLockedException;
import com.ellavel.sso.exceptions.SSOUserNotExistsException;
import com.ellavel.sso.exceptions.SSOWrongPasswordException;
import com.ellavel.sso.server.ISSOConfiguration;
import com.ellavel.sso.server.bo.RequestBO;
import com.ellavel.sso.server.dao.ILoginTrialAttrDAO;
import com.ellavel.sso.server.dao.ILoginTrialDAO;
import com.ellavel.sso.server.entity.LoginTrial;
import com.ellavel.sso.server.entity.LoginTrialAttr;
import com.ellavel.sso.server.exceptions.BannedUserException;
import com.ellavel.sso.server.processor.validator.LoginValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginTrialProcessor extends SSOProcessor {
	
	private final Logger logger = LoggerFactory.getLogger(LoginTrialProcessor.class);
	
	private final LoginValidator validator;
	/**
	 * Fixed at construction; isFirstTrial and isLastTrial compare against it, and every LoginTrial
	 * and LoginTrialAttr row written here carries it.
	 */
	private final int trialNumber;
	private final SessionProcessor ssnPrc;
	
	public LoginTrialProcessor(LoginValidator validator) throws SSOException{
		// No params are stored here; request data and authentication params are read through the
		// validator instead.
		super(ILoginTrialDAO.class, null);
		this.validator = validator;
		trialNumber = getNextTrialNum();
		ssnPrc = new SessionProcessor(this, validator.getRequest(), validator.getUserName());
	}

	private int getNextTrialNum() throws SSOException {
		try {
			return getLoginTrialDAO().getNextTrialNumber(validator.getRequestId());
		} catch (DAOException e) {
			logger.error("Cannot get next trial number", e);
			throw new SSOException("Cannot get next trial number", e);
		}
	}
	
	public String login() throws SSOException {
		logger.info("STARTED");
		
		// Trial 0 calls neither validateAuthenticationParams nor authenticate: it records a trial
		// with the user name and returns whatever autoAssignSession yields.
		if (isFirstTrial()) {
			addTrial(validator.getUserName() , null , null);
			return ssnPrc.autoAssignSession();
		}
		
		// Once the trial number reaches the request maximum the request is expired, but this
		// attempt still continues. For example, with a maximum of 3, trials 3, 4 and so on each
		// expire it.
		if (isLastTrial()){
			RequestBO requestBO = new RequestBO(validator.getRequestId());
			requestBO.setActualExpiryTime();
		}
		
		AttributesProcessor attrsPrc = getAttrsPrc();
		ISSOConfiguration config = getConfig();
		
		int invRsnId = validator.validateAuthenticationParams();
		if (invRsnId != 0){
			String invTrialId = null;
			
			// Only reason 25 marks the user name invalid and creates an invalid-trial entry. For
			// other reasons the trial is stored with a null user name and no invalid-trial id.
			if (invRsnId == 25){
				attrsPrc.addToInvalid(config.getAttrNameUserName(), validator.getUserName());
				invTrialId = attrsPrc.addToInvalidTrials(invRsnId, validator.getRequestId());
			} 
			
			addTrial(null, invRsnId, invTrialId);
			validator.throwAuthenticationParamsException(invRsnId);
		}
		
		try {
			authenticate();
		} catch (SSOUserNotExistsException e){
			addTrial(26);
			logger.error("User not exists", e);
			throw e;
		} catch (SSOWrongPasswordException e){
			// The trial is stored before counting, so this attempt counts. For example, with a
			// user maximum of 3, the fourth wrong-password trial makes the count 4, which is over
			// 3, and bans the user.
			addTrial(27);
			
			if (isUserExceededMaxTrials())
				attrsPrc.banUser(validator.getRequestId(), validator.getUserName());
			
			logger.error("Wrong password", e);
			throw e;
		} catch (SSOUserLockedException e){
			addTrial(28);
			logger.error("User locked", e);
			throw e;
		} catch (SSOPasswordExpiredException e){
			addTrial(29);
			logger.error("Password expired", e);
			throw e;
		} catch (SSOAppPermissionNotAuthorizedException e){
			addTrial(48);
			logger.error("unAuthorized App", e);
			throw e;
		}

		// The banned-user check runs only after authentication succeeds, so a banned user with a
		// wrong password is recorded with the password reason instead of 30.
		if (attrsPrc.isBannedUser (validator.getUserName())){
			addTrial(30);
			logger.error("UserName was banned");
			throw new BannedUserException("UserName was banned");
		}
		
		// The session is assigned before the successful trial is written, so no success row is
		// stored if assignSession throws.
		String encryptedVerificationCode = ssnPrc.assignSession();
		addTrial(validator.getUserName(), null, null);
		logger.info("END");
		return encryptedVerificationCode;
	}
	
	private boolean isFirstTrial(){
		return trialNumber == 0;
	}
	
	private boolean isLastTrial(){
		return trialNumber >= getConfig().getRequestMaxLoginTrials();
	}

	public boolean isUserExceededMaxTrials() throws SSOException {
		return getNumberOfUserTrials() > getConfig().getUserMaxLoginTrials();
	}
	
	private int getNumberOfUserTrials() throws SSOException{
		try {
			// 27 is the wrong-password reason recorded in login()
			return getLoginTrialDAO().getNumberOfTrialsWithReason(validator.getRequestId(), 27);
		} catch (DAOException e) {
			logger.error("Can not get number of trials with reason", e);
			throw new SSOException("Can not get number of trials with reason", e);
		}
	}
	
	public void addTrial(Integer invRsnId) throws SSOException {
		addTrial(validator.getUserName(), invRsnId, null);
	}

	/**
	 * A user name is stored only on success or on auth-failure paths that go through
	 * addTrial(Integer). The invalid-parameter path passes null.
	 */
	public void addTrial(String userName, Integer invRsnId, String invTrialId)
			throws SSOException {
		logger.info("STARTED");
		try {
			// The trial row and its attribute rows are committed together with
			// closeTransaction(true). On a DAOException they are rolled back with
			// closeTransaction(false) and wrapped in an SSOException.
			openTransaction();
			
			LoginTrial lgnTrial = new LoginTrial();
			lgnTrial.setRequestId(validator.getRequestId());
			lgnTrial.setTrialNumber(trialNumber);
			lgnTrial.setTime(SharedUtils.getTimestamp());
			lgnTrial.setUserName(userName);
			lgnTrial.setInvTrialId(invTrialId);
			lgnTrial.setReasonId(invRsnId);
			
			getLoginTrialDAO().add(lgnTrial);
			
			// Copies only the attributes the shared processor holds as valid at the moment of this
			// call.
			for (ISSOAttributeDTO attribute : getAttrsPrc().getValidAttrs()){
				LoginTrialAttr lgnTrialAttr = new LoginTrialAttr();
				lgnTrialAttr.setRequestId(validator.getRequestId());
				lgnTrialAttr.setTrialNumber(trialNumber);
				lgnTrialAttr.setAttrName(attribute.getName());
				lgnTrialAttr.setAttrValue(attribute.getValue());
				
				getLoginTrialAttrDAO().add(lgnTrialAttr);
			}
			closeTransaction(true);
		} catch (DAOException e) {
			try {
				closeTransaction(false);
				logger.error("Cannot add the login trial", e);
				throw new SSOException("Cannot add the login trial", e);
			} catch (DAOException f) {
				logger.error("Cannot close the transaction", e);
				throw new SSOException("Cannot close the transaction", e);
			}
		}
		logger.info("END");
	}

	private void authenticate() throws SSOUserNotExistsException, SSOWrongPasswordException, SSOUserLockedException, SSOPasswordExpiredException, SSOException {
		getAuthenticationProvider().authenticate(validator.getParams().getAuthenticationParams());
	}

	private ILoginTrialDAO getLoginTrialDAO() {
		return daoManager.getObject(ILoginTrialDAO.class);
	}
	
	private ILoginTrialAttrDAO getLoginTrialAttrDAO() {
		return daoManager.getObject(ILoginTrialAttrDAO.class);
	}
	
	private ISSOAuthenticationProvider getAuthenticationProvider() {
		return (ISSOAuthenticationProvider) Factory.getImplInstance(ISSOAuthenticationProvider.class);
	}
	
}
