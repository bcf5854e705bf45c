/*
 * Persists and reads the attributes of a login trial in SSO_LGN_TRIAL_ATTRS. Each row is a
 * name-value pair keyed by request id, trial number and attribute name. add inserts one row,
 * getByPK fetches a row by the full three-part key, and getByTrial fetches every attribute sharing
 * the first two parts of that key. All three convert SQLException into the wrapped DAO exception
 * and release their statement and result set in finally.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.ILoginTrialAttrDAO;
import com.ellavel.sso.server.entity.LoginTrialAttr;
import com.ellavel.sso.server.entity.LoginTrialAttrPK;
import com.ellavel.sso.server.entity.LoginTrialPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class LoginTrialAttrDAOImpl extends DAODbObject implements ILoginTrialAttrDAO {

	public void add(LoginTrialAttr loginTrialAttr) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_LGN_TRIAL_ATTRS");
			sBuilder.append(" (REQ_ID, TRL_NUM, ATTR_NAME, ATTR_VALUE)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());

			// Values are bound in the column order of the SQL: request id, trial number, attribute
			// name, then value.
			cs.setString(1, loginTrialAttr.getRequestId());
			cs.setInt(2, loginTrialAttr.getTrialNumber());
			cs.setString(3, loginTrialAttr.getAttrName());
			cs.setString(4, loginTrialAttr.getAttrValue());

			cs.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

	/**
	 * Filters on all three key columns and reads only the first row. It returns null when the
	 * query finds nothing, and otherwise one DTO of dtoType built from that row under the alias
	 * LGN_TRL_ATTR.
	 */
	@SuppressWarnings("unchecked")
	public <T extends LoginTrialAttr> LoginTrialAttr getByPK(Class<T> dtoType, LoginTrialAttrPK loginTrialAttrPK) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(LoginTrialAttr.class, "LGN_TRL_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_LGN_TRIAL_ATTRS LGN_TRL_ATTR");

			sBuilder.append(" WHERE");
			sBuilder.append(" LGN_TRL_ATTR.REQ_ID = ?");
			sBuilder.append(" AND LGN_TRL_ATTR.TRL_NUM = ?");
			sBuilder.append(" AND LGN_TRL_ATTR.ATTR_NAME = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, loginTrialAttrPK.getRequestId());
			ps.setInt(2, loginTrialAttrPK.getTrialNumber());
			ps.setString(3, loginTrialAttrPK.getAttrName());

			rs = ps.executeQuery();

			// next() moves the cursor onto the first row, and fillDTO is only handed the result
			// set once it is positioned there.
			if (!rs.next()) {
				return null;
			} else {
				return entityManager.fillDTO(dtoType, LoginTrialAttr.class, "LGN_TRL_ATTR", rs);
			}

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}
	
	/**
	 * Filters only on request id and trial number, so it returns every attribute row of one trial.
	 * The rows come in whatever order the database returns them, since the query has no ORDER BY.
	 */
	public <T extends LoginTrialAttr> List<T> getByTrial(Class<T> dtoType, LoginTrialPK loginTrialPK) throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("SELECT ");
			entityManager.appendEntitySelect(LoginTrialAttr.class, "LGN_TRL_ATTR", sBuilder);
			sBuilder.append(" FROM");
			sBuilder.append(" SSO_LGN_TRIAL_ATTRS LGN_TRL_ATTR");

			sBuilder.append(" WHERE");
			sBuilder.append(" LGN_TRL_ATTR.REQ_ID = ?");
			sBuilder.append(" AND LGN_TRL_ATTR.TRL_NUM = ?");

			ps = connection.prepareStatement(sBuilder.toString());

			ps.setString(1, loginTrialPK.getRequestId());
			ps.setInt(2, loginTrialPK.getTrialNumber());

			rs = ps.executeQuery();

			return entityManager.fillDTOsList(dtoType, LoginTrialAttr.class, "LGN_TRL_ATTR", rs);

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
