/*
 * Keeps the SSO_REQUESTS rows that track each SSO request through its life: creation, lookup,
 * linking to a session, storing access tokens, and ending it. Each method gets a connection from
 * the inherited getConnection, builds parameterized SQL in a StringBuilder, and releases its
 * statement and result set through cleanDbResources in a finally block. The insert writes only the
 * creation-time columns. Session id, verification code, tokens, kill details and actual expiry are
 * filled in by the later update methods. Lookups by session id or by access token therefore find a
 * request only after the matching update has run.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;
import com.ellavel.sso.server.dao.IRequestDAO;
import com.ellavel.sso.server.entity.Request;
import com.ellavel.sso.server.entity.RequestKeyType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class RequestDAOImpl extends DAODbObject implements IRequestDAO {

    @Override
    public <T extends Request> Request getByKey(Class<T> dtoType,
	    RequestKeyType keyType, String requestKey) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(Request.class, "REQ", sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_REQUESTS REQ");
	    sBuilder.append(" WHERE");

	    // The key type picks the single WHERE column. Because the checks use ==, any other value,
	    // null included, falls to ACCESS_TKN. Example: REQ_TKN gives WHERE REQ.REQ_TKN = ? with
	    // requestKey bound to it.
	    if (keyType == RequestKeyType.REQ_ID) {
		sBuilder.append(" REQ.REQ_ID = ?");

	    } else if (keyType == RequestKeyType.REQ_TKN) {
		sBuilder.append(" REQ.REQ_TKN = ?");

	    } else {
		sBuilder.append(" REQ.ACCESS_TKN = ?");
	    }

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, requestKey);
	    rs = ps.executeQuery();

	    // An unknown key yields null; if several rows match, only the first is mapped.
	    if (!rs.next()) {
		return null;
	    }

	    return entityManager.fillDTO(dtoType, Request.class, "REQ", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

    @Override
    public void add(Request request) throws DAOException {

	Connection connection = getConnection();

	CallableStatement cs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("INSERT INTO");
	    sBuilder.append(" SSO_REQUESTS");
	    // SSN_ID, VERIFICATION_CODE, ACCESS_TKN, REFRESH_TKN, the kill columns and
	    // ACTUAL_EXPIRY_TIME are absent here and get their values only through the update methods
	    // below.
	    sBuilder
		    .append(" (REQ_ID, REQ_TKN, CLNT_ID, CLNT_SSN_ID, CLNT_RET_URL"
			    + ", SECRET, SECRET_SALT, CREATION_TIME, PLANNED_EXPIRY_TIME)");
	    sBuilder.append(" VALUES");
	    sBuilder.append(" ( ?,?,?,?,?,?,?,?,?)");

	    // prepareCall carries a plain INSERT here, not a stored-procedure call.
	    cs = connection.prepareCall(sBuilder.toString());

	    cs.setString(1, request.getId());
	    cs.setString(2, request.getToken());
	    cs.setString(3, request.getClientId());
	    cs.setString(4, request.getClientSessionId());
	    cs.setString(5, request.getClientReturnUrl());
	    cs.setString(6, request.getSecret());
	    cs.setString(7, request.getSecretSalt());
	    cs.setTimestamp(8, request.getCreationTime());
	    cs.setTimestamp(9, request.getPlannedExpiryTime());

	    cs.executeUpdate();

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(null, cs);
	}

    }

    @Override
    public <T extends Request> List<T> getBySessionId(Class<T> dtoType,
	    String sessionId) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(Request.class, "REQ", sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_REQUESTS REQ");
	    sBuilder.append(" WHERE");
	    // SSN_ID is written only by addSessionIdAndVerificationCode, so a request added but not
	    // yet linked to a session is not returned.
	    sBuilder.append(" REQ.SSN_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, sessionId);
	    rs = ps.executeQuery();

	    return entityManager.fillDTOsList(dtoType, Request.class, "REQ",
		    rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

    @Override
    public void killRequest(Request request) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;

	try {
	    // Records who ended the request, why, any notes and when, in one update keyed by REQ_ID.
	    StringBuilder sBuilder = new StringBuilder("UPDATE SSO_REQUESTS");
	    sBuilder.append(" SET");
	    sBuilder.append(" KIL_USER_NAME = ? ");
	    sBuilder.append(" , KIL_RSN_ID = ? ");
	    sBuilder.append(" , KIL_NOTES = ? ");
	    sBuilder.append(" , ACTUAL_EXPIRY_TIME = ? ");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" REQ_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());

	    ps.setString(1, request.getKillUserName());
	    setInt(ps, 2, request.getKillReasonId());
	    ps.setString(3, request.getKillNotes());
	    ps.setTimestamp(4, request.getActualExpiryTime());
	    ps.setString(5, request.getId());

	    // The affected-row count is not checked, so an unknown request id changes nothing and
	    // raises no error; the same holds for the other updates in this class.
	    ps.executeUpdate();

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(null, ps);
	}

    }

    @Override
    public void setActualExpiryTime(String requestId, Timestamp time)
	    throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;

	try {
	    // Sets only the expiry time and leaves the kill columns as they are, unlike killRequest.
	    StringBuilder sBuilder = new StringBuilder("UPDATE SSO_REQUESTS");
	    sBuilder.append(" SET");
	    sBuilder.append(" ACTUAL_EXPIRY_TIME = ? ");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" REQ_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());

	    ps.setTimestamp(1, time);
	    ps.setString(2, requestId);

	    ps.executeUpdate();

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(null, ps);
	}

    }

    @Override
    public void addSessionIdAndVerificationCode(String requestId,
	    String sessionId, String verificationCode) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;

	try {
	    // Links the request to a session and stores its verification code; getBySessionId depends
	    // on this SSN_ID value.
	    StringBuilder sBuilder = new StringBuilder("UPDATE SSO_REQUESTS");
	    sBuilder.append(" SET");
	    sBuilder.append(" SSN_ID = ? ");
	    sBuilder.append(" , VERIFICATION_CODE = ? ");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" REQ_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());

	    ps.setString(1, sessionId);
	    ps.setString(2, verificationCode);
	    ps.setString(3, requestId);

	    ps.executeUpdate();

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(null, ps);
	}

    }

    @Override
    public void updateAccessInfo(String requestId,
	    ISSOAccessInfoDTO accessInfo) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;

	try {
	    // After this update, getByKey with any key type other than REQ_ID or REQ_TKN can find the
	    // request by the stored access token.
	    StringBuilder sBuilder = new StringBuilder("UPDATE SSO_REQUESTS");
	    sBuilder.append(" SET");
	    sBuilder.append(" ACCESS_TKN = ? ");
	    sBuilder.append(" , REFRESH_TKN = ? ");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" REQ_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());

	    ps.setString(1, accessInfo.getAccessToken());
	    ps.setString(2, accessInfo.getRefreshToken());
	    ps.setString(3, requestId);

	    ps.executeUpdate();

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(null, ps);
	}

    }

    @Override
    public String getClientDesc(String requestId) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    // Reads the description of the client that opened the request, by joining on CLNT_ID.
	    sBuilder.append(" CLNT.CLNT_DESC");
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_REQUESTS REQ");
	    sBuilder.append(" , SSO_CLIENTS CLNT");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" REQ.REQ_ID = ?");
	    sBuilder.append(" AND REQ.CLNT_ID = CLNT.CLNT_ID");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, requestId);
	    rs = ps.executeQuery();

	    // null covers both a missing request and a request whose CLNT_ID has no row in
	    // SSO_CLIENTS, since the join drops it.
	    if (!rs.next()) {
		return null;
	    }

	    return rs.getString(1);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

}
