/*
 * Inserts one attribute row, a name and value tied to an INV_TRL_ID, into SSO_INV_TRIAL_ATTRS
 * using a statement on the inherited connection. SQLException is wrapped via getWrappedException,
 * and the statement is handed to cleanDbResources in finally.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IInvTrialAttrDAO;
import com.ellavel.sso.server.entity.InvTrialAttr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class InvTrialAttrDAOImpl extends DAODbObject implements IInvTrialAttrDAO
{
    @Override
    public void add(InvTrialAttr invTrialAttr) throws DAOException
    {
        Connection connection = getConnection();
        CallableStatement cs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_INV_TRIAL_ATTRS");
            // INV_TRL_ID is bound from getTrialId. It is the same column that InvTrialDAOImpl
            // fills for the trial row, which ties each attribute to its trial.
            sBuilder.append(" (INV_TRL_ID, ATTR_NAME, ATTR_VALUE)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?)");
            
            cs = connection.prepareCall(sBuilder.toString());
            cs.setString(1, invTrialAttr.getTrialId());
            cs.setString(2, invTrialAttr.getAttrName());
            cs.setString(3, invTrialAttr.getAttrValue());
            cs.executeUpdate();
        }
        catch(SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            // No ResultSet is opened for an insert, so null is passed in its place.
            cleanDbResources(null, cs);
        }
    }

}
