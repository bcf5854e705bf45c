/*
 * Stores and queries single-sign-on session rows in SSO_SESSIONS over JDBC, with one SQL statement
 * per method. Every method takes its connection from getConnection and binds parameters by
 * position. Any SQLException goes through getWrappedException and is rethrown. The statement, and
 * the result set when one exists, is handed to cleanDbResources in finally; the connection is not
 * passed to it. Reads build their column list with entityManager.appendEntitySelect and map rows
 * with fillDTO or fillDTOsList, using the same "SSN" alias in both calls and in the FROM clause.
 * The list and count queries treat a session as live only while ACTUAL_EXPIRY_TIME is null and
 * PLANNED_EXPIRY_TIME is later than the calling time from SSOCoreContext. killSession and
 * setActualExpiryTime end a session by writing ACTUAL_EXPIRY_TIME, and refresh moves
 * PLANNED_EXPIRY_TIME.
 */
package com.ellavel.sso.server.dao.ora;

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

public class SessionDAOImpl extends DAODbObject implements ISessionDAO {

    /**
     * Inserts a new session row, with the six placeholders bound in order to id, user name,
     * external flag, login time, last access time and planned expiry time. ACTUAL_EXPIRY_TIME and
     * the kill columns are not written here; killSession and setActualExpiryTime fill them later.
     */
    @Override
    public void add(Session session) throws DAOException {
        Connection connection = getConnection();
        CallableStatement cs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_SESSIONS");
            sBuilder.append(" (SSN_ID, USER_NAME, IS_EXTERNAL, LOGIN_TIME, LAST_ACCESS_TIME, PLANNED_EXPIRY_TIME)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?,?,?)");
            
            cs = connection.prepareCall(sBuilder.toString());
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
            // Null is passed for the result set because an insert opens none; only the statement
            // is released.
            cleanDbResources(null, cs);
        }
        
    }

    /**
     * Records who ended the session, the reason id, notes and actual expiry time, matching on
     * SSN_ID. Once a non-null ACTUAL_EXPIRY_TIME is stored, getByAttribute,
     * getNumberOfUserSessions and getUserSessions stop returning the session. getByPK and
     * getSessionByAccessToken have no expiry filter and still return it.
     */
    @Override
    public void killSession(Session session) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE SSO_SESSIONS");
            sBuilder.append(" SET");
            sBuilder.append(" KIL_USER_NAME = ? ");
            sBuilder.append(" , KIL_RSN_ID = ? ");
            sBuilder.append(" , KIL_NOTES = ? ");
            sBuilder.append(" , ACTUAL_EXPIRY_TIME = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" SSN_ID = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, session.getKillUserName());
            // The reason id goes through the inherited setInt helper rather than ps.setInt, unlike
            // the other parameters in this statement.
            setInt(ps, 2, session.getKillReasonId());
            ps.setString(3, session.getKillNotes());
            ps.setTimestamp(4, session.getActualExpiryTime());
            ps.setString(5, session.getId());
            
            // The update count is not checked, so an unknown session id updates zero rows and the
            // method returns normally.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }

    }
    
    /**
     * Ends a session by id without touching the kill columns; like killSession, an unmatched id is
     * a silent no-op.
     */
    @Override
    public void setActualExpiryTime(String sessionId, Timestamp time) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE SSO_SESSIONS");
            sBuilder.append(" SET");
            sBuilder.append(" ACTUAL_EXPIRY_TIME = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" SSN_ID = ?");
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
     * Loads a session by primary key whatever its expiry state. It returns null when no row
     * matches; otherwise the first row is mapped into dtoType.
     */
    @Override
    public <T extends Session> Session getByPK(Class<T> dtoType, String sessionId) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
            
            // The column list is written with the SSN alias, which must match the alias in FROM
            // and in the fillDTO call below.
            entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_SESSIONS SSN");
            sBuilder.append(" WHERE");
            sBuilder.append(" SSN.SSN_ID = ?");
            
	    ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, sessionId);    
            
            rs = ps.executeQuery();
            
            // next() moves the cursor onto the first row, which fillDTO then reads.
            if (!rs.next())
                return null;
            
            return entityManager.fillDTO(dtoType, Session.class, "SSN", rs);
                    
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * Returns live sessions that have an SSO_SESSION_ATTRS row whose name and value both match
     * exactly. Because this is a plain join, a session with two matching attribute rows appears
     * twice. Example: with a planned expiry of 10:30 and a null actual expiry, the session is
     * returned for a calling time of 10:00 but not 10:30, since the comparison is strictly
     * greater.
     */
    @Override
    public <T extends Session> List<T> getByAttribute(
            Class<T> dtoType, String attrName, String attrValue) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
            
            entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_SESSIONS SSN");
            sBuilder.append(" ,SSO_SESSION_ATTRS SSN_ATT");
            sBuilder.append(" WHERE");
            sBuilder.append(" SSN.SSN_ID = SSN_ATT.SSN_ID");
            sBuilder.append(" AND SSN_ATT.ATTR_NAME = ?");
            sBuilder.append(" AND SSN_ATT.ATTR_VALUE = ?");
            sBuilder.append(" AND SSN.ACTUAL_EXPIRY_TIME IS NULL");
            sBuilder.append(" AND SSN.PLANNED_EXPIRY_TIME > ?");
            
	    ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, attrName);    
            ps.setString(2, attrValue);    
            // The cutoff is the request's calling time, not the database clock, so
            // SSOCoreContext.get() must return a context for the current call.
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
     * Counts a user's live sessions with the same filter as getUserSessions. For the same calling
     * time, the count equals the size of that list.
     */
    @Override
    public int getNumberOfUserSessions(String userName) throws DAOException {
	Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
            sBuilder.append(" COUNT(*)");
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_SESSIONS SSN");
            sBuilder.append(" WHERE");
            sBuilder.append(" SSN.USER_NAME = ?");
            sBuilder.append(" AND SSN.ACTUAL_EXPIRY_TIME IS NULL");
            sBuilder.append(" AND SSN.PLANNED_EXPIRY_TIME > ?");
            
	    ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, userName);    
            ps.setTimestamp(2, SSOCoreContext.get().getCallingTime());    
            
            rs = ps.executeQuery();
            
            // COUNT(*) yields one row, so this guard only covers an empty result and then reports
            // 0.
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
     * Lists every live session of one user, matching the user name by plain equality.
     */
    @Override
    public <T extends Session> List<T> getUserSessions(Class<T> dtoType, String userName) throws DAOException {
	Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
            
            entityManager.appendEntitySelect(Session.class, "SSN", sBuilder);
            
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_SESSIONS SSN");
            sBuilder.append(" WHERE");
            sBuilder.append(" SSN.USER_NAME = ?");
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
     * Finds the session behind an access token by joining SSO_REQUESTS on SSN_ID. There is no
     * expiry filter, so an ended or expired session is still returned. If several request rows
     * carry the same token, only the first row read is mapped.
     */
    @Override
    public <T extends Session> Session getSessionByAccessToken(Class<T> dtoType, String accessToken) throws DAOException {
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
            sBuilder.append(" REQ.ACCESS_TKN = ?");
            sBuilder.append(" AND REQ.SSN_ID = SSN.SSN_ID");
            
	    ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, accessToken);    
            
            rs = ps.executeQuery();
            
            if (!rs.next())
                return null;
            
            return entityManager.fillDTO(dtoType, Session.class, "SSN", rs);
                    
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
    
    /**
     * Writes only the last-access and planned-expiry times from the given session. Because the
     * live filter also requires ACTUAL_EXPIRY_TIME to be null, refreshing a session that was
     * already ended does not make it live again.
     */
    @Override
    public void refresh(Session session) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE SSO_SESSIONS");
            sBuilder.append(" SET");
            sBuilder.append(" LAST_ACCESS_TIME = ? ");
            sBuilder.append(" , PLANNED_EXPIRY_TIME = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" SSN_ID = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setTimestamp(1, session.getLastAccessTime());
            ps.setTimestamp(2, session.getPlannedExpiryTime());
            ps.setString(3, session.getId());

            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

}
