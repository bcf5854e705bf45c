/*
 * Validates a client's create-request call. The client is looked up by key at construction;
 * validate then returns 0 or the first failing reason id, which throwException turns into an
 * exception. Client checks come first: the client's own state through ClientBO, then a non-blank
 * password. Its hash, computed from key and password, must equal the stored one after trimming.
 * Attribute checks then bound the client session id and return URL by configured maximum lengths.
 */
package com.ellavel.sso.server.processor.validator;

import com.ellavel.sso.dto.ISSOCreateRequestParamsDTO;
import com.ellavel.sso.exceptions.SSOClientNotAuthorizedException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.SSOCoreUtils;
import com.ellavel.sso.server.bo.ClientBO;
import com.ellavel.sso.server.dao.IClientDAO;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.entity.ClientKeyType;
import com.ellavel.sso.server.exceptions.InvalidAttributeException;

import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateRequestValidator extends SSOValidator {

	private final Logger logger = LoggerFactory.getLogger(CreateRequestValidator.class);

	private final ClientBO clientBO;
	private final Client client;
	/**
	 * Boxed so that null means not yet computed; isValidReturnUrl caches its first result here.
	 */
	private Boolean validReturnUrl;

	public CreateRequestValidator(ISSOCreateRequestParamsDTO params) throws SSOException {
		super(IClientDAO.class, params);

		this.clientBO = new ClientBO(params.getClientKey(), ClientKeyType.CLNT_KEY);

		// Fetched once at construction; isAuthenticated reads this field.
		client = findClient();
	}

	// Getters

	@Override
	public ISSOCreateRequestParamsDTO getParams() {
		return (ISSOCreateRequestParamsDTO) super.getParams();
	}

	public ClientBO getClientBO() {
		return clientBO;
	}

	/* Validation */

	public boolean isEmptyPassword() {
		String password = getParams().getClientPassword();

		return password == null || password.trim().length() == 0;
	}

	public boolean isAuthenticated() throws SSOException {
		String hashedPassword = SSOCoreUtils.hashPassword(getParams().getClientKey(), getParams().getClientPassword());

		// Both sides are trimmed, so surrounding whitespace in either hash does not affect the
		// comparison.
		return client.getPassword().trim().equals(hashedPassword.trim());
	}

	/**
	 * Validate the session ID length.
	 *
	 * @return True means that the session ID is valid
	 */
	public boolean isValidSessionId() {
		String sessionId = getParams().getClientSessionId();

		// Length check only: a null id fails and an empty one passes. With a maximum of 64, a
		// 64-character id is accepted and a 65-character one rejected.
		return sessionId != null && sessionId.length() <= getConfig().getClientSessionIdMaxLength();
	}

	/**
	 * Validate the return url length.
	 *
	 * @return True means that the return url is valid
	 */
	public boolean isValidReturnUrl() {
		if (validReturnUrl == null) {
			String returnUrl = getParams().getClientReturnUrl();

			validReturnUrl = returnUrl != null && returnUrl.length() <= getConfig().getClientReturnUrlMaxLength();
		}

		return validReturnUrl;
	}

	/**
	 * Sends a HEAD request without following redirects and accepts only 200 or 302; any exception,
	 * including a connect timeout after 600 ms, gives false.
	 */
	private boolean isValidUrl(String url) {
		logger.info("STARTED");

		try {
		
			HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
			
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("HEAD");
			con.setConnectTimeout(600);
			
			int responseCode = con.getResponseCode();
		
			return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP;
		
		} catch (Exception e) {

			logger.info("END");

			return false;
		}
	}

	/* Validation grouped */

	public int validateClient() throws SSOException {
		logger.info("STARTED");

		// A non-zero ClientBO reason is returned as is and skips the password checks, and an empty
		// password yields 5 before any hashing.
		int reasonId = clientBO.validateClient();

		if (reasonId == 0) {
			if (isEmptyPassword()) {
				reasonId = 5;
			} else if (!isAuthenticated()) {
				reasonId = 6;
			}
		}

		logger.info("END");

		return reasonId;
	}

	public int validateClientAttrs() throws SSOException {
		logger.info("STARTED");

		if (!isValidSessionId()) {
			return 10;
		}

		if (!isValidReturnUrl()) {
			return 38;
		}

		logger.info("END");

		return 0;
	}

	public int validate() throws SSOException {

		int result = validateClient();

		// Attribute checks run only when the client checks return 0.
		return result == 0 ? validateClientAttrs() : result;
	}

	public void throwException(int rsnId) throws SSOException {
		logger.info("STARTED");

		// ClientBO sees the id first; if it returns, the ids tested below are handled here, and
		// any other id, including 0, returns without throwing.
		clientBO.throwException(rsnId);

		if (rsnId == 5) {
			logger.error("Client password is empty");
			throw new SSOClientNotAuthorizedException("Client password is empty");
		}

		if (rsnId == 6) {
			logger.error("Wrong client password");
			throw new SSOClientNotAuthorizedException("Wrong client password");
		}

		if (rsnId == 10) {
			logger.error("Attributes contain an invalid client's session id");
			throw new InvalidAttributeException("Attributes contain an invalid client's session id");
		}

		if (rsnId == 38) {
			logger.error("Attributes contain an invalid client's return url");
			throw new InvalidAttributeException("Attributes contain an invalid client's return url");
		}
		
		logger.info("END");
	}

	// Retrieve

	private Client findClient() {
		return clientBO.getClient();
	}
}
