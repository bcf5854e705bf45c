/*
 * Persists and updates single sign-on request rows in SSO_REQUESTS over JDBC, with one
 * parameterised statement per method. A row is inserted by add with its token, client, secret and
 * timing fields, then filled in by later updates: addSessionIdAndVerificationCode links it to a
 * session, updateAccessInfo stores access and refresh tokens, and killRequest or
 * setActualExpiryTime record when it ended. Lookups by access token or session id therefore find a
 * row only after the matching update has run. Every method wraps SQLException via
 * getWrappedException and frees its statement and result set in finally.
 */
package com.ellavel.sso.server.dao.ora;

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

public class RequestDAOImpl extends DAODbObject implements IRequestDAO
{
	/**
	 * Finds one request by the column that keyType selects and returns null when nothing matches;
	 * only the first matching row is read.
	 */
	@Override
	public < T extends Request > Request getByKey (Class < T > dtoType, RequestKeyType keyType, String requestKey) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Request.class, "REQ", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUESTS REQ");

			sBuilder.append(" WHERE");
			// Only REQ_ID and REQ_TKN are tested explicitly; every other keyType, including null,
			// falls through to ACCESS_TKN. For example, keyType REQ_TKN with key "abc" gives WHERE
			// REQ.REQ_TKN = ? bound to "abc".
			if (keyType == RequestKeyType.REQ_ID)
				sBuilder.append(" REQ.REQ_ID = ?");
			else if (keyType == RequestKeyType.REQ_TKN)
				sBuilder.append(" REQ.REQ_TKN = ?");
			else
				sBuilder.append(" REQ.ACCESS_TKN = ?");

			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1, requestKey);

			rs = ps.executeQuery();

			if (!rs.next())
				return null;

			return entityManager.fillDTO(dtoType, Request.class, "REQ", rs);
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(rs, ps) ;
		}
	}

	/**
	 * Inserts the initial row; SSN_ID, VERIFICATION_CODE, ACCESS_TKN, REFRESH_TKN,
	 * ACTUAL_EXPIRY_TIME and the kill columns are absent from the column list and are left to the
	 * update methods below.
	 */
	@Override
	public void add (Request request) throws DAOException
	{
		Connection connection = this.getConnection();
		CallableStatement cs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("INSERT INTO") ;
			sBuilder.append(" SSO_REQUESTS") ;
			// The nine column names and nine placeholders must stay in the same order as the
			// setter indexes 1 to 9 below.
			sBuilder.append(" (REQ_ID, REQ_TKN, CLNT_ID, CLNT_SSN_ID, CLNT_RET_URL, SECRET, SECRET_SALT, CREATION_TIME, PLANNED_EXPIRY_TIME)") ;
			sBuilder.append(" VALUES") ;
			sBuilder.append(" ( ?,?,?,?,?,?,?,?,?)") ;

			cs = connection.prepareCall(sBuilder.toString()) ;

			cs.setString(1, request.getId()) ;
			cs.setString(2, request.getToken()) ;			
			cs.setString(3, request.getClientId()) ;
			cs.setString(4, request.getClientSessionId()) ;
			cs.setString(5, request.getClientReturnUrl()) ;
			cs.setString(6, request.getSecret()) ;
			cs.setString(7, request.getSecretSalt()) ;
			cs.setTimestamp(8, request.getCreationTime());
			cs.setTimestamp(9, request.getPlannedExpiryTime());

			cs.executeUpdate() ;
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(null, cs) ;
		}
	}

	/**
	 * Lists the requests attached to a session through SSN_ID, which in this class only
	 * addSessionIdAndVerificationCode writes; a request that never went through that call is not
	 * returned.
	 */
	@Override
	public < T extends Request > List<T> getBySessionId (Class < T > dtoType, String sessionId) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Request.class, "REQ", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUESTS REQ");

			sBuilder.append(" WHERE");
			sBuilder.append(" REQ.SSN_ID = ?");

			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1, sessionId);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, Request.class, "REQ", rs);
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(rs, ps) ;
		}
	}

	/**
	 * Records who ended the request, the reason id, notes and the actual expiry time in one update
	 * keyed by request id. The update count is ignored, so an unknown id changes no rows and
	 * raises no error.
	 */
	@Override
	public void killRequest(Request request) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_REQUESTS") ;
			
			sBuilder.append(" SET") ;
			sBuilder.append(" KIL_USER_NAME = ? ") ;
			sBuilder.append(" , KIL_RSN_ID = ? ") ;
			sBuilder.append(" , KIL_NOTES = ? ") ;
			sBuilder.append(" , ACTUAL_EXPIRY_TIME = ? ") ;

			sBuilder.append(" WHERE") ;
			sBuilder.append(" REQ_ID = ?") ;
			
			ps =connection.prepareStatement(sBuilder.toString()) ;
			
			ps.setString(1 , request.getKillUserName());
			// The reason id goes through the inherited setInt helper rather than calling ps.setInt
			// directly.
			setInt(ps , 2, request.getKillReasonId());
			ps.setString(3 , request.getKillNotes());
			ps.setTimestamp(4, request.getActualExpiryTime());
			ps.setString(5 , request.getId());

			ps.executeUpdate() ;
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(null, ps) ;
		}
	}

	/**
	 * Sets only ACTUAL_EXPIRY_TIME for the given request, leaving the kill columns untouched.
	 */
	@Override
	public void setActualExpiryTime(String requestId, Timestamp time) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_REQUESTS") ;
			
			sBuilder.append(" SET") ;
			sBuilder.append(" ACTUAL_EXPIRY_TIME = ? ") ;

			sBuilder.append(" WHERE") ;
			sBuilder.append(" REQ_ID = ?") ;
			
			ps =connection.prepareStatement(sBuilder.toString()) ;
			
			ps.setTimestamp(1, time);
			ps.setString(2 , requestId);

			ps.executeUpdate() ;
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(null, ps) ;
		}
	}

	/**
	 * Attaches the request to a session and stores its verification code in one statement, which
	 * is what lets getBySessionId find the request afterwards.
	 */
	@Override
	public void addSessionIdAndVerificationCode(String requestId, String sessionId, String verificationCode) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_REQUESTS") ;
			
			sBuilder.append(" SET") ;
			sBuilder.append(" SSN_ID = ? ") ;
			sBuilder.append(" , VERIFICATION_CODE = ? ") ;

			sBuilder.append(" WHERE") ;
			sBuilder.append(" REQ_ID = ?") ;
			
			ps =connection.prepareStatement(sBuilder.toString()) ;
			
			ps.setString(1 , sessionId);
			ps.setString(2 , verificationCode);
			ps.setString(3 , requestId);

			ps.executeUpdate() ;
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(null, ps) ;
		}
	}
	
	/**
	 * Stores the access and refresh tokens from accessInfo on the request, which is what makes a
	 * getByKey lookup by access token able to match it.
	 */
	@Override
	public void updateAccessInfo(String requestId, ISSOAccessInfoDTO accessInfo) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_REQUESTS") ;
			
			sBuilder.append(" SET") ;
			sBuilder.append(" ACCESS_TKN = ? ") ;
			sBuilder.append(" , REFRESH_TKN = ? ") ;

			sBuilder.append(" WHERE") ;
			sBuilder.append(" REQ_ID = ?") ;
			
			ps =connection.prepareStatement(sBuilder.toString()) ;
			
			ps.setString(1 , accessInfo.getAccessToken());
			ps.setString(2 , accessInfo.getRefreshToken());
			ps.setString(3 , requestId);

			ps.executeUpdate() ;
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(null, ps) ;
		}
	}

	/**
	 * Returns the description of the request's client by joining SSO_CLIENTS on CLNT_ID; the
	 * result is null when the request id is unknown or its client row is missing.
	 */
	@Override
	public String getClientDesc(String requestId) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			sBuilder.append(" CLNT.CLNT_DESC");
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUESTS REQ");
			sBuilder.append(" , SSO_CLIENTS CLNT");
			sBuilder.append(" WHERE");
			sBuilder.append(" REQ.REQ_ID = ?");
			sBuilder.append(" AND REQ.CLNT_ID = CLNT.CLNT_ID");

			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1, requestId);

			rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// CLNT_DESC is the only selected column, so it sits at index 1.
			return rs.getString(1);
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(rs, ps) ;
		}
	}
}
