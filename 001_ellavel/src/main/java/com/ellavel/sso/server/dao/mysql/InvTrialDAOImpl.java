/*
 * Inserts one InvTrial as a single row of SSO_INV_TRIALS, binding its six fields as parameters and
 * rethrowing any SQLException as the exception built by the inherited getWrappedException.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IInvTrialDAO;
import com.ellavel.sso.server.entity.InvTrial;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * DAO implementation for entity InvTrial. 
 *
 */
public class InvTrialDAOImpl extends DAODbObject implements IInvTrialDAO {

    @Override
    public void add(InvTrial invTrial) throws DAOException {
        Connection connection = this.getConnection();
        CallableStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_INV_TRIALS");
            sBuilder.append(" (INV_TRL_ID, MTD_ID, INV_TRL_CONTENT, INV_RSN_ID, TIME, REQ_ID)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?,?,?)");
            ps = connection.prepareCall(sBuilder.toString());
            // Placeholders follow the order of the column list, so parameter 5 carries the
            // timestamp into TIME and parameter 6 the request id into REQ_ID; reordering the
            // columns means renumbering these calls.
            ps.setString(1, invTrial.getId());
            ps.setInt(2, invTrial.getMethodId());
            ps.setString(3, invTrial.getContent());
            ps.setInt(4, invTrial.getReasonId());
            ps.setTimestamp(5, invTrial.getTime());
            ps.setString(6, invTrial.getRequestId());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            // An insert opens no result set, hence the null; only the statement is handed over,
            // not the connection.
            this.cleanDbResources(null, ps);
        }
    }
}
