/*
 * Inserts a row holding an attribute name and value under a trial id into SSO_INV_TRIAL_ATTRS; it
 * has no read or update methods.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IInvTrialAttrDAO;
import com.ellavel.sso.server.entity.InvTrialAttr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class InvTrialAttrDAOImpl extends DAODbObject implements IInvTrialAttrDAO
{
    
    /**
     * The three parameters follow the order of the column list: trial id, attribute name,
     * attribute value. A failed insert surfaces as the exception built by getWrappedException.
     */
    @Override
    public void add(InvTrialAttr invTrialAttr) throws DAOException
    {
        
        Connection conn = getConnection();
        
        CallableStatement cstmt = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("INSERT INTO");
            sBuilder.append(" SSO_INV_TRIAL_ATTRS");
            sBuilder.append(" (INV_TRL_ID, ATTR_NAME, ATTR_VALUE)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?)");
            
            // prepareCall runs a plain INSERT; CallableStatement extends PreparedStatement, so the
            // ? parameters bind normally.
            cstmt = conn.prepareCall(sBuilder.toString());
            
            cstmt.setString(1, invTrialAttr.getTrialId());
            cstmt.setString(2, invTrialAttr.getAttrName());
            cstmt.setString(3, invTrialAttr.getAttrValue());
            
            cstmt.executeUpdate();
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            // Only the statement is released; the connection from getConnection stays open.
            cleanDbResources(null, cstmt);
        }
        
    }
    
}
