/*
 * Maintains the SSO_KILL_REASONS table, keyed by the int KIL_RSN_ID with a KIL_RSN_DESC text,
 * through JDBC statements on the inherited connection. getAll maps every row into the caller's
 * type through entityManager under the KL_RSN alias. update rewrites only the description of an
 * existing id, and add inserts a new id and description. Each method wraps SQLException and passes
 * its resources to cleanDbResources in finally.
 */
package com.ellavel.sso.server.dao.mssql;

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

public class KillReasonDAOImpl extends DAODbObject implements IKillReasonDAO
{
    @Override
    public <T extends KillReason> List<T> getAll(Class<T> dtoType) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(KillReason.class, "KL_RSN", sBuilder);
            sBuilder.append(" FROM");
            // There is no WHERE or ORDER BY, so every reason is returned in database order.
            sBuilder.append(" SSO_KILL_REASONS KL_RSN");
            
            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(dtoType, KillReason.class, "KL_RSN", rs);
        }
        catch(SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(rs, ps);
        }
    }
    
    @Override
    public void update(KillReason killReason) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("UPDATE SSO_KILL_REASONS");
            sBuilder.append(" SET");
            sBuilder.append(" KIL_RSN_DESC = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" KIL_RSN_ID = ?");
            
            // Only KIL_RSN_DESC changes. The row count is not checked, so updating an id that does
            // not exist silently does nothing.
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, killReason.getDesc());
            ps.setInt(2, killReason.getId());
            ps.executeUpdate();
        }
        catch(SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(null, ps);
        }
    }
    
    @Override
    public void add(KillReason killReason) throws DAOException
    {
        Connection connection = getConnection();
        CallableStatement cs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_KILL_REASONS");
            sBuilder.append(" (KIL_RSN_ID, KIL_RSN_DESC)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?)");
            
            // The caller supplies KIL_RSN_ID; this method neither generates nor checks it before
            // inserting.
            cs = connection.prepareCall(sBuilder.toString());
            cs.setInt(1, killReason.getId());
            cs.setString(2, killReason.getDesc());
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
