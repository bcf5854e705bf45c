/*
 * Runs the server side of a login request: it checks for a banned device, validates the request,
 * the collected attributes, the matched devices and the matched contexts, and on success hands the
 * validator to a LoginTrialProcessor whose encrypted verification code is wrapped with the
 * client's return URL. The checks run in that fixed order and the first failing one throws. Before
 * throwing, each failure sorts the request and user-name attributes into valid or invalid, records
 * an invalid trial and, depending on the stage, bans the device and expires the request. The
 * validator built in the constructor is the state shared by every step.
 */
package com.ellavel.sso.server.processor;

import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.ISSOConfiguration;
import com.ellavel.sso.server.bo.RequestBO;
import com.ellavel.sso.server.dao.IRequestDAO;
import com.ellavel.sso.server.dto.ISSOLoginParamsDTO;
import com.ellavel.sso.server.dto.ISSOVerificationInfoDTO;
import com.ellavel.sso.server.dto.impl.SSOVerificationInfoDTO;
import com.ellavel.sso.server.exceptions.BannedDeviceException;
import com.ellavel.sso.server.processor.validator.LoginValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginProcessor extends SSOProcessor {
	
	private final Logger logger = LoggerFactory.getLogger(LoginProcessor.class);
	/**
	 * Built from the same params as the processor; every check, classification and request lookup
	 * in this class goes through it.
	 */
	private final LoginValidator validator;
	
	public LoginProcessor(ISSOLoginParamsDTO params) throws SSOException{
		super(IRequestDAO.class, params);
		validator = new LoginValidator(params);
	}
	
	@Override
	public ISSOLoginParamsDTO getParams() {
		return (ISSOLoginParamsDTO) super.getParams();
	}
	
	public ISSOVerificationInfoDTO login() throws SSOException {
		logger.info("STARTED");
		AttributesProcessor attrsPrc = getAttrsPrc();
		
		// A banned device is rejected before any validation, and the invalid trial is recorded
		// with reason id 1.
		if (attrsPrc.isBannedDevice()){
			classifyRequest();
			classifyUserName();
			
			attrsPrc.addToInvalidTrials( 1, validator.getRequestId());
			
			logger.error("This device was banned");
			throw new BannedDeviceException ("This device was banned");
		}
		
		int invRsnId = validator.validateRequest();
		String requestId = validator.getRequestId();
		if (invRsnId != 0){
			classifyRequest();
			classifyUserName();
			
			// The id returned for the invalid trial is what the device ban below is keyed on at
			// this stage, whereas later stages ban by request id with the flag set to true.
			String invTrialId = attrsPrc.addToInvalidTrials(invRsnId, requestId);
			
			// Every nonzero reason except 18 also bans the device.
			if (invRsnId != 18)
				attrsPrc.banDevice(invTrialId, false);
			
			validator.throwRequestException(invRsnId);
		}
		
		// The request BO is fetched only once validateRequest has returned 0, so only the later
		// failure stages can set the request's actual expiry time.
		RequestBO requestBO = validator.getRequestBO();
		invRsnId = attrsPrc.validate();
		if (invRsnId != 0){
			classifyUserName();
			
			attrsPrc.addToInvalidTrials(invRsnId, requestId);
			attrsPrc.banDevice(requestId, true);
			
			requestBO.setActualExpiryTime();
			
			attrsPrc.throwException(invRsnId);
		}
		
		invRsnId = validator.validateMatchedDevices();
		if (invRsnId != 0){
			classifyUserName();
			
			attrsPrc.addToInvalidTrials(invRsnId, requestId);
			attrsPrc.banDevice(requestId, true);
			
			requestBO.setActualExpiryTime();
			
			validator.throwDeviceMatchingException (invRsnId);
		}
		
		invRsnId = validator.validateMatchedContexts();
		// Unlike a device mismatch, a context mismatch records the trial and expires the request
		// but does not ban the device.
		if (invRsnId != 0){
			classifyUserName();
			
			attrsPrc.addToInvalidTrials(invRsnId, requestId);
			
			requestBO.setActualExpiryTime();
			
			validator.throwContextMatchingException (invRsnId);
		}
		
		LoginTrialProcessor lgnTrlPrc = new LoginTrialProcessor(validator);
		logger.info("END");
		// When the trial processor returns null, buildVerificationInfo also returns null, and so
		// does this method.
		return buildVerificationInfo(lgnTrlPrc.login());
	}

	private ISSOVerificationInfoDTO buildVerificationInfo(String encryptedVerificationCode) throws SSOException {
		logger.info("STARTED");
		
		if (encryptedVerificationCode == null)
			return null;
		
		SSOVerificationInfoDTO verificationInfo = new SSOVerificationInfoDTO();
		verificationInfo.setEncryptedVerificationCode(encryptedVerificationCode);
		verificationInfo.setReturnUrl(validator.getRequest().getClientReturnUrl());
		
		logger.info("END");
		return verificationInfo;
	}

	/**
	 * A defined request puts its id among the valid attributes and marks the encrypted id invalid
	 * only when that id is empty or does not match. An undefined request marks both ids invalid.
	 */
	private void classifyRequest() {
		logger.info("STARTED");
		if (validator.isDefinedRequest()){
			getAttrsPrc().addToValid(getConfig().getAttrNameRequestId(), getParams().getRequestId());
			if (validator.isEmptyEncryptedRequestId() || ! validator.isMatchedIds())
				getAttrsPrc().addToInvalid(getConfig().getAttrNameEncryptedRequestId(), getParams().getEncryptedRequestId());
		} else {
			getAttrsPrc().addToInvalid(getConfig().getAttrNameRequestId(), getParams().getRequestId());
			getAttrsPrc().addToInvalid(getConfig().getAttrNameEncryptedRequestId(), getParams().getEncryptedRequestId());
		}
		logger.info("END");
	}
	
	/**
	 * Does nothing without authentication params. Otherwise an empty user name, or one over the
	 * maximum length, is marked invalid and any other is marked valid.
	 */
	private void classifyUserName(){
		logger.info("STARTED");
		AttributesProcessor attrsPrc = getAttrsPrc();
		ISSOConfiguration config = getConfig();
		
		if (validator.hasAuthenticationParams()){
			if (validator.isEmptyUserName() || validator.isUserNameExceededMaxLength())
				attrsPrc.addToInvalid(config.getAttrNameUserName(), getParams().getAuthenticationParams().getUserName());
			else
				attrsPrc.addToValid(config.getAttrNameUserName(), getParams().getAuthenticationParams().getUserName());
		}
		logger.info("END");
	}
	
	@Override
	protected IRequestDAO getDAOObject() {
		return (IRequestDAO) super.getDAOObject();
	}
}
