/*
 * Reads and writes request attribute rows in SSO_REQUEST_ATTRS, where a request id plus an
 * attribute name identifies one row. Rows are inserted one at a time and read back singly by that
 * pair, or as lists for a request that can be narrowed through joins to attribute scope and
 * calling method, or to client type. Every method takes its connection from the inherited
 * getConnection, binds all values as statement parameters, rewraps any SQLException through
 * getWrappedException, and releases its statement and result set in finally.
 */
package com.ellavel.sso.server.dao.mssql;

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

		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			// insert the data
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			// The column order here fixes placeholder positions 1 to 3 below. The request id and
			// attribute name are the same pair that getByPK filters on.
			sBuilder.append(" SSO_REQUEST_ATTRS");
			sBuilder.append(" (REQ_ID, ATTR_NAME, ATTR_VALUE)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setString(1, requestAttr.getRequestId());
			cs.setString(2, requestAttr.getAttrName());
			cs.setString(3, requestAttr.getAttrValue());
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
	 * Returns null when no row matches the pair; otherwise only the current row is mapped into an
	 * instance of dtoType.
	 */
	@Override
	public <T extends RequestAttr> RequestAttr getByPK(final Class<T> dtoType, RequestAttrPK requestAttrPK) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// The alias "REQ_ATTR" is passed to appendEntitySelect, the FROM clause and fillDTO;
			// keep all three identical so the mapped columns line up.
			entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" REQ_ATTR.REQ_ID = ?");
			sBuilder.append(" AND REQ_ATTR.ATTR_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, requestAttrPK.getRequestId());
			ps.setString(2, requestAttrPK.getAttrName());
			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return entityManager.fillDTO(dtoType, RequestAttr.class, "REQ_ATTR", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public <T extends RequestAttr> List<T> getByRequestId(final Class<T> dtoType, String requestId) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" REQ_ATTR.REQ_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, requestId);
			rs = ps.executeQuery();
			// Every row for the request is mapped into dtoType instances; what an empty result
			// yields is up to fillDTOsList.
			return entityManager.fillDTOsList(dtoType, RequestAttr.class, "REQ_ATTR", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Inner joins keep only attributes whose SSO_ATTRIBUTES row has the given scope and that have
	 * an SSO_ATTR_METHODS row for the calling method. An attribute missing from either table is
	 * dropped.
	 */
	@Override
	public <T extends RequestAttr> List<T> getByScopeAndMethod(final Class<T> dtoType, String requestId, int scopeId)
			throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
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

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, requestId);
			ps.setInt(2, scopeId);
			// The method id comes from SSOCoreContext at query time, not from an argument, so the
			// result depends on that context being populated for the current call.
			ps.setInt(3, SSOCoreContext.get().getCallingMethodId());
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, RequestAttr.class, "REQ_ATTR", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}

	}

	/**
	 * The sessionTypeId argument is matched against CLNT_TYP_ID, so only request attributes listed
	 * in SSO_CLNT_TYP_ATTRS for that client type are returned.
	 */
	@Override
	public <T extends RequestAttr> List<T> getClientTypeAttrs(final Class<T> dtoType, String requestId, String sessionTypeId)
			throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(RequestAttr.class, "REQ_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_REQUEST_ATTRS REQ_ATTR");
			sBuilder.append(" ,SSO_CLNT_TYP_ATTRS CLNT_TYP_ATTR");
			sBuilder.append(" WHERE");
			sBuilder.append(" REQ_ATTR.REQ_ID = ?");
			sBuilder.append(" AND REQ_ATTR.ATTR_NAME = CLNT_TYP_ATTR.ATTR_NAME");
			sBuilder.append(" AND CLNT_TYP_ATTR.CLNT_TYP_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, requestId);
			ps.setString(2, sessionTypeId);
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, RequestAttr.class, "REQ_ATTR", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
