/*
 * Inserts one row into SSO_INV_TRIALS with six values: trial id, method id, content, reason id,
 * time and request id. A statement on the inherited connection carries them, SQLException is
 * wrapped via getWrappedException, and the statement is passed to cleanDbResources in finally.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IInvTrialDAO;
import com.ellavel.sso.server.entity.InvTrial;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class InvTrialDAOImpl extends DAODbObject implements IInvTrialDAO
{
    @Override
    public void add(InvTrial invTrial) throws DAOException
    {
        Connection connection = getConnection();
        CallableStatement cs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_INV_TRIALS");
            sBuilder.append(" (INV_TRL_ID, MTD_ID, INV_TRL_CONTENT, INV_RSN_ID, TIME, REQ_ID)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?,?,?)");
            
            cs = connection.prepareCall(sBuilder.toString());
            cs.setString(1, invTrial.getId());
            // The method id and the reason id are bound as ints. The reason id is the same int key
            // that InvReasonDAOImpl looks up by INV_RSN_ID.
            cs.setInt(2, invTrial.getMethodId());
            cs.setString(3, invTrial.getContent());
            cs.setInt(4, invTrial.getReasonId());
            cs.setTimestamp(5, invTrial.getTime());
            cs.setString(6, invTrial.getRequestId());
            // The affected-row count is ignored, so a failed insert shows up only as the wrapped
            // SQLException.
            cs.executeUpdate();
        }
        catch(SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(null, cs);
        }
    }
}
