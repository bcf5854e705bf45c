package com.ellavel.sso.server.processor.validator;

import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.bo.RequestBO;
import com.ellavel.sso.server.dao.IRequestDAO;
import com.ellavel.sso.server.entity.RequestKeyType;
import com.ellavel.sso.server.exceptions.InvalidRefreshTokenException;
import com.ellavel.sso.server.exceptions.InvalidVerificationCodeException;
import com.ellavel.sso.server.exceptions.RefreshTokenNotDefinedException;
import com.ellavel.sso.server.exceptions.VerificationCodeNotDefinedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessInfoValidator extends SSOValidator {

	private final Logger logger = LoggerFactory.getLogger(AccessInfoValidator.class);

	private final String verificationCode;
	private final String refreshToken;
	private final RequestBO requestBO;

	public AccessInfoValidator(String requestToken, String verificationCode) throws SSOException {
		this(requestToken, verificationCode, null);
	}

	public AccessInfoValidator(String requestToken, String verificationCode, String refreshToken) throws SSOException {
		super(IRequestDAO.class, null);

		this.verificationCode = verificationCode;
		this.refreshToken = refreshToken;

		requestBO = new RequestBO(requestToken, RequestKeyType.REQ_TKN);
	}

	// Getters

	public RequestBO getRequestBO() {
		return requestBO;
	}

	// -----------------------------------Getting AccessInfo-----------------------------------

	/* Validation */

	/**
	 * Validate the verification code format.
	 *
	 * @return True means that the verification code format is correct
	 */
	public boolean isValidVerificationCode() {
		return verificationCode != null && verificationCode.length() == 32;
	}

	/**
	 * Compare the verification code with the stored one in the request's entity.
	 *
	 * @return True means that the verification code matches the stored one
	 * @throws SSOException
	 */
	public boolean isDefinedVerificationCode() throws SSOException {
		return requestBO.isDefinedRequest() && verificationCode.equals(requestBO.getRequest().getVerificationCode());
	}

	/**
	 * Validate the refresh token format.
	 *
	 * @return True means that the refresh token format is correct
	 */
	public boolean isValidRefreshToken() {
		return refreshToken != null && refreshToken.length() == 32;
	}

	/**
	 * Compare the refresh token with the stored one in the entity.
	 *
	 * @return True means that the refresh token matches the stored one
	 * @throws SSOException
	 */
	public boolean isDefinedRefreshToken() throws SSOException {
		return requestBO.isDefinedRequest() && refreshToken.equals(requestBO.getRequest().getRefreshToken());
	}

	/* Validation grouped */

	/**
	 * Validate the verification code using different methods and gets invalid
	 * reason ID.
	 *
	 * @return Zero means all attributes are correct otherwise invalid reason ID
	 * @throws SSOException
	 */
	public int validateGetAccessInfoAttributes() throws SSOException {
		logger.info("STARTED");

		int invRsn = requestBO.validateRequest();
		if (invRsn != 0) {
			return invRsn;
		}

		if (!isValidVerificationCode()) {
			return 45;
		}

		if (!isDefinedVerificationCode()) {
			return 46;
		}

		logger.info("END");

		return invRsn;
	}

	/**
	 * Throw an exception from the already validated request by using
	 * `validateRequest` method.
	 *
	 * @param invRsnId
	 * @throws VerificationCodeNotDefinedException
	 * @throws InvalidVerificationCodeException
	 */
	public void throwGetAccessInfoException(int invRsnId) throws SSOException {
		logger.info("STARTED");

		requestBO.throwException(invRsnId);

		if (invRsnId == 45) {
			logger.error("Verification code is invalid");
			throw new InvalidVerificationCodeException("Verification code is invalid");
		}

		if (invRsnId == 46) {
			logger.error("Verification code is not defined");
			throw new VerificationCodeNotDefinedException("Verification code is not defined");
		}

		logger.info("END");
	}

	// -----------------------------------Refreshing AccessInfo-----------------------------------

	/* Validation grouped */

	/**
	 * Validate the refresh token using different methods and gets invalid reason
	 * ID.
	 *
	 * @return Zero means all attributes are correct otherwise invalid reason ID
	 * @throws SSOException
	 */
	public int validateRefreshAccessInfoAttributes() throws SSOException {
		logger.info("STARTED");

		int invRsn = requestBO.validateRequest();
		if (invRsn != 0) {
			return invRsn;
		}

		if (!isValidRefreshToken()) {
			return 43;
		}

		if (!isDefinedRefreshToken()) {
			return 44;
		}

		logger.info("END");

		return invRsn;
	}

	/**
	 * Throw an exception from the already validated request by using
	 * `validateRequest` method.
	 *
	 * @param invRsnId
	 * @throws InvalidRefreshTokenException
	 * @throws RefreshTokenNotDefinedException
	 */
	public void throwRefreshAccessInfoException(int invRsnId) throws SSOException {
		logger.info("STARTED");

		requestBO.throwException(invRsnId);

		if (invRsnId == 43) {
			logger.error("Refresh token is invalid");
			throw new InvalidRefreshTokenException("Refresh token is invalid");
		}

		if (invRsnId == 44) {
			logger.error("Refresh token is not defined");
			throw new RefreshTokenNotDefinedException("Refresh token is not defined");
		}

		logger.info("END");
	}
	
}
