/*
 * Wraps one request's user for checks and updates: the constructor looks the user up by the
 * request's name through the IUserDAO that BaseBO supplies. The public methods then test that user
 * or rewrite its password. validate() has to run before validatePasswordExpired() or
 * changePassword(), since those use the user without a null check. Both password comparison and
 * storage go through a hash computed from the stored user name and the password.
 */
package com.ellavel.sec.sso.bo;

import com.ellavel.common.bo.BaseBO;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.sso.dao.IUserDAO;
import com.ellavel.sec.sso.entity.User;
import com.ellavel.sso.dto.ISSOAuthenticationParamsDTO;
import com.ellavel.sso.exceptions.SSOAppPermissionNotAuthorizedException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOInvalidPasswordFormatException;
import com.ellavel.sso.exceptions.SSOPasswordExpiredException;
import com.ellavel.sso.exceptions.SSOUserLockedException;
import com.ellavel.sso.exceptions.SSOUserNotExistsException;
import com.ellavel.sso.exceptions.SSOWrongPasswordException;

public class UserBO extends BaseBO {

	/**
	 * Days added to today when a password is changed: a change on day D gives an expiry of D+90,
	 * so the password is accepted through D+90 and refused from D+91.
	 */
	private static final int PASSWORD_EXPIRY_DAYS = 90;

	private final ISSOAuthenticationParamsDTO params;
	
	/**
	 * Loaded once in the constructor and null when no row matches the name.
	 */
	private final User user;	

	public UserBO(ISSOAuthenticationParamsDTO params) throws SSOException {
		super(IUserDAO.class);
		this.params = params;
		this.user = findUser();
	}	
	
	public void validate() throws SSOUserNotExistsException,
			SSOWrongPasswordException, SSOUserLockedException, SSOException {
		// Order matters: existence is checked first, because the later checks dereference user. A
		// locked user is refused before the password is checked, so guesses learn nothing.
		validateUser();
		validateLocked();
		validateAuthorized();		
		validateAppPermission();
	}

	public void validateAppPermission() throws SSOAppPermissionNotAuthorizedException {
		System.out.println("@#$ = AppPermissionTypeCode = "+user.getAppPermissionTypeCode());
		// A null code passes, as do the two listed codes; any other value is refused.
		if (user.getAppPermissionTypeCode() != null && !user.getAppPermissionTypeCode().equals("1") //ADMIN
				&& !user.getAppPermissionTypeCode().equals("2"))//APP USER
			throw new SSOAppPermissionNotAuthorizedException(
					"User not authorized to access application");
	}
	
	public void validatePasswordExpired() throws SSOPasswordExpiredException {
		// Uses a strict before() against today's date with no time part, so the expiry day itself
		// still passes.
		if (user.getPasswordExpireDate().before(SharedUtils.getSqlDateOnly())) {
			throw new SSOPasswordExpiredException("Password expired");
		}
	}
	
	public void changePassword(String newPassword) throws SSOException {
		try {
			// Only null or empty input is rejected here. This exception is thrown inside the try
			// but passes through, because only DAOException is translated.
			if (newPassword == null || newPassword.length() == 0) {
				throw new SSOInvalidPasswordFormatException(
						"Invalid password format");
			}
			// The in-memory user is changed before the write, so if the DAO fails this object
			// keeps the new values while the store does not.
			this.user.setPassword(getHashedPassword(newPassword));
			this.user.setPasswordExpireDate(SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(),
					PASSWORD_EXPIRY_DAYS, 0, 0));
			this.getDAOObject().changePassword(this.user);
		} catch (DAOException e) {
			throw new SSOException("Cann't change password");
		}
	}
	
	private void validateUser() throws SSOUserNotExistsException {
		if (this.user == null) {
			throw new SSOUserNotExistsException("User not exists");
		}
	}
	
	private void validateAuthorized() throws SSOWrongPasswordException, SSOException {
		// Hashes the supplied password the same way changePassword stores it and compares the two
		// as strings.
		if (!this.user.getPassword().equals(getHashedPassword(params.getPassword()))) {
			throw new SSOWrongPasswordException("Wrong password");
		}
	}
	
	private void validateLocked() throws SSOUserLockedException, SSOException {
		if (this.user.isLocked()) {
			throw new SSOUserLockedException("User is locked");
		}
	}
	
	@Override
	protected IUserDAO getDAOObject() {
		// Narrows the DAO object that BaseBO created from the IUserDAO.class given in the
		// constructor.
		return (IUserDAO) super.getDAOObject();
	}
	
	private User findUser() throws SSOException {
		try {
			// Uses the name from the request; the DAO returns null when no row matches, and
			// validateUser() later reports that.
			return getDAOObject().getByName(User.class, params.getUserName());
		} catch (DAOException e) {
			e.printStackTrace();
			throw new SSOException("Cann't retreive user");
		}		
	}
	
	private String getHashedPassword(String password) throws SSOException {
		try {
			// Any failure from the hashing call, checked or unchecked, becomes an SSOException.
			return SharedUtils.hashPassword(this.user.getName(), password);
		} catch(Exception e) {
			throw new SSOException("Cann't hash password");
		}
	}

}
