/*
 * Stores and reads the attributes attached to an SSO request in SSO_REQUEST_ATTRS, where a row is
 * identified by request id plus attribute name. Each method gets a connection from the inherited
 * getConnection, builds its SQL in a StringBuilder, binds every value as a parameter, and passes
 * its statement and result set to cleanDbResources in a finally block. Reads use the inherited
 * entityManager both to write the select list and to map rows into the caller's DTO class under
 * the alias REQ_ATTR. The filtered reads narrow the attributes either by scope and calling method,
 * or by client type. Any SQLException leaves as the exception built by getWrappedException.
 */
package com.ellavel.sso.server.dao.mysql;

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

public class RequestAttrDAOImpl extends DAODbObject implements IRequestAttrDAO {

    @Override
    public void add(RequestAttr requestAttr) throws DAOException {

	// Only the statement is handed to cleanDbResources below, so this method does not release the
	// connection.
	Connection connection = getConnection();

	CallableStatement cs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("INSERT INTO");
	    sBuilder.append(" SSO_REQUEST_ATTRS");
	    sBuilder.append(" (REQ_ID, ATTR_NAME, ATTR_VALUE)");
	    sBuilder.append(" VALUES");
	    sBuilder.append(" (?,?,?)");

	    // prepareCall is used, but the text is a plain parameterized INSERT with no
	    // stored-procedure call.
	    cs = connection.prepareCall(sBuilder.toString());

	    cs.setString(1, requestAttr.getRequestId());
	    cs.setString(2, requestAttr.getAttrName());
	    cs.setString(3, requestAttr.getAttrValue());

	    cs.executeUpdate();

	} catch (SQLException e) {
	    // getWrappedException turns the SQLException into what callers see; the method itself
	    // declares only DAOException.
	    throw (getWrappedException(e));

	} finally {
	    // null fills the result-set slot because an insert produces no result set.
	    cleanDbResources(null, cs);
	}

    }

    @Override
    public <T extends RequestAttr> RequestAttr getByPK(Class<T> dtoType,
	    RequestAttrPK requestAttrPK) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    // The select list is written for alias REQ_ATTR, and fillDTO reads the row through the
	    // same alias, so the alias in the FROM clause must stay identical.
	    entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR",
		    sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" REQ_ATTR.REQ_ID = ?");
	    sBuilder.append(" AND REQ_ATTR.ATTR_NAME = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, requestAttrPK.getRequestId());
	    ps.setString(2, requestAttrPK.getAttrName());
	    rs = ps.executeQuery();

	    // No row for the request id and name pair gives null; otherwise only the first row is
	    // mapped.
	    if (!rs.next()) {
		return null;
	    }

	    return entityManager.fillDTO(dtoType, RequestAttr.class,
		    "REQ_ATTR", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

    @Override
    public <T extends RequestAttr> List<T> getByRequestId(Class<T> dtoType,
	    String requestId) throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR",
		    sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" REQ_ATTR.REQ_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, requestId);
	    rs = ps.executeQuery();

	    // Unlike getByPK, every row returned for the request id is mapped into the list of
	    // dtoType.
	    return entityManager.fillDTOsList(dtoType, RequestAttr.class,
		    "REQ_ATTR", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

    @Override
    public <T extends RequestAttr> List<T> getByScopeAndMethod(
	    Class<T> dtoType, String requestId, int scopeId)
	    throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR",
		    sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
	    sBuilder.append(" ,SSO_ATTRIBUTES ATTR");
	    sBuilder.append(" ,SSO_ATTR_METHODS ATTR_MTD");
	    sBuilder.append(" WHERE");
	    // The three-table join keeps an attribute only if its name has a scope row and a method
	    // row. Example: a request with attributes A and B, where only A is in scope 3 and linked
	    // to calling method 5, yields just A.
	    sBuilder.append(" REQ_ATTR.REQ_ID = ?");
	    sBuilder
		    .append(" AND REQ_ATTR.ATTR_NAME = ATTR.ATTR_NAME");
	    sBuilder.append(" AND ATTR.ATTR_SCP_ID =?");
	    sBuilder
		    .append(" AND ATTR.ATTR_NAME = ATTR_MTD.ATTR_NAME");
	    sBuilder.append(" AND ATTR_MTD.MTD_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, requestId);
	    ps.setInt(2, scopeId);
	    // The method id is not a parameter; it comes from SSOCoreContext.get() at call time, so
	    // that context must be set before this query runs.
	    ps.setInt(3, SSOCoreContext.get().getCallingMethodId());
	    rs = ps.executeQuery();

	    return entityManager.fillDTOsList(dtoType, RequestAttr.class,
		    "REQ_ATTR", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

    @Override
    public <T extends RequestAttr> List<T> getClientTypeAttrs(
	    Class<T> dtoType, String requestId, String sessionTypeId)
	    throws DAOException {

	Connection connection = getConnection();

	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");

	    entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR",
		    sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
	    sBuilder.append(" ,SSO_CLNT_TYP_ATTRS CLNT_TYP_ATTR");
	    sBuilder.append(" WHERE");
	    sBuilder.append(" REQ_ATTR.REQ_ID = ?");
	    sBuilder
		    .append(" AND REQ_ATTR.ATTR_NAME = CLNT_TYP_ATTR.ATTR_NAME");
	    // sessionTypeId is bound to CLNT_TYP_ID, so an attribute comes back only if its name is
	    // listed for that client type.
	    sBuilder.append(" AND CLNT_TYP_ATTR.CLNT_TYP_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, requestId);
	    ps.setString(2, sessionTypeId);
	    rs = ps.executeQuery();

	    return entityManager.fillDTOsList(dtoType, RequestAttr.class,
		    "REQ_ATTR", rs);

	} catch (SQLException e) {
	    throw (getWrappedException(e));

	} finally {
	    cleanDbResources(rs, ps);
	}

    }

}
