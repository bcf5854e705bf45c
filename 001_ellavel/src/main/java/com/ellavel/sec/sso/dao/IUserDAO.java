/*
 * Data-access contract that UserBO uses to load a user by name and to save a changed password hash
 * and expiry date.
 */
package com.ellavel.sec.sso.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.sso.entity.User;

public interface IUserDAO extends DAOObject {

	public <T extends User> User getByName(Class<T> dtoType, String name) throws DAOException;

	public void changePassword(User user) throws DAOException;
	
}
