/*
 * Reads client types from SSO_CLNT_TYPES under the alias CLNT_TYP, either one by CLNT_TYP_ID or
 * the whole table, and maps each row into the caller's DTO subtype through entityManager. SQL
 * errors are wrapped by getWrappedException, and the result set and statement go to
 * cleanDbResources in finally.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IClientTypeDAO;
import com.ellavel.sso.server.entity.ClientType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * DAO implementation for (client type) entity
 */
public class ClientTypeDAOImpl extends DAODbObject implements IClientTypeDAO {

	/**
	 * Looks up by CLNT_TYP_ID and returns null when no row exists; a second matching row would
	 * never be read.
	 */
	@Override
	public <T extends ClientType> ClientType getByPK(Class<T> dtoType, String typeId) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(ClientType.class, "CLNT_TYP", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_CLNT_TYPES CLNT_TYP");
			sBuilder.append(" WHERE");
			sBuilder.append(" CLNT_TYP.CLNT_TYP_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, typeId);

			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return entityManager.fillDTO(dtoType, ClientType.class, "CLNT_TYP", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * With no filter, every client type row is mapped into dtoType; an empty table yields whatever
	 * fillDTOsList builds from no rows.
	 */
	@Override
	public <T extends ClientType> List<T> getAll(Class<T> dtoType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(ClientType.class, "CLNT_TYP", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_CLNT_TYPES CLNT_TYP");

			ps = connection.prepareStatement(sBuilder.toString());
			rs = ps.executeQuery();
			return entityManager.fillDTOsList(dtoType, ClientType.class, "CLNT_TYP", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
