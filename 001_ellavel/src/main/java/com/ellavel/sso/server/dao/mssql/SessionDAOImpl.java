/*
 * Stores and reads single sign-on session rows in SSO_SESSIONS through JDBC. Each method builds
 * its SQL in a StringBuilder, binds values as parameters, turns SQLException into a DAOException
 * through getWrappedException, and releases its statement and result set in finally. Select
 * methods let entityManager write the column list under the alias SSN and map rows to the
 * requested DTO type. A session counts as live while ACTUAL_EXPIRY_TIME is null and
 * PLANNED_EXPIRY_TIME is later than the calling time taken from SSOCoreContext.get(). add creates
 * the row, refresh moves its times forward, and killSession or setActualExpiryTime ends it by
 * setting the actual expiry.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.SSOCoreContext;
import com.ellavel.sso.server.dao.ISessionDAO;
import com.ellavel.sso.server.entity.Session;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * 
 * Implements {@link ISessionDAO}
 * 
 */
public class SessionDAOImpl extends DAODbObject implements ISessionDAO {

	/**
	 * Inserts a new session row. ACTUAL_EXPIRY_TIME and the kill columns are not in the column
	 * list, so the row is written without them.
	 */
	@Override
	public void add(Session session) throws DAOException {

		Connection connection = getConnection();

		CallableStatement cs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO");

			sBuilder.append(" SSO_SESSIONS")
					.append(" (SSN_ID, USER_NAME, IS_EXTERNAL, LOGIN_TIME, LAST_ACCESS_TIME, PLANNED_EXPIRY_TIME)");

			sBuilder.append(" VALUES")
					.append(" (?,?,?,?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());

			// Parameter indexes follow the column list above, so adding or reordering a column
			// means renumbering these setters.
			cs.setString(1, session.getId());
			cs.setString(2, session.getUserName());
			cs.setBoolean(3, session.isExternal());
			cs.setTimestamp(4, session.getLoginTime());
			cs.setTimestamp(5, session.getLastAccessTime());
			cs.setTimestamp(6, session.getPlannedExpiryTime());

			cs.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			// Passes null for the result set because an INSERT returns none; only the statement is
			// handed over for release.
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Ends a session by its id, recording who killed it, why, any notes and the actual expiry
	 * time. If no row has that SSN_ID, the update changes nothing and raises no error.
	 */
	@Override
	public void killSession(Session session) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_SESSIONS");

			sBuilder.append(" SET")
					.append(" KIL_USER_NAME = ? ")
					.append(" , KIL_RSN_ID = ? ")
					.append(" , KIL_NOTES = ? ")
					.append(" , ACTUAL_EXPIRY_TIME = ? ");

			sBuilder.append(" WHERE").append(" SSN_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, session.getKillUserName());
			// The reason id goes through the inherited setInt helper rather than ps.setInt, so the
			// value from getKillReasonId is bound by that helper.
			setInt(ps, 2, session.getKillReasonId());
			ps.setString(3, session.getKillNotes());
			ps.setTimestamp(4, session.getActualExpiryTime());
			ps.setString(5, session.getId());

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(null, ps);
		}
	}

	/**
	 * Sets only ACTUAL_EXPIRY_TIME. Any non-null value makes the session fail the IS NULL test in
	 * the live-session queries below.
	 */
	@Override
	public void setActualExpiryTime(String sessionId, Timestamp time) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_SESSIONS");

			sBuilder.append(" SET").append(" ACTUAL_EXPIRY_TIME = ? ");

			sBuilder.append(" WHERE").append(" SSN_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setTimestamp(1, time);
			
			ps.setString(2, sessionId);
			
			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(null, ps);
		}
	}


