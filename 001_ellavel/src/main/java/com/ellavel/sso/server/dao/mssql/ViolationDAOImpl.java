/*
 * Records and reads security violations in SSO_VIOLATIONS, each tied to a request id and an
 * invalid trial id. As in the other DAOs built on DAODbObject, each method takes the inherited
 * connection, binds values as parameters, wraps SQLException through getWrappedException and
 * releases its statement in finally.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IViolationDAO;
import com.ellavel.sso.server.entity.Violation;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * Implements {@link IViolationDAO}
 *
 */
public class ViolationDAOImpl extends DAODbObject implements IViolationDAO {

	/**
	 * Inserts a violation row. IS_RESOLVED is not in the column list, so the row's first value
	 * comes from the table itself.
	 */
	@Override
	public void add(Violation violation) throws DAOException {

		Connection connection = getConnection();

		CallableStatement cs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO");

			sBuilder.append(" SSO_VIOLATIONS")
					.append(" (VLT_ID, REQ_ID, INV_TRL_ID, IS_FOR_DEVICE, TIME)");

			// The five placeholders map in order to VLT_ID, REQ_ID, INV_TRL_ID, IS_FOR_DEVICE and
			// TIME, as bound below.
			sBuilder.append(" VALUES").append(" (?,?,?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());

			cs.setString(1, violation.getId());
			cs.setString(2, violation.getRequestId());
			cs.setString(3, violation.getInvTrialId());
			cs.setBoolean(4, violation.isForDevice());
			cs.setTimestamp(5, violation.getTime());

			cs.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(null, cs);
		}
	}

	/**
	 * Marks one violation resolved by id. An unknown id updates no row and raises no error.
	 */
	@Override
	public void setResolved(String violationId) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		try {

			StringBuilder sBuilder = new StringBuilder("UPDATE SSO_VIOLATIONS");

			sBuilder.append(" SET").append(" IS_RESOLVED = ? ");

			sBuilder.append(" WHERE").append(" VLT_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			// Stores resolved as the integer 1 in IS_RESOLVED.
			ps.setInt(1, 1);
			ps.setString(2, violationId);

			ps.executeUpdate();

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(null, ps);
		}
	}

	/**
	 * Loads a violation by id, mapped to dtoType, with the entity columns written under the alias
	 * "VLT".
	 */
	@Override
	public <T extends Violation> Violation getByPK(Class<T> dtoType, String violationId) throws DAOException {

		Connection connection = getConnection();

		PreparedStatement ps = null;

		ResultSet rs = null;

		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");

			entityManager.appendEntitySelect(Violation.class, "VLT", sBuilder);

			sBuilder.append(" FROM").append(" SSO_VIOLATIONS VLT");

			sBuilder.append(" WHERE").append(" VLT.VLT_ID = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, violationId);

			rs = ps.executeQuery();

			// A missing id returns null instead of throwing.
			if (!rs.next()) {

				return null;
			}

			return entityManager.fillDTO(dtoType, Violation.class, "VLT", rs);

		} catch (SQLException e) {

			throw getWrappedException(e);
		} finally {

			cleanDbResources(rs, ps);
		}
	}

}
