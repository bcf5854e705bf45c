/*
 * Stores and reads the attributes held by an SSO session in SSO_SESSION_ATTRS, where a row is
 * identified by session id plus attribute name. Each method gets a connection from the inherited
 * getConnection, builds parameterized SQL in a StringBuilder, and releases its statement and
 * result set through cleanDbResources in a finally block. Reads map rows into the caller's DTO
 * class through the inherited entityManager under the alias SSN_ATTR. Beyond plain lookups, the
 * reads can narrow attributes by scope and calling method, or to those marked shared and not
 * ignored. Any SQLException leaves as the exception built by getWrappedException.
 */
package com.ellavel.sso.server.dao.mysql;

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

public class SessionAttrDAOImpl extends DAODbObject implements
	ISessionAttrDAO {

    @Override
    public void add(SessionAttr sessionAttr) throws DAOException {

	Connection connection = getConnection();

	CallableStatement cs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("INSERT INTO");
	    sBuilder.append(" SSO_SESSION_ATTRS");
	    // CREATION_TIME is stored with each attribute; update rewrites it along with the value.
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
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(null, cs);
	}

    }

    @Override
    public void update (SessionAttr sessionAttr) throws DAOException {

    	Connection connection = getConnection();

    	CallableStatement cs = null;

    	try {
    	    // Replaces the value and creation time of an existing session id and attribute name
    	    // pair; it does not insert a missing row.
    	    StringBuilder sBuilder = new StringBuilder("UPDATE");
    	    sBuilder.append(" SSO_SESSION_ATTRS");
    	    sBuilder.append(" SET ATTR_VALUE = ?,");
	    sBuilder.append(" CREATION_TIME = ?");
	    sBuilder.append(" WHERE SSN_ID = ?");
	    sBuilder.append(" AND ATTR_NAME = ?");

    	    cs = connection.prepareCall(sBuilder.toString());

    	    // The binds are set out of order but match the placeholders: 1 value, 2 creation time,
    	    // 3 session id, 4 attribute name.
    	    cs.setString(4, sessionAttr.getAttrName());
    	    cs.setString(1, sessionAttr.getAttrValue());
	    cs.setTimestamp(2, sessionAttr.getCreationTime());
    	    cs.setString(3, sessionAttr.getSessionId());

    	    // When no row has this session id and name, zero rows change and no error is raised.
    	    cs.executeUpdate();

    	} catch (SQLException e) {
    		// The stack trace goes to standard error before the wrapped exception is thrown.
    		e.printStackTrace();
    	    throw (getWrappedException(e));

    	} finally {
    	    cleanDbResources(null, cs);
    	}

        }

    @Override
    public <T extends SessionAttr> SessionAttr getByPK(Class<T> dtoType,
	    SessionAttrPK sessionAttrPK) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR",
		    sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" SSN_ATTR.SSN_ID = ?");
	    sBuilder.append(" AND SSN_ATTR.ATTR_NAME = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, sessionAttrPK.getSessionId());
	    ps.setString(2, sessionAttrPK.getAttrName());
	    rs = ps.executeQuery();

	    // No row for the pair gives null; otherwise only the first row is mapped.
	    if (!rs.next()) {
		return null;
	    }

	    return entityManager.fillDTO(dtoType, SessionAttr.class,
		    "SSN_ATTR", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

    @Override
    public <T extends SessionAttr> List<T> getBySessionId(
	    Class<T> dtoType, String sessionId) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR",
		    sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" SSN_ATTR.SSN_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, sessionId);
	    rs = ps.executeQuery();

	    // Every attribute row of the session is mapped, with no scope or sharing filter.
	    return entityManager.fillDTOsList(dtoType, SessionAttr.class,
		    "SSN_ATTR", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

    @Override
    public <T extends SessionAttr> List<T> getByScopeAndMethod(
	    Class<T> dtoType, String sessionId, int scopeId)
	    throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR",
		    sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");
	    sBuilder.append(" ,SSO_ATTRIBUTES ATTR");
	    sBuilder.append(" ,SSO_ATTR_METHODS ATTR_MTD");
	    sBuilder.append(" WHERE");
	    // An attribute is kept only if its name has a row in SSO_ATTRIBUTES with the given scope
	    // and a row in SSO_ATTR_METHODS for the calling method.
	    sBuilder.append(" SSN_ATTR.SSN_ID = ?");
	    sBuilder
		    .append(" AND SSN_ATTR.ATTR_NAME = ATTR.ATTR_NAME");
	    sBuilder.append(" AND ATTR.ATTR_SCP_ID = ?");
	    sBuilder
		    .append(" AND ATTR.ATTR_NAME = ATTR_MTD.ATTR_NAME");
	    sBuilder.append(" AND ATTR_MTD.MTD_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, sessionId);
	    // The int scope id and method id are widened to long for binding here, while the
	    // request-attribute version binds them as int.
	    ps.setLong(2, scopeId);
	    // The method id comes from SSOCoreContext.get() at call time, not from a parameter, so
	    // that context must already be set.
	    ps.setLong(3, SSOCoreContext.get().getCallingMethodId());
	    rs = ps.executeQuery();

	    return entityManager.fillDTOsList(dtoType, SessionAttr.class,
		    "SSN_ATTR", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

    @Override
    public <T extends SessionAttr> List<T> getSharedAttrs(
	    Class<T> dtoType, String sessionId) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(SessionAttr.class, "SSN_ATTR",
		    sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_SESSION_ATTRS SSN_ATTR");
	    sBuilder.append(" , SSO_ATTRIBUTES ATTR");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" SSN_ATTR.SSN_ID = ?");
	    sBuilder.append(" AND SSN_ATTR.ATTR_NAME = ATTR.ATTR_NAME");
	    // Both flags are bound below as parameters rather than written into the SQL text.
	    sBuilder.append(" AND ATTR.IS_SHARED = ?");
	    sBuilder.append(" AND ATTR.IS_IGNORED = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, sessionId);
	    // Binding 1 and 0 keeps attributes with IS_SHARED 1 and IS_IGNORED 0. Example: a shared
	    // attribute with IS_IGNORED 1 is dropped, and an unshared one is dropped whatever its
	    // ignore flag.
	    ps.setInt(2, 1);
	    ps.setInt(3, 0);
	    rs = ps.executeQuery();

	    return entityManager.fillDTOsList(dtoType, SessionAttr.class,
		    "SSN_ATTR", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

}
