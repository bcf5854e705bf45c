/*
 * Looks up rows of SSO_INV_REASONS, either one by its integer INV_RSN_ID or all of them, through
 * JDBC statements on the inherited connection. Columns are listed and mapped by entityManager
 * under the INV_RSN alias. getByPK maps into the caller's type, while getAll always yields
 * InvReason objects. Each method wraps SQLException via getWrappedException and passes its
 * resources to cleanDbResources in finally.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IInvReasonDAO;
import com.ellavel.sso.server.entity.InvReason;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class InvReasonDAOImpl extends DAODbObject implements IInvReasonDAO
{
    @Override
    public <T extends InvReason> InvReason getByPK(
            Class<T> dtoType,
            int id) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(InvReason.class, "INV_RSN", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_INV_REASONS INV_RSN");
            sBuilder.append(" WHERE");
            sBuilder.append(" INV_RSN.INV_RSN_ID = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            // The id is bound with setInt because the key is an int here, unlike the string keys
            // of the other lookups.
            ps.setInt(1, id);
            rs = ps.executeQuery();
            // Returns null when the id is absent; otherwise only the first row is mapped.
            if(rs.next() == false)
            {
                return null;
            }
            return entityManager.fillDTO(dtoType, InvReason.class, "INV_RSN", rs);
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
    public List<InvReason> getAll() throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(InvReason.class, "INV_RSN", sBuilder);
            sBuilder.append(" FROM");
            // There is no filter or ordering, so all reasons come back in database order.
            sBuilder.append(" SSO_INV_REASONS INV_RSN");
            
            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();
            // Both the DTO type and the entity type are InvReason, so callers of getAll cannot ask
            // for a subclass as they can with getByPK.
            return entityManager.fillDTOsList(InvReason.class, InvReason.class, "INV_RSN", rs);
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
}
