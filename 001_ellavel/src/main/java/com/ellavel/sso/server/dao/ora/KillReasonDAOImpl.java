/*
 * Stores, renames and lists kill reasons in SSO_KILL_REASONS, a table holding a numeric id and a
 * description. Each method builds its SQL text, binds parameters by position and runs it. Any
 * SQLException becomes the wrapped DAO exception, and the statement and any result set are
 * released in a finally block.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IKillReasonDAO;
import com.ellavel.sso.server.entity.KillReason;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class KillReasonDAOImpl extends DAODbObject implements IKillReasonDAO {

	public void add(KillReason killReason) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_KILL_REASONS");
			sBuilder.append(" (KIL_RSN_ID, KIL_RSN_DESC)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setInt(1, killReason.getId());
			cs.setString(2, killReason.getDesc());

			cs.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Changes only the description of the row whose KIL_RSN_ID equals the entity's id, so the id
	 * itself cannot be changed here. If no row matches, the update count is ignored and no error
	 * is raised.
	 */
	public void update(KillReason killReason) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_KILL_REASONS");
			sBuilder.append(" SET");
			sBuilder.append(" KIL_RSN_DESC = ? ");

			sBuilder.append(" WHERE");
			sBuilder.append(" KIL_RSN_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			// Parameter order follows the SQL text, so the description is bound before the id used
			// in the WHERE clause.
			ps.setString(1, killReason.getDesc());

			ps.setInt(2, killReason.getId());

			ps.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, ps);
		}
	}

	/**
	 * Reads every kill reason with no filter or ordering.
	 */
	public <T extends KillReason> List<T> getAll(Class<T> dtoType) throws DAOException {

		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// The alias KL_RSN given here matches the FROM alias and the one passed to
			// fillDTOsList, which builds the result from these columns, so all three must be kept
			// in step.
			entityManager.appendEntitySelect(KillReason.class, "KL_RSN", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_KILL_REASONS KL_RSN");

			ps = connection.prepareStatement(sBuilder.toString());

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, KillReason.class, "KL_RSN", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
