/*
 * Persists and queries SSO_REQUESTS rows through a life cycle spread over several calls, keyed by
 * REQ_ID. add inserts the core fields, including creation time and planned expiry. Later updates
 * fill in the session id with a verification code, the access and refresh tokens, and finally the
 * actual expiry time, either alone or with kill details. Lookups go by request id, request token,
 * access token or session id, plus a join to SSO_CLIENTS for the client description. SQLExceptions
 * are rewrapped through getWrappedException, and statements are released in finally.
 */
package com.ellavel.sso.server.dao.mssql;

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

	/**
	 * Returns null when no row matches; otherwise the first matching row is mapped into dtoType.
	 */
	@Override
	public <T extends Request> Request getByKey(final Class<T> dtoType, RequestKeyType keyType, String requestKey) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Request.class, "REQ", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUESTS REQ");
			sBuilder.append(" WHERE");

			// Only the WHERE column changes with the key type. For example, REQ_TKN with key "abc"
			// gives REQ.REQ_TKN = ? bound to "abc". Any other value, including null, falls through
			// to ACCESS_TKN.
			if (keyType == RequestKeyType.REQ_ID)
				sBuilder.append(" REQ.REQ_ID = ?");
			else if (keyType == RequestKeyType.REQ_TKN)
				sBuilder.append(" REQ.REQ_TKN = ?");
			else
				sBuilder.append(" REQ.ACCESS_TKN = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, requestKey);
			rs = ps.executeQuery();
			if (!rs.next())
				return null;

			return entityManager.fillDTO(dtoType, Request.class, "REQ", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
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
			sBuilder.append(" (REQ_ID, REQ_TKN, CLNT_ID, CLNT_SSN_ID, CLNT_RET_URL, SECRET, SECRET_SALT, CREATION_TIME, PLANNED_EXPIRY_TIME)");
			sBuilder.append(" VALUES");
			sBuilder.append(" ( ?,?,?,?,?,?,?,?,?)");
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
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Within this class, SSN_ID is written only by addSessionIdAndVerificationCode, so a request
	 * appears in this list only after that call.
	 */
	@Override
	public <T extends Request> List<T> getBySessionId(final Class<T> dtoType, String sessionId) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Request.class, "REQ", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUESTS REQ");
			sBuilder.append(" WHERE");
			sBuilder.append(" REQ.SSN_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, sessionId);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, Request.class, "REQ", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Writes the kill user, reason, notes and ACTUAL_EXPIRY_TIME in one statement.
	 * ACTUAL_EXPIRY_TIME is also written by setActualExpiryTime, so whichever update runs last
	 * leaves its value.
	 */
	@Override
	public void killRequest(Request request) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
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
			// The reason id goes through the inherited setInt helper rather than
			// PreparedStatement.setInt.
			setInt(ps, 2, request.getKillReasonId());
			ps.setString(3, request.getKillNotes());
			ps.setTimestamp(4, request.getActualExpiryTime());
			ps.setString(5, request.getId());

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}

	}

	/**
	 * Overwrites only ACTUAL_EXPIRY_TIME. The planned expiry set by add is left as it was.
	 */
	@Override
	public void setActualExpiryTime(final String requestId, Timestamp time) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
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
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Links the request to a session and stores its verification code in the same update, so both
	 * values are always written together.
	 */
	@Override
	public void addSessionIdAndVerificationCode(String requestId, String sessionId, String verificationCode) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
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
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Both tokens are overwritten from accessInfo. After this, getByKey with any key type other
	 * than REQ_ID or REQ_TKN can find the request by its access token.
	 */
	@Override
	public void updateAccessInfo(String requestId, ISSOAccessInfoDTO accessInfo) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {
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
			// The affected row count is discarded, so an unknown request id updates nothing and
			// the method returns normally.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}

	}

	/**
	 * The inner join on CLNT_ID means null is returned both when the request is missing and when
	 * its client id matches no SSO_CLIENTS row.
	 */
	@Override
	public String getClientDesc(String requestId) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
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
			if (!rs.next())
				return null;

			// Column 1 is the single selected CLNT_DESC, so a stored null description also comes
			// back as null.
			return rs.getString(1);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
