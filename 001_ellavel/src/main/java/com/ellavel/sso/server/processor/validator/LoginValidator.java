/*
 * Checks a login against a stored SSO request. The plain request id in the parameters loads the
 * request through RequestBO, and the encrypted request id is decrypted once, at construction, with
 * that request's secret and salt. Each validate method returns an integer reason code, 0 when the
 * check passes, and has a throw method that turns its own codes into logged exceptions. Callers
 * run a validate method and pass a nonzero result to its partner. The checks cover the request and
 * its encrypted id, the user name, and stored device and context attributes against those from
 * getAttrsPrc.
 */
package com.ellavel.sso.server.processor.validator;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.SSOEncryptionContext;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.exceptions.SSOEncryptionDecryptionException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.bo.RequestBO;
import com.ellavel.sso.server.dao.IRequestAttrDAO;
import com.ellavel.sso.server.dao.IRequestDAO;
import com.ellavel.sso.server.dto.ISSOLoginParamsDTO;
import com.ellavel.sso.server.entity.Request;
import com.ellavel.sso.server.entity.RequestAttr;
import com.ellavel.sso.server.exceptions.AuthParamsIsNullException;
import com.ellavel.sso.server.exceptions.RequestAttrNotFoundInLoginAttrsException;
import com.ellavel.sso.server.exceptions.RequestAttrsDoesNotMatchLoginAttrsException;
import com.ellavel.sso.server.exceptions.RequestIdIsEmptyException;
import com.ellavel.sso.server.exceptions.RequestIdIsInvalidException;
import com.ellavel.sso.server.exceptions.UserNameExceededMaxLengthException;
import com.ellavel.sso.server.exceptions.UserNameIsEmptyException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginValidator extends SSOValidator {

	private final Logger logger = LoggerFactory.getLogger(LoginValidator.class);
	private final RequestBO requestBO;
	private final String decryptedRequestId;

	/**
	 * The order matters: super stores the params first, then requestBO is built from the plain
	 * request id, and only then can decryptRequestId run, because it reads both the params and the
	 * loaded request.
	 */
	public LoginValidator(ISSOLoginParamsDTO params) throws SSOException {
		super(IRequestDAO.class, params);
		requestBO = new RequestBO(params.getRequestId());
		decryptedRequestId = decryptRequestId();
	}

	@Override
	public ISSOLoginParamsDTO getParams() {
		return (ISSOLoginParamsDTO) super.getParams();
	}

	public RequestBO getRequestBO() {
		return requestBO;
	}

	/**
	 * Gives the id of the request RequestBO loaded, not the id passed in the params, and null when
	 * no request was found.
	 */
	public String getRequestId() {
		Request request = getRequest();
		return request == null ? null : request.getId();
	}

	public Request getRequest() {
		return requestBO.getRequest();
	}
  
	public boolean isDefinedRequest() {
	 	return getRequest() != null;
	}

	public boolean isEmptyEncryptedRequestId() {
		String encryptedRequestId = getParams().getEncryptedRequestId();
		return encryptedRequestId == null || encryptedRequestId.length() == 0;
	}

	/**
	 * Returns false when either id is null, so a missing request or a failed decryption counts as
	 * a mismatch and leads to reason 40.
	 */
	public boolean isMatchedIds() {
		String requestId = getRequestId();
		return requestId != null && decryptedRequestId != null
				? requestId.equals(decryptedRequestId)
				: false;
	}

	/**
	 * RequestBO's own code takes priority; 39 and 40 are only checked when it returns 0. For
	 * example, a valid request with an encrypted id of "" gives 39, and one whose id decrypts to a
	 * different value gives 40.
	 */
	public int validateRequest() {
		logger.info("STARTED");
		int reasonId = requestBO.validateRequest();
		if (reasonId == 0) {
			if (isEmptyEncryptedRequestId())
				reasonId = 39;
			else if (!isMatchedIds())
				reasonId = 40;
		}
		logger.info("END");
		return reasonId;
	}

	/**
	 * Codes other than 39 and 40 go on to RequestBO, so this one method handles every code that
	 * validateRequest can return.
	 */
	public void throwRequestException(int invRsnId) throws SSOException {
		logger.info("STARTED");
		if(invRsnId == 39) {
			logger.error("Login with empty encrypted request id"); 		
			throw new RequestIdIsEmptyException(
					"Login with empty encrypted request id");
		}		
		if(invRsnId == 40) {
			logger.error("Login with invalid encrypted request id"); 		
			throw new RequestIdIsInvalidException(
					"Login with invalid encrypted request id");
		}		
		requestBO.throwException(invRsnId);	
		logger.info("END");
	}

	public boolean hasAuthenticationParams() {
		return getParams().getAuthenticationParams() != null;
	}
	
	public boolean isEmptyUserName() {
		String userName = getParams().getAuthenticationParams().getUserName();
		return userName == null || userName.length() == 0;
	}

	/**
	 * Needs non-null authentication params and a non-null user name; validateAuthenticationParams
	 * checks both before calling this.
	 */
	public boolean isUserNameExceededMaxLength() {
		return getParams().getAuthenticationParams().getUserName().length() > getConfig()
				.getUserNameMaxLength();
	}
	
	public String getUserName() {
		return hasAuthenticationParams() ? getParams().getAuthenticationParams().getUserName()
				: null;
	}
	
	/**
	 * The order of the checks is what keeps the later calls from dereferencing null. A missing
	 * params object gives 23, an empty name gives 24, and a name longer than the configured
	 * maximum gives 25.
	 */
	public int validateAuthenticationParams() {
		logger.info("STARTED");
		if (!hasAuthenticationParams())
			return 23;
		if (isEmptyUserName())
			return 24;
		if (isUserNameExceededMaxLength())
			return 25;
		logger.info("END");
		return 0;
	}

	/**
	 * Any code other than 23, 24 or 25, including 0, returns without throwing.
	 */
	public void throwAuthenticationParamsException(int invRsnId)
			throws SSOException {
		logger.info("STARTED");
		if (invRsnId == 23) {
			logger.error("Authentication params is null");
			throw new AuthParamsIsNullException(
					"Authentication params is null");
		}
		if (invRsnId == 24) {
			logger.error("UserName is empty");
			throw new UserNameIsEmptyException("UserName is empty");
		}
		if (invRsnId == 25) {
			logger.error("UserName exceeded maximum length");
			throw new UserNameExceededMaxLengthException(
					"UserName exceeded maximum length");
		}
		logger.info("END");
	}

	public int validateMatchedDevices() throws SSOException {
		logger.info("STARTED");
		try {
			// The stored attributes are looked up by the plain request id from the params, with 3
			// as the scope argument.
			List<RequestAttr> requestAttrs = getRequestAttrDAO().getByScopeAndMethod(
					RequestAttr.class,
					this.getParams().getRequestId(),
					3
			); 
			List<ISSOAttributeDTO> loginAttrs = getAttrsPrc().getDeviceAttrs();
			logger.info("END");
			// For devices, 19 is the code for a value mismatch and 20 for a missing name; the
			// context check pairs these roles with 22 and 21.
			return validateMatchedAttrs(
					requestAttrs,
					loginAttrs,
					19,
					20
			);
		} catch (DAOException e) {
			logger.error("Cannot retrieve request attributes", e);
			throw new SSOException("Cannot retrieve request attributes", e);
		}
	}

	public void throwDeviceMatchingException(int invRsnId) throws SSOException {
		logger.info("STARTED");
		if (invRsnId == 20) {
			logger.error("Request device attribute not found in the login device attributes");
			throw new RequestAttrNotFoundInLoginAttrsException(
					"Request device attribute not found in the login device attributes");
		}
		if (invRsnId == 19) {
			logger.error("Request device attributes does not match the login device attributes");
			throw new RequestAttrsDoesNotMatchLoginAttrsException(
					"Request device attributes does not match the login device attributes");
		}
		logger.info("END");
	}

	public int validateMatchedContexts() throws SSOException {
		logger.info("STARTED");
		try {
			List<RequestAttr> requestAttrs = getRequestAttrDAO().getByScopeAndMethod(
					RequestAttr.class,
					this.getParams().getRequestId(),
					2
			); 
			List<ISSOAttributeDTO> loginAttrs = getAttrsPrc().getContextAttrs();
			logger.info("END");
			// Here 22 is the code for a mismatched value and 21 for a missing name.
			return validateMatchedAttrs(
					requestAttrs,
					loginAttrs,
					22,
					21
			);
		} catch (DAOException e) {
			logger.error("Cannot retrieve request attributes", e);
			throw new SSOException("Cannot retrieve request attributes", e);
		}
	}

	public void throwContextMatchingException(int invRsnId) throws SSOException {
		logger.info("STARTED");
		if (invRsnId == 21) {
			logger.error("Request context attribute not found in login context attributes");
			throw new RequestAttrNotFoundInLoginAttrsException(
					"Request context attribute not found in login context attributes");
		}
		if (invRsnId == 22) {
			logger.error("Request context attributes does not match login context attributes");
			throw new RequestAttrsDoesNotMatchLoginAttrsException(
					"Request context attributes does not match login context attributes");
		}
		logger.info("END");
	}

	private IRequestAttrDAO getRequestAttrDAO() {
		return daoManager.getObject(IRequestAttrDAO.class);
	}

	/**
	 * Returns null when no request was loaded, when the encrypted id is empty, or when decryption
	 * throws; in each case isMatchedIds then reports false.
	 */
	private String decryptRequestId() {
		logger.info("STARTED");
		if (requestBO.isDefinedRequest() && !isEmptyEncryptedRequestId()) {
			try {
				SSOEncryptionContext encContext = new SSOEncryptionContext(
						getRequest().getSecret(), getRequest().getSecretSalt());
				return encContext.decrypt(getParams().getEncryptedRequestId());
			} catch (SSOEncryptionDecryptionException e) {
				e.printStackTrace();
			}
		}
		logger.info("END");
		return null;
	}

	/**
	 * Each stored attribute must appear, by name, among the login attributes with an equal value.
	 * An empty stored list passes with 0. For example, stored {a=1, b=2} against login {a=1}
	 * matches a, finds no b, and returns notFoundReasonCode.
	 */
	private int validateMatchedAttrs(
			List<RequestAttr> requestAttrs,
			List<ISSOAttributeDTO> loginAttrs,
			int notMatchedReasonCode,
			int notFoundReasonCode) {
		logger.info("STARTED");
		for (RequestAttr requestAttr : requestAttrs) {
			boolean matched = false;
			for (ISSOAttributeDTO loginAttr : loginAttrs) {
				// The first login attribute with the same name decides the result. An unequal
				// value returns the mismatch code at once, without looking for later entries of
				// that name.
				if (requestAttr.getAttrName().equals(loginAttr.getName())) {
					if (requestAttr.getAttrValue().equals(loginAttr.getValue())) {
						matched = true;
						break;
					}
					return notMatchedReasonCode;
				}
			}
			if (!matched)
				return notFoundReasonCode;
		}
		logger.info("END");
		return 0;
	}
}
