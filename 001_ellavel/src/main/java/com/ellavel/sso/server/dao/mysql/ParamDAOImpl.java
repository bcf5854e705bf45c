/*
 * Reads configuration entries from SSO_PARAMS. It either returns all rows mapped through
 * entityManager into the requested type, or looks up a single value by name. Both methods wrap
 * SQLException into DAOException and pass their statement and result set to cleanDbResources in
 * finally.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IParamDAO;
import com.ellavel.sso.server.entity.Param;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ParamDAOImpl extends DAODbObject implements IParamDAO {

	@Override
	public <T extends Param> List<T> getAll(Class<T> dtoType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Param.class, "PRM", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_PARAMS PRM");

			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();

			// With no WHERE or ORDER BY, every param row is returned, in database order.
			return entityManager.fillDTOsList(dtoType, Param.class, "PRM", rs);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	@Override
	public String getParamValue(String paramName) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			sBuilder.append(" PRM.PRM_VALUE");
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_PARAMS PRM");
			sBuilder.append(" WHERE");
			sBuilder.append(" PRM.PRM_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, paramName);
			rs = ps.executeQuery();

			// An unknown name returns null, and a stored null PRM_VALUE also comes back as null
			// from getString. If several rows share the name, only the first returned is used.
			if (!rs.next())
				return null;
			
			return rs.getString(1);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
