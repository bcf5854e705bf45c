/*
 * Writes trial attribute rows into SSO_INV_TRIAL_ATTRS; its single method inserts one row per
 * call.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IInvTrialAttrDAO;
import com.ellavel.sso.server.entity.InvTrialAttr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * DAO implementation for (InvTrialAttr) entity
 */
public class InvTrialAttrDAOImpl extends DAODbObject implements IInvTrialAttrDAO {

	/**
	 * Binds the trial id, attribute name and value in the column order given in the SQL. SQL
	 * errors come back wrapped as DAOException, and the statement goes to cleanDbResources whether
	 * or not the insert succeeds.
	 */
	@Override
	public void add(InvTrialAttr invTrialAttr) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_INV_TRIAL_ATTRS");
			sBuilder.append(" (INV_TRL_ID, ATTR_NAME, ATTR_VALUE)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());
			cs.setString(1, invTrialAttr.getTrialId());
			cs.setString(2, invTrialAttr.getAttrName());
			cs.setString(3, invTrialAttr.getAttrValue());
			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

}
