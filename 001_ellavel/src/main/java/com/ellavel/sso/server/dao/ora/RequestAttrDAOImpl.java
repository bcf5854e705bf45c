/*
 * Stores and reads per-request attribute rows in SSO_REQUEST_ATTRS through JDBC, building each SQL
 * statement in a StringBuilder and binding every value as a parameter. Each method takes its
 * connection from the inherited getConnection, turns any SQLException into a DAOException via
 * getWrappedException, and releases its statement and result set with cleanDbResources in a
 * finally block. Reads select columns through entityManager.appendEntitySelect under the REQ_ATTR
 * alias and map rows back with fillDTO or fillDTOsList using that same alias. Rows are keyed by
 * request id plus attribute name, and the list queries narrow a request's attributes by scope and
 * calling method or by client type.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.SSOCoreContext;
import com.ellavel.sso.server.dao.IRequestAttrDAO;
import com.ellavel.sso.server.entity.RequestAttr;
import com.ellavel.sso.server.entity.RequestAttrPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class RequestAttrDAOImpl extends DAODbObject implements IRequestAttrDAO
{
	/**
	 * Inserts one row from the attribute's request id, name and value; nothing checks for an
	 * existing row first, so whatever the database reports on a conflict is rethrown as a
	 * DAOException.
	 */
	@Override
	public void add (RequestAttr requestAttr) throws DAOException
	{
		Connection connection = this.getConnection();
		CallableStatement cs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("INSERT INTO") ;
			sBuilder.append(" SSO_REQUEST_ATTRS") ;
			sBuilder.append(" (REQ_ID, ATTR_NAME, ATTR_VALUE)") ;
			sBuilder.append(" VALUES") ;
			sBuilder.append(" (?,?,?)") ;

			cs = connection.prepareCall(sBuilder.toString()) ;

			cs.setString(1 , requestAttr.getRequestId()) ;
			cs.setString(2 , requestAttr.getAttrName()) ;
			cs.setString(3 , requestAttr.getAttrValue()) ;

			cs.executeUpdate() ;
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			// An insert opens no result set, so only the statement is handed to cleanup.
			cleanDbResources(null, cs) ;
		}
	}

	/**
	 * Looks up one attribute by request id and attribute name and returns null when no row
	 * matches; otherwise only the first row is read. The row is built as dtoType, so callers may
	 * pass a subclass of RequestAttr.
	 */
	@Override
	public < T extends RequestAttr > RequestAttr getByPK ( Class < T > dtoType , RequestAttrPK requestAttrPK ) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");

			sBuilder.append(" WHERE");
			sBuilder.append(" REQ_ATTR.REQ_ID = ?");
			sBuilder.append(" AND REQ_ATTR.ATTR_NAME = ?");

			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1, requestAttrPK.getRequestId());
			ps.setString(2, requestAttrPK.getAttrName());

			rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// The alias must match the one given to appendEntitySelect so the selected columns map
			// back onto the DTO.
			return entityManager.fillDTO(dtoType, RequestAttr.class, "REQ_ATTR", rs);
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources (rs, ps) ;
		}
	}

	/**
	 * Returns every attribute row stored for the request; there is no ORDER BY, so the list
	 * follows the database's row order.
	 */
	@Override
	public < T extends RequestAttr > List<T> getByRequestId ( Class <T> dtoType, String requestId ) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");

			sBuilder.append(" WHERE");
			sBuilder.append(" REQ_ATTR.REQ_ID = ?");

			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1, requestId);

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, RequestAttr.class, "REQ_ATTR", rs);
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources (rs, ps) ;
		}
	}

	/**
	 * Returns the request's attributes whose SSO_ATTRIBUTES scope equals scopeId and that have an
	 * SSO_ATTR_METHODS row for the calling method. For example, if request R has attributes A and
	 * B and only A has scope 2 and a method row for method 5, a call with scopeId 2 while the
	 * context reports method 5 returns just A.
	 */
	@Override
	public < T extends RequestAttr > List<T> getByScopeAndMethod ( Class < T > dtoType , String requestId , int scopeId ) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
			sBuilder.append(" ,SSO_ATTRIBUTES ATTR");
			sBuilder.append(" ,SSO_ATTR_METHODS ATTR_MTD");

			sBuilder.append(" WHERE");
			sBuilder.append(" REQ_ATTR.REQ_ID = ?");
			sBuilder.append(" AND REQ_ATTR.ATTR_NAME = ATTR.ATTR_NAME");
			sBuilder.append(" AND ATTR.ATTR_SCP_ID =?");
			sBuilder.append(" AND ATTR.ATTR_NAME = ATTR_MTD.ATTR_NAME");
			sBuilder.append(" AND ATTR_MTD.MTD_ID = ?");
			
			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString (1 , requestId);
			ps.setInt (2 , scopeId);
			// The method id is not a parameter; it is read from SSOCoreContext at call time, so
			// that context must be populated before this query runs.
			ps.setInt (3 , SSOCoreContext.get().getCallingMethodId());

			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, RequestAttr.class, "REQ_ATTR", rs);
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources (rs, ps) ;
		}
	}

	/**
	 * Returns the request's attributes listed in SSO_CLNT_TYP_ATTRS for one client type; the
	 * argument sessionTypeId is what gets bound to CLNT_TYP_ID.
	 */
	@Override
	public < T extends RequestAttr > List<T> getClientTypeAttrs ( Class < T > dtoType , String requestId , String sessionTypeId ) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
			sBuilder.append(" ,SSO_CLNT_TYP_ATTRS CLNT_TYP_ATTR");

			sBuilder.append(" WHERE");
			sBuilder.append(" REQ_ATTR.REQ_ID = ?");
			sBuilder.append(" AND REQ_ATTR.ATTR_NAME = CLNT_TYP_ATTR.ATTR_NAME");
			sBuilder.append(" AND CLNT_TYP_ATTR.CLNT_TYP_ID = ?");
			
			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString (1 , requestId);
			ps.setString (2 , sessionTypeId);

			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, RequestAttr.class, "REQ_ATTR", rs);
		}
		catch (SQLException e)
		{
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources (rs, ps) ;
		}
	}

}
