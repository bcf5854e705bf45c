/*
 * Stores and checks banned users in SSO_BANNED_USERS, where each row ties a VLT_ID to a user name.
 * add inserts that pair, and update fills the RSLV_ resolve columns for a violation id. getByPK
 * loads a row by violation id, and isBannedUser reports whether any row for a user name still has
 * a null RSLV_TIME. Each method follows the same getConnection, getWrappedException and
 * cleanDbResources pattern.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IBannedUserDAO;
import com.ellavel.sso.server.entity.BannedUser;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO implementation for (banned user) entity
 */
public class BannedUserDAOImpl extends DAODbObject implements IBannedUserDAO {

	/**
	 * Inserts only VLT_ID and USER_NAME, so the table decides the resolve columns of a new row.
	 */
	@Override
	public void add(BannedUser bannedUser) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_BANNED_USERS");
			sBuilder.append(" (VLT_ID, USER_NAME)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setString(1, bannedUser.getViolationId());
			cs.setString(2, bannedUser.getUserName());
			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Matches on VLT_ID alone, so every row carrying that id gets the same resolve time, user and
	 * notes. The affected-row count is ignored, so an unknown id returns without error.
	 */
	@Override
	public void update(BannedUser bannedUser) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_BANNED_USERS");
			sBuilder.append(" SET");
			sBuilder.append(" RSLV_TIME = ? ");
			sBuilder.append(" ,RSLV_USER_NAME = ? ");
			sBuilder.append(" ,RSLV_NOTES = ? ");
			sBuilder.append(" WHERE");
			sBuilder.append(" VLT_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setTimestamp(1, bannedUser.getResolveTime());
			ps.setString(2, bannedUser.getResolveUserName());
			ps.setString(3, bannedUser.getResolveNotes());
			ps.setString(4, bannedUser.getViolationId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Returns null when no row has the given violation id; otherwise only the first row read is
	 * mapped into dtoType.
	 */
	@Override
	public <T extends BannedUser> BannedUser getByPK(Class<T> dtoType, String vltId) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(BannedUser.class, "BND_USR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_BANNED_USERS BND_USR");
			sBuilder.append(" WHERE");
			sBuilder.append(" BND_USR.VLT_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, vltId);

			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return entityManager.fillDTO(dtoType, BannedUser.class, "BND_USR", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * A user stays banned while at least one of their rows is unresolved. For example, with two
	 * violations where only one has RSLV_TIME set, this still returns true. No rows for the name,
	 * or only resolved ones, gives false.
	 */
	@Override
	public boolean isBannedUser(String userName) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			sBuilder.append(" VLT_ID");
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_BANNED_USERS BND_USR");
			sBuilder.append(" WHERE");
			sBuilder.append(" BND_USR.USER_NAME = ?");
			sBuilder.append(" AND BND_USR.RSLV_TIME IS NULL");// unresolved

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, userName);

			rs = ps.executeQuery();
			if (!rs.next())
				return false;
			return true;

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
