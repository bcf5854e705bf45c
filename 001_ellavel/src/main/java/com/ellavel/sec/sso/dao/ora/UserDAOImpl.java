/*
 * Reads and updates GN_SEC_USERS rows, matching user names without regard to case. getByName
 * lowercases both the column and the bound name, then maps the first matching row through the
 * entity manager under alias USR. changePassword stores the new hash and expiry date for the row
 * keyed by USER_CODE. Failures come back as wrapped DAOException, and statements are released in
 * finally.
 */
package com.ellavel.sec.sso.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sec.sso.dao.IUserDAO;
import com.ellavel.sec.sso.entity.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserDAOImpl extends DAODbObject implements IUserDAO {

	@Override
	public <T extends User> User getByName(Class<T> dtoType, String name)
			throws DAOException {

		final Connection connection = getConnection();

		PreparedStatement ps = null;
		
		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(User.class, "USR", sBuilder);

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_USERS USR");

			sBuilder.append(" WHERE");
			
			// Lowercasing the column here and the parameter below lets "Admin" and "admin" find
			// the same row.
			sBuilder.append(" lower(USR.USER_NAME) = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			// toLowerCase uses the default locale, and a null name throws NullPointerException
			// before any query runs.
			ps.setString(1, name.toLowerCase());
		
			rs = ps.executeQuery();

			// No row gives null; when names differ only by case, several rows can match and only
			// the first is used.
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
