/*
 * Stores and reads session attributes in SSO_SESSION_ATTRS, one row per session id and attribute
 * name. Each row carries a value and a creation time. Rows are inserted, or updated in place by
 * that same pair. They are read singly, as the full list for a session, or filtered through
 * SSO_ATTRIBUTES by scope and calling method, or by the shared and ignored flags. Each method uses
 * the inherited getConnection, getWrappedException and cleanDbResources, and releases its
 * statement in finally.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.SSOCoreContext;
import com.ellavel.sso.server.dao.ISessionAttrDAO;
import com.ellavel.sso.server.entity.SessionAttr;
import com.ellavel.sso.server.entity.SessionAttrPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class SessionAttrDAOImpl extends DAODbObject implements ISessionAttrDAO {

	@Override
	public void add(SessionAttr sessionAttr) throws DAOException {

		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			// insert the data
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_SESSION_ATTRS");
			// CREATION_TIME is stored from the attribute itself, and update later replaces it with
			// the new value's time.
			sBuilder.append(" (SSN_ID, ATTR_NAME, ATTR_VALUE, CREATION_TIME)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setString(1, sessionAttr.getSessionId());
			cs.setString(2, sessionAttr.getAttrName());
			cs.setString(3, sessionAttr.getAttrValue());
			cs.setTimestamp(4, sessionAttr.getCreationTime());
			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}

	}

	/**
	 * The row is matched by session id and attribute name; both the value and the creation time
	 * are replaced. A pair with no row changes nothing, because the update count is not checked.
	 */
	@Override
	public void update(SessionAttr sessionAttr) throws DAOException {

		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			// update the data
			StringBuilder sBuilder = new StringBuilder("UPDATE");
			sBuilder.append(" SSO_SESSION_ATTRS");
			sBuilder.append(" SET ATTR_VALUE = ?,");
			sBuilder.append(" CREATION_TIME = ?");
			sBuilder.append(" WHERE SSN_ID = ?");
			sBuilder.append(" AND ATTR_NAME = ?");

			cs = connection.prepareCall(sBuilder.toString());
			// JDBC binds by placeholder index, not call order. Index 4 is ATTR_NAME, 1 is
			// ATTR_VALUE, 2 is CREATION_TIME and 3 is SSN_ID.
			cs.setString(4, sessionAttr.getAttrName());
			cs.setString(1, sessionAttr.getAttrValue());
			cs.setTimestamp(2, sessionAttr.getCreationTime());
			cs.setString(3, sessionAttr.getSessionId());
			cs.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}

	}

	/**
	 * Returns null when no row has this session id and attribute name; otherwise the row is mapped
	 * into dtoType.
	 */
	@Override
	public <T extends SessionAttr> SessionAttr getByPK(final Class<T> dtoType, SessionAttrPK sessionAttrPK) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" SSN_ATTR.SSN_ID = ?");
			sBuilder.append(" AND SSN_ATTR.ATTR_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, sessionAttrPK.getSessionId());
			ps.setString(2, sessionAttrPK.getAttrName());
			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return entityManager.fillDTO(dtoType, SessionAttr.class, "SSN_ATTR", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends SessionAttr> List<T> getBySessionId(final Class<T> dtoType, String sessionId) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" SSN_ATTR.SSN_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, sessionId);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, SessionAttr.class, "SSN_ATTR", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Same join as the request attribute query: the attribute must carry the given scope in
	 * SSO_ATTRIBUTES and have an SSO_ATTR_METHODS row for the calling method.
	 */
	@Override
	public <T extends SessionAttr> List<T> getByScopeAndMethod(final Class<T> dtoType, String sessionId, int scopeId) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");
			sBuilder.append(" ,SSO_ATTRIBUTES ATTR");
			sBuilder.append(" ,SSO_ATTR_METHODS ATTR_MTD");
			sBuilder.append(" WHERE");
			sBuilder.append(" SSN_ATTR.SSN_ID = ?");
			sBuilder.append(" AND SSN_ATTR.ATTR_NAME = ATTR.ATTR_NAME");
			sBuilder.append(" AND ATTR.ATTR_SCP_ID = ?");
			sBuilder.append(" AND ATTR.ATTR_NAME = ATTR_MTD.ATTR_NAME");
			sBuilder.append(" AND ATTR_MTD.MTD_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, sessionId);
			// The int scope id and method id are widened and bound as longs; the values are
			// unchanged.
			ps.setLong(2, scopeId);
			// The method id is read from SSOCoreContext at query time, so results vary with the
			// context of the current call.
			ps.setLong(3, SSOCoreContext.get().getCallingMethodId());
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, SessionAttr.class, "SSN_ATTR", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}

	}

	/**
	 * Returns the session's attributes whose SSO_ATTRIBUTES row is marked shared and not ignored;
	 * attributes with no SSO_ATTRIBUTES row are excluded by the join.
	 */
	@Override
	public <T extends SessionAttr> List<T> getSharedAttrs(final Class<T> dtoType, String sessionId) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");
			sBuilder.append(" , SSO_ATTRIBUTES ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" SSN_ATTR.SSN_ID = ?");
			sBuilder.append(" AND SSN_ATTR.ATTR_NAME = ATTR.ATTR_NAME");
			sBuilder.append(" AND ATTR.IS_SHARED = ?");
			sBuilder.append(" AND ATTR.IS_IGNORED = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, sessionId);
			// The flags are compared as integers: 1 for IS_SHARED and 0 for IS_IGNORED.
			ps.setInt(2, 1);
			ps.setInt(3, 0);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, SessionAttr.class, "SSN_ATTR", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}
}