	/**
	 * Looks up a session by id whatever its expiry state and returns null when no row matches. The
	 * dtoType argument picks the class that fillDTO builds.
	 */
	@Override
	public <T extends Session> Session getByPK(Class<T> dtoType, String sessionId) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			// The alias "SSN" passed here must match the table alias in the FROM clause and the
			// alias given to fillDTO, or the selected columns will not line up.
			entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);

			sBuilder.append(" FROM").append(" SSO_SESSIONS SSN");

			sBuilder.append(" WHERE").append(" SSN.SSN_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, sessionId);

			rs = ps.executeQuery();

			// No matching row yields null rather than an exception. Only the first row is read.
			if (!rs.next()) {

				return null;
			}

			return entityManager.fillDTO(dtoType, Session.class, "SSN", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Returns live sessions that have an attribute with exactly this name and value, joined
	 * through SSO_SESSION_ATTRS on SSN_ID.
	 */
	@Override
	public <T extends Session> List<T> getByAttribute(Class<T> dtoType, String attrName, String attrValue)
			throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);

			sBuilder.append(" FROM")
					.append(" SSO_SESSIONS SSN")
					.append(" ,SSO_SESSION_ATTRS SSN_ATT");

			sBuilder.append(" WHERE").append(" SSN.SSN_ID = SSN_ATT.SSN_ID");

			sBuilder.append(" AND SSN_ATT.ATTR_NAME = ?");

			sBuilder.append(" AND SSN_ATT.ATTR_VALUE = ?");

			// Live-session filter: a session with PLANNED_EXPIRY_TIME 10:30 is returned for a
			// calling time of 10:29 but not at 10:30, because the comparison is strict.
			sBuilder.append(" AND SSN.ACTUAL_EXPIRY_TIME IS NULL");

			sBuilder.append(" AND SSN.PLANNED_EXPIRY_TIME > ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, attrName);
			ps.setString(2, attrValue);
			ps.setTimestamp(3, SSOCoreContext.get().getCallingTime());

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Session.class, "SSN", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Counts the user's live sessions with the same expiry filter as getUserSessions.
	 */
	@Override
	public int getNumberOfUserSessions(String userName) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			sBuilder.append(" COUNT(*)");

			sBuilder.append(" FROM").append(" SSO_SESSIONS SSN");

			sBuilder.append(" WHERE").append(" SSN.USER_NAME = ?");

			sBuilder.append(" AND SSN.ACTUAL_EXPIRY_TIME IS NULL");

			sBuilder.append(" AND SSN.PLANNED_EXPIRY_TIME > ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, userName);

			ps.setTimestamp(2, SSOCoreContext.get().getCallingTime());

			rs = ps.executeQuery();

			// COUNT(*) always yields one row, so this branch returns 0 only as a fallback.
			if (!rs.next()) {

				return 0;
			}

			return rs.getInt(1);

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Lists every live session of one user, mapped to dtoType.
	 */
	@Override
	public <T extends Session> List<T> getUserSessions(Class<T> dtoType, String userName) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);

			sBuilder.append(" FROM")
					.append(" SSO_SESSIONS SSN");

			sBuilder.append(" WHERE")
					.append(" SSN.USER_NAME = ?");

			sBuilder.append(" AND SSN.ACTUAL_EXPIRY_TIME IS NULL");

			sBuilder.append(" AND SSN.PLANNED_EXPIRY_TIME > ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, userName);
			ps.setTimestamp(2, SSOCoreContext.get().getCallingTime());

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Session.class, "SSN", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Finds the session that owns an access token by joining SSO_REQUESTS on SSN_ID. Unlike the
	 * other lookups, it applies no expiry filter, so ended sessions are returned too.
	 */
	@Override
	public <T extends Session> Session getSessionByAccessToken(Class<T> dtoType, String accessToken)
			throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);

			sBuilder.append(" FROM").append(" SSO_SESSIONS SSN");

			sBuilder.append(" , SSO_REQUESTS REQ");

			sBuilder.append(" WHERE").append(" REQ.ACCESS_TKN = ?");

			sBuilder.append(" AND REQ.SSN_ID = SSN.SSN_ID");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, accessToken);

			rs = ps.executeQuery();

			// Returns null for an unknown token. If several request rows share the token, only the
			// first row is mapped.
			if (!rs.next()) {

				return null;
			}

			return entityManager.fillDTO(dtoType, Session.class, "SSN", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Extends a session by writing its new last-access and planned expiry times. The caller must
	 * set both on the Session before the call.
	 */
	@Override
	public void refresh(Session session) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_SESSIONS");

			sBuilder.append(" SET").append(" LAST_ACCESS_TIME = ? ")
					.append(" , PLANNED_EXPIRY_TIME = ? ");

			sBuilder.append(" WHERE").append(" SSN_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setTimestamp(1, session.getLastAccessTime());
			ps.setTimestamp(2, session.getPlannedExpiryTime());
			ps.setString(3, session.getId());

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			// Only the statement is released here, because an UPDATE opens no result set.
			cleanDbResources(null, ps);
		}
	}

}
