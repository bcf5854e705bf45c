/*
 * Persists and queries single-sign-on session rows in SSO_SESSIONS through JDBC, using the
 * connection, exception wrapping and cleanup helpers inherited from DAODbObject. The write methods
 * insert a session, refresh its activity times, kill it or stamp an actual expiry time. The read
 * methods fetch a session by key, by access token through SSO_REQUESTS, by a name/value pair in
 * SSO_SESSION_ATTRS, or by user. The attribute and user queries count a session as live only while
 * ACTUAL_EXPIRY_TIME is null and PLANNED_EXPIRY_TIME is later than the calling time held in
 * SSOCoreContext. Each method builds its SQL, binds parameters by position, rethrows any
 * SQLException through getWrappedException and frees its statement and result set in a finally
 * block.
 */
package com.ellavel.sso.server.dao.mysql;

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
 * Session DB functions
 */
public class SessionDAOImpl extends DAODbObject implements
	ISessionDAO {

    /**
     * @see com.ellavel.sso.server.dao.ISessionDAO#add(com.ellavel.sso.server
     *      .entity.Session)
     */
    @Override
    public void add(Session pSession) throws DAOException {

	Connection connection = getConnection();
	CallableStatement cs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("INSERT INTO");
	    sBuilder.append(" SSO_SESSIONS");
	    sBuilder.append(" (SSN_ID, USER_NAME, IS_EXTERNAL,"
		    + " LOGIN_TIME, LAST_ACCESS_TIME,"
		    + " PLANNED_EXPIRY_TIME)");

	    sBuilder.append(" VALUES");
	    sBuilder.append(" (?,?,?,?,?,?)");

	    // Placeholder order must match the column list above: ID, user name, external flag, then
	    // the three timestamps. ACTUAL_EXPIRY_TIME is left out of the insert, so its starting
	    // value comes from the table definition.
	    cs = connection.prepareCall(sBuilder.toString());
	    cs.setString(1, pSession.getId());
	    cs.setString(2, pSession.getUserName());
	    cs.setBoolean(3, pSession.isExternal());
	    cs.setTimestamp(4, pSession.getLoginTime());
	    cs.setTimestamp(5, pSession.getLastAccessTime());
	    cs.setTimestamp(6, pSession.getPlannedExpiryTime());

	    cs.executeUpdate();

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    // Runs on success and on failure alike; null is passed because an update opens no result
	    // set.
	    cleanDbResources(null, cs);
	}

    }

    /**
     * @see com.ellavel.sso.server.dao.ISessionDAO#killSession(com.ellavel.sso
     *      .server.entity.Session)
     */
    @Override
    public void killSession(Session pSession) throws DAOException {
	Connection connection = getConnection();
	PreparedStatement ps = null;

	try {
	    // Records who killed the session, why, and when, in one statement. Setting
	    // ACTUAL_EXPIRY_TIME is what drops the session out of the live queries below, because they
	    // require that column to be null.
	    StringBuilder sBuilder = new StringBuilder("UPDATE") //
		    .append(" ").append("SSO_SESSIONS") //
		    .append(" SET") //
		    .append(" KIL_USER_NAME = ? ") //
		    .append(" , KIL_RSN_ID = ? ") //
		    .append(" , KIL_NOTES = ? ") //
		    .append(" , ACTUAL_EXPIRY_TIME = ? ") //
		    .append(" WHERE") //
		    .append(" SSN_ID = ?") //
		    ;

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, pSession.getKillUserName());
	    // The reason ID goes through the inherited setInt helper instead of the statement's own
	    // setter.
	    setInt(ps, 2, pSession.getKillReasonId());
	    ps.setString(3, pSession.getKillNotes());
	    ps.setTimestamp(4, pSession.getActualExpiryTime());
	    ps.setString(5, pSession.getId());
	    
	    // An unknown session ID updates zero rows; the count is not checked, so the call still
	    // returns normally.
	    ps.executeUpdate();

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(null, ps);
	}

    }

    /**
     * @see com.ellavel.sso.server.dao.ISessionDAO#setActualExpiryTime(java.lang
     *      .String, java.sql.Timestamp)
     */
    @Override
    public void setActualExpiryTime(String pSessionId,
	    Timestamp pActualExpiryTime) throws DAOException {

	Connection connection = getConnection();
	PreparedStatement ps = null;

	try {
	    // Only the actual expiry changes here. A non-null value makes the session fail the IS NULL
	    // test in getByAttribute, getNumberOfUserSessions and getUserSessions.
	    StringBuilder sBuilder = new StringBuilder("UPDATE") //
		    .append(" ").append("SSO_SESSIONS") //
		    .append(" SET") //
		    .append(" ACTUAL_EXPIRY_TIME = ? ") //
		    .append(" WHERE") //
		    .append(" SSN_ID = ?") //
	    ;

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setTimestamp(1, pActualExpiryTime);
	    ps.setString(2, pSessionId);
	    ps.executeUpdate();

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(null, ps);
	}

    }

    @Override
    public <T extends Session> Session getByPK(final Class<T> pDTOType,
	    String pSessionId) throws DAOException {

	Connection connection = getConnection();
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
	    entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSIONS SSN");

	    sBuilder.append(" WHERE");
	    sBuilder.append(" SSN.SSN_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, pSessionId);
	    rs = ps.executeQuery();
	    // A missing ID yields null. No expiry condition is applied, so killed or expired sessions
	    // are still returned.
	    if (!rs.next())
		return null;

	    // Builds an instance of the requested subtype from the SSN-prefixed columns of the current
	    // row; any further rows are not read.
	    Session session = entityManager.fillDTO(pDTOType,
		    Session.class, "SSN", rs);

	    return session;

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(rs, ps);
	}
    }

    @Override
    public <T extends Session> List<T> getByAttribute(
	    final Class<T> pDTOType, String pAttrName, String pAttrValue)
	    throws DAOException {

	Connection connection = getConnection();
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
	    entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSIONS SSN");
	    // Comma join with SSO_SESSION_ATTRS and no DISTINCT, so a session is listed once for each
	    // attribute row that matches both the name and the value.
	    sBuilder.append(" ,SSO_SESSION_ATTRS SSN_ATT");

	    sBuilder.append(" WHERE");
	    sBuilder.append(" SSN.SSN_ID = SSN_ATT.SSN_ID");
	    sBuilder.append(" AND SSN_ATT.ATTR_NAME = ?");
	    sBuilder.append(" AND SSN_ATT.ATTR_VALUE = ?");
	    sBuilder.append(" AND SSN.ACTUAL_EXPIRY_TIME IS NULL");
	    // The comparison is strict. With a calling time of 10:00, a session planned to expire at
	    // 10:30 is returned, but one planned for exactly 10:00 is not.
	    sBuilder.append(" AND SSN.PLANNED_EXPIRY_TIME > ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, pAttrName);
	    ps.setString(2, pAttrValue);
	    ps.setTimestamp(3, SSOCoreContext.get().getCallingTime());
	    rs = ps.executeQuery();

	    List<T> list = entityManager.fillDTOsList(pDTOType,
		    Session.class, "SSN", rs);

	    return list;

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(rs, ps);
	}
    }

    /**
     * @see com.ellavel.sso.server.dao.ISessionDAO#getNumberOfUserSessions(java
     *      .lang.String)
     */
    @Override
    public int getNumberOfUserSessions(String pUserName) throws DAOException {

	Connection connection = getConnection();
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
	    sBuilder.append(" COUNT(*)");
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSIONS SSN");

	    sBuilder.append(" WHERE");
	    // Uses the same filter as getUserSessions, so for one calling time the count equals the
	    // size of that list. Example: a user with three rows, one carrying an actual expiry and
	    // one planned to expire before the calling time, gives 1.
	    sBuilder.append(" SSN.USER_NAME = ?");
	    sBuilder.append(" AND SSN.ACTUAL_EXPIRY_TIME IS NULL");
	    sBuilder.append(" AND SSN.PLANNED_EXPIRY_TIME > ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, pUserName);
	    ps.setTimestamp(2, SSOCoreContext.get().getCallingTime());
	    rs = ps.executeQuery();
	    // COUNT(*) always yields one row, so the zero return is only a fallback.
	    if (!rs.next())
		return 0;

	    return rs.getInt(1);

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(rs, ps);
	}
    }

    /**
     * @see com.ellavel.sso.server.dao.ISessionDAO#getUserSessions(java.lang.Class,
     *      java.lang.String)
     */
    @Override
    public <T extends Session> List<T> getUserSessions(
	    final Class<T> pDTOType, String pUserName) throws DAOException {

	Connection connection = getConnection();
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
	    entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSIONS SSN");

	    sBuilder.append(" WHERE");
	    // Expired and killed sessions are excluded by the two expiry conditions that follow.
	    sBuilder.append(" SSN.USER_NAME = ?");
	    sBuilder.append(" AND SSN.ACTUAL_EXPIRY_TIME IS NULL");
	    sBuilder.append(" AND SSN.PLANNED_EXPIRY_TIME > ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, pUserName);
	    ps.setTimestamp(2, SSOCoreContext.get().getCallingTime());
	    rs = ps.executeQuery();

	    List<T> list = entityManager.fillDTOsList(pDTOType,
		    Session.class, "SSN", rs);

	    return list;

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(rs, ps);
	}
    }

    /**
     * @see com.ellavel.sso.server.dao.ISessionDAO#getSessionByAccessToken(java
     *      .lang.Class, java.lang.String)
     */
    @Override
    public <T extends Session> Session getSessionByAccessToken(
	    final Class<T> pDTOType, String pAccessToken) throws DAOException {
	Connection connection = getConnection();
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
	    entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSIONS SSN");
	    sBuilder.append(" , SSO_REQUESTS REQ");

	    sBuilder.append(" WHERE");
	    // The token is looked up in SSO_REQUESTS and joined back to its session. If several
	    // request rows carry the token, only the first result row is used, and the session's
	    // expiry is not checked.
	    sBuilder.append(" REQ.ACCESS_TKN = ?");
	    sBuilder.append(" AND REQ.SSN_ID = SSN.SSN_ID");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, pAccessToken);
	    rs = ps.executeQuery();
	    if (!rs.next())
		return null;

	    Session session = entityManager
		    .fillDTO(pDTOType, Session.class, "SSN", rs);

	    return session;

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(rs, ps);
	}
    }

    /**
     * @see com.ellavel.sso.server.dao.ISessionDAO#refresh(com.ellavel.sso.server
     *      .entity.Session)
     */
    @Override
    public void refresh(Session pSession) throws DAOException {
	Connection connection = getConnection();
	PreparedStatement ps = null;

	try {
	    // Copies the caller's last access and planned expiry times onto the row. A later planned
	    // expiry keeps the session passing the PLANNED_EXPIRY_TIME > calling-time test.
	    // ACTUAL_EXPIRY_TIME is untouched, so a killed session stays killed.
	    StringBuilder sBuilder = new StringBuilder("UPDATE") //
		    .append(" ").append("SSO_SESSIONS") //
		    .append(" SET") //
		    .append(" LAST_ACCESS_TIME = ? ") //
		    .append(" , PLANNED_EXPIRY_TIME = ? ") //
		    .append(" WHERE") //
		    .append(" SSN_ID = ?") //
		    ;

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setTimestamp(1, pSession.getLastAccessTime());
	    ps.setTimestamp(2, pSession.getPlannedExpiryTime());
	    ps.setString(3, pSession.getId());
	    
	    ps.executeUpdate();

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(null, ps);
	}

    }

}
