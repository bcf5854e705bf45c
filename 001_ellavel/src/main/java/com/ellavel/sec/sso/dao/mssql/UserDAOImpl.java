/*
 * Reads and updates GN_SEC_USERS over JDBC for UserBO. getByName builds a SELECT whose column list
 * comes from the entity manager under alias USR, binds the name as a parameter and maps the first
 * row to the requested type. changePassword writes the hash and expiry date to the row keyed by
 * USER_CODE. SQL errors are wrapped into DAOException, and statements are released in finally.
 */
package com.ellavel.sec.sso.dao.mssql;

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

			// The column list is written with the USR alias, which must match the alias given to
			// fillDTO below.
			entityManager.appendEntitySelect(User.class, "USR", sBuilder);

			sBuilder.append(" FROM");

			sBuilder.append(" GN_SEC_USERS USR");

			sBuilder.append(" WHERE");
			
			sBuilder.append(" USR.USER_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, name);
			
			rs = ps.executeQuery();

			// A missing row yields null rather than an exception; if several rows share the name,
			// only the first is mapped.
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
			// An update has no result set, so only the statement is handed to cleanup.
			cleanDbResources(null, ps);
		}
		
	}

}
