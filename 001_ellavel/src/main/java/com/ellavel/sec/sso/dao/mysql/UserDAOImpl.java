/*
 * Same user queries as the other dialects, issued against GN_SEC_USERS. getByName selects the
 * entity's columns under alias USR with the name bound as a parameter and maps the first row.
 * changePassword updates the password hash and expiry date of the row whose USER_CODE matches the
 * user's code. SQLException is printed and wrapped for the lookup, and only wrapped for the
 * update.
 */
package com.ellavel.sec.sso.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.sso.dao.IUserDAO;
import com.ellavel.sec.sso.entity.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * mysql
 */
public class UserDAOImpl extends DAODbObject implements IUserDAO {

	@Override
	public <T extends User> User getByName(Class<T> dtoType, String name)
			throws DAOException {

		final Connection connection = getConnection();

		PreparedStatement ps = null;
		
		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			// The entity manager emits the User columns prefixed with USR, and fillDTO reads them
			// back under that same alias.
			entityManager.appendEntitySelect(User.class, "USR", sBuilder);

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_USERS USR");

			sBuilder.append(" WHERE");
			
			sBuilder.append(" USR.USER_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, name);
			
			rs = ps.executeQuery();

			// No match returns null, which UserBO turns into a user-not-exists error; extra
			// matches beyond the first are ignored.
			if (!rs.next()) {
				return null;
			}

			return entityManager.fillDTO(dtoType, User.class, "USR", rs);

		} catch (SQLException e) {
			e.printStackTrace();
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}

	}
	
	@Override
	public void changePassword(User user) throws DAOException {
		
		final Connection connection = getConnection();

		PreparedStatement ps = null;
		
		try {
			
			StringBuilder sBuilder = new StringBuilder("UPDATE GN_SEC_USERS");

			sBuilder.append(" SET");
			
			sBuilder.append(" USER_PASSWORD = ? ");
			
			sBuilder.append(", PASSWORDEXPIREDATE = ?");

			sBuilder.append(" WHERE");
			
			sBuilder.append(" USER_CODE = ?");
			
			ps = connection.prepareStatement(sBuilder.toString());
			
			ps.setString(1, user.getPassword());
			
			// Binds the expiry date that UserBO just computed as today plus the expiry period.
			ps.setDate(2, user.getPasswordExpireDate());
			
			ps.setInt(3, user.getCode());
			
			ps.executeUpdate();
			
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
		
	}

}
