/*
 * Carries out SSO login and password change by giving each request its own UserBO, whose
 * constructor loads the user by name. Both operations first run UserBO.validate(). Login then also
 * checks password expiry, while a password change stores a new hash and expiry date.
 */
package com.ellavel.sec.sso;

import com.ellavel.sec.sso.bo.UserBO;
import com.ellavel.sso.ISSOAuthenticationProvider;
import com.ellavel.sso.dto.ISSOAuthenticationParamsDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOInvalidPasswordFormatException;
import com.ellavel.sso.exceptions.SSOPasswordExpiredException;
import com.ellavel.sso.exceptions.SSOUserLockedException;
import com.ellavel.sso.exceptions.SSOUserNotExistsException;
import com.ellavel.sso.exceptions.SSOWrongPasswordException;

public class SSOAuthenticationProviderImpl implements ISSOAuthenticationProvider {

	public SSOAuthenticationProviderImpl() {
		super();
	}

	@Override
	public void authenticate(ISSOAuthenticationParamsDTO params)
			throws SSOUserNotExistsException, SSOWrongPasswordException,
			SSOUserLockedException, SSOPasswordExpiredException, SSOException {
		// Building the BO already queries the user, so a lookup failure throws SSOException here,
		// while an unknown name is only reported by validate().
		UserBO userBO = new UserBO(params);
		userBO.validate();
		userBO.validatePasswordExpired();
	}

	@Override
	public void changePassword(ISSOAuthenticationParamsDTO params,
			String newPassword) throws SSOUserNotExistsException,
			SSOWrongPasswordException, SSOUserLockedException,
			SSOInvalidPasswordFormatException, SSOException {
		UserBO userBO = new UserBO(params);
		userBO.validate();
		// Expiry is not checked on this path, so a user whose password has expired can still set a
		// new one after passing validate().
		userBO.changePassword(newPassword);
	}

}
