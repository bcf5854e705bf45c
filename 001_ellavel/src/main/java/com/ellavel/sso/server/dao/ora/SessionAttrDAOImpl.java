/*
 * Keeps attribute rows for an SSO session in SSO_SESSION_ATTRS, keyed by session id plus attribute
 * name, through parameterised JDBC statements. add inserts a row and treats an
 * integrity-constraint violation as an attribute already present, while update rewrites the value
 * and creation time of an existing row. The read methods select columns through entityManager
 * under the SSN_ATTR alias and filter by session alone, by scope and the calling method from
 * SSOCoreContext, or by the shared and not-ignored flags in SSO_ATTRIBUTES. Other SQL errors are
 * wrapped into DAOException and statements are released in finally.
 */
package com.ellavel.sso.server.dao.ora;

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
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.List;

public class SessionAttrDAOImpl extends DAODbObject implements ISessionAttrDAO
{
	/**
	 * Inserts the attribute with its creation time; a second add for an existing row does not
	 * replace the stored value, so callers that need the new value must use update.
	 */
	@Override
	public void add (SessionAttr sessionAttr ) throws DAOException
	{
		Connection connection = this.getConnection();
		CallableStatement cs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("INSERT INTO") ;
			sBuilder.append(" SSO_SESSION_ATTRS") ;
			sBuilder.append(" (SSN_ID, ATTR_NAME, ATTR_VALUE, CREATION_TIME)") ;
			sBuilder.append(" VALUES") ;
			sBuilder.append(" (?,?,?,?)") ;

			cs = connection.prepareCall(sBuilder.toString()) ;

			cs.setString(1 , sessionAttr.getSessionId()) ;
			cs.setString(2 , sessionAttr.getAttrName()) ;
			cs.setString(3 , sessionAttr.getAttrValue()) ;
			cs.setTimestamp(4 , sessionAttr.getCreationTime()) ;

			cs.executeUpdate() ;
		}
		catch (SQLException e)
		{
			// A constraint violation is printed to standard output and the method returns
			// normally, so the caller cannot tell the row was not inserted; any other SQLException
			// is wrapped and thrown.
			if (e instanceof SQLIntegrityConstraintViolationException)
			{
				System.out.println("this att was already added in table 'SSO_SESSION_ATTRS' [" + sessionAttr.getSessionId() + "-" + sessionAttr.getAttrName() + "-" + sessionAttr.getAttrValue() + "]");
				
				return;
			}
			
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(null, cs) ;
		}
	}

	/**
	 * Overwrites ATTR_VALUE and CREATION_TIME of the row matching session id and attribute name;
	 * the update count is ignored, so a missing row changes nothing and raises no error.
	 */
	@Override
	public void update (SessionAttr sessionAttr ) throws DAOException
	{
		Connection connection = this.getConnection();
		CallableStatement cs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("UPDATE") ;
			sBuilder.append(" SSO_SESSION_ATTRS") ;
			sBuilder.append(" SET ATTR_VALUE = ?,") ;
			sBuilder.append(" CREATION_TIME = ?") ;
			sBuilder.append(" WHERE SSN_ID = ?") ;
			sBuilder.append(" AND ATTR_NAME = ?") ;

			cs = connection.prepareCall(sBuilder.toString()) ;
			
			// The parameters are set out of textual order but by index: 1 is the value, 2 the
			// time, 3 the session id and 4 the name, matching the placeholder positions in the SQL
			// above.
			cs.setString(4 , sessionAttr.getAttrName()) ;
			cs.setString(1 , sessionAttr.getAttrValue()) ;
			cs.setTimestamp(2 , sessionAttr.getCreationTime()) ;
			cs.setString(3 , sessionAttr.getSessionId()) ;

			cs.executeUpdate() ;
		}
		catch (SQLException e)
		{
			// The stack trace goes to standard error before wrapping, so the failure shows there
			// as well as in the DAOException.
			e.printStackTrace();
			
			throw getWrappedException (e) ;
		}
		finally
		{
			cleanDbResources(null, cs) ;
		}
	}
	
	/**
	 * Returns the single attribute for the session id and name pair, or null when none exists;
	 * only the first row is read.
	 */
	@Override
	public < T extends SessionAttr > SessionAttr getByPK ( Class < T > dtoType , SessionAttrPK sessionAttrPK ) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");

			sBuilder.append(" WHERE");
			sBuilder.append(" SSN_ATTR.SSN_ID = ?");
			sBuilder.append(" AND SSN_ATTR.ATTR_NAME = ?");

			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1, sessionAttrPK.getSessionId());
			ps.setString(2, sessionAttrPK.getAttrName());

			rs = ps.executeQuery();

			if (!rs.next())
				return null;

			return entityManager.fillDTO(dtoType, SessionAttr.class, "SSN_ATTR", rs);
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
	 * Returns every attribute stored for the session, including ignored and non-shared ones, since
	 * no join to SSO_ATTRIBUTES is made.
	 */
	@Override
	public < T extends SessionAttr > List<T> getBySessionId ( Class <T> dtoType, String sessionId ) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR", sBuilder);

			sBuilder.append(" FROM");
			sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");

			sBuilder.append(" WHERE");
			sBuilder.append(" SSN_ATTR.SSN_ID = ?");

			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1, sessionId);
			
			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, SessionAttr.class, "SSN_ATTR", rs);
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
	 * Returns the session's attributes whose SSO_ATTRIBUTES scope equals scopeId and that have a
	 * method row for the calling method. For example, with scopeId 3 and calling method 7, an
	 * attribute in scope 3 linked only to method 8 is left out.
	 */
	@Override
	public < T extends SessionAttr > List<T> getByScopeAndMethod ( Class <T> dtoType, String sessionId, int scopeId) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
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
			
			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1 , sessionId);
			ps.setLong(2 , scopeId);
			// The calling method id comes from SSOCoreContext, so that context must be set before
			// the call; both ids are bound here as longs.
			ps.setLong(3 , SSOCoreContext.get().getCallingMethodId());
			
			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, SessionAttr.class, "SSN_ATTR", rs);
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
	 * Returns the session's attributes that SSO_ATTRIBUTES marks as shared and not ignored; an
	 * attribute with no SSO_ATTRIBUTES row is never returned because the join drops it.
	 */
	@Override
	public < T extends SessionAttr > List<T> getSharedAttrs ( Class <T> dtoType, String sessionId) throws DAOException
	{
		Connection connection = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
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
			
			ps = connection.prepareStatement (sBuilder.toString());

			ps.setString(1 , sessionId);
			// A row matches only when IS_SHARED equals 1 and IS_IGNORED equals 0, both bound as
			// parameters.
			ps.setInt(2 , 1);
			ps.setInt(3 , 0);
			
			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, SessionAttr.class, "SSN_ATTR", rs);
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
