/*
 * Reads and creates client records in SSO_CLIENTS under the alias CLNT. getByKey finds one client
 * by either its id or its key, depending on the key type given. add inserts a full row with
 * password, type id, lock flag and creation time, and getAll lists only the clients that are not
 * locked. Each method uses the inherited connection, exception-wrapping and cleanup helpers.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IClientDAO;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.entity.ClientKeyType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * DAO implementation for (client) entity
 */
public class ClientDAOImpl extends DAODbObject implements IClientDAO {

	/**
	 * Returns null when nothing matches; only the first matching row is mapped into dtoType.
	 */
	@Override
	public <T extends Client> Client getByKey(Class<T> dtoType, String clientKey, ClientKeyType keyType) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Client.class, "CLNT", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_CLIENTS CLNT");
			sBuilder.append(" WHERE");
			// Only ClientKeyType.CLNT_ID selects the id column. Any other key type, a null keyType
			// included, falls through to CLNT_KEY, and the same clientKey value is bound in both
			// cases.
			if (keyType == ClientKeyType.CLNT_ID)
				sBuilder.append(" CLNT.CLNT_ID = ?");
			else
				sBuilder.append(" CLNT.CLNT_KEY = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, clientKey);

			rs = ps.executeQuery();
			if (!rs.next())
				return null;

			return entityManager.fillDTO(dtoType, Client.class, "CLNT", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

	/**
	 * Binds all seven columns in the order they are listed. isLocked goes in as a boolean, and the
	 * creation time is the client's own timestamp, not one set here.
	 */
	@Override
	public void add(Client client) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_CLIENTS");
			sBuilder.append(" (CLNT_ID, CLNT_KEY, CLNT_PASSWORD, CLNT_DESC, CLNT_TYP_ID, IS_LOCKED, CREATION_TIME)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?,?,?,?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setString(1, client.getId());
			cs.setString(2, client.getKey());
			cs.setString(3, client.getPassword());
			cs.setString(4, client.getDesc());
			cs.setString(5, client.getTypeId());
			cs.setBoolean(6, client.isLocked());
			cs.setTimestamp(7, client.getCreationTime());
			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Returns only rows whose IS_LOCKED equals 0 and always maps them as plain Client objects;
	 * there is no DTO type parameter.
	 */
	@Override
	public List<Client> getAll() throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(Client.class, "CLNT", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_CLIENTS CLNT");
			sBuilder.append(" WHERE");
			sBuilder.append(" CLNT.IS_LOCKED = ?");

			ps = connection.prepareStatement(sBuilder.toString());
			// unlocked clients only
			ps.setInt(1, 0);

			rs = ps.executeQuery();
			return entityManager.fillDTOsList(Client.class, Client.class, "CLNT", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
