/*
 * Writes one InvTrial as a single row of SSO_INV_TRIALS, taking each column from a getter of the
 * entity. Any SQLException is rethrown as the wrapped DAO exception, and the statement is released
 * in the finally block whether or not the insert succeeds.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IInvTrialDAO;
import com.ellavel.sso.server.entity.InvTrial;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class InvTrialDAOImpl extends DAODbObject implements IInvTrialDAO {

	public void add(InvTrial invTrial) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;
		try {

			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_INV_TRIALS");
			sBuilder.append(" (INV_TRL_ID, MTD_ID, INV_TRL_CONTENT, INV_RSN_ID, TIME, REQ_ID)");
			sBuilder.append(" VALUES");
			// There are six placeholders, bound below in the same order as the column list: id,
			// method id, content, reason id, time and request id.
			sBuilder.append(" (?,?,?,?,?,?)");

			cs = connection.prepareCall(sBuilder.toString());

			cs.setString(1, invTrial.getId());
			cs.setInt(2, invTrial.getMethodId());
			cs.setString(3, invTrial.getContent());
			cs.setInt(4, invTrial.getReasonId());
			cs.setTimestamp(5, invTrial.getTime());
			cs.setString(6, invTrial.getRequestId());

			cs.executeUpdate();

		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(null, cs);
		}
	}

}
