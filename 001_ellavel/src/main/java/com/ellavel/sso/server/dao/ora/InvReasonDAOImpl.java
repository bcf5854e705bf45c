/*
 * Reads rows of SSO_INV_REASONS, either one by its integer INV_RSN_ID or all of them, and maps
 * them to InvReason DTOs through entityManager under the INV_RSN alias.
 */
package com.ellavel.sso.server.dao.ora;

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
    
    /**
     * Binds the id as an int and returns the first matching row as dtoType, or null when none
     * matches; the result is typed InvReason rather than T.
     */
    @Override
    public <T extends InvReason> InvReason getByPK(Class<T> dtoType, int id) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(InvReason.class, "INV_RSN", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_INV_REASONS INV_RSN");
            sBuilder.append(" WHERE");
            sBuilder.append(" INV_RSN.INV_RSN_ID = ?");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setInt(1, id);
            rSet = pstmt.executeQuery();
            
            if (!rSet.next())
            {
                return null;
            }
            
            return entityManager.fillDTO(dtoType, InvReason.class, "INV_RSN", rSet);
            
        }
        catch (SQLException ex)
        {
            // The SQLException is rethrown in the form built by getWrappedException.
            throw getWrappedException(ex);
        }
        finally
        {
            // Releases the result set and statement even on the early null return or an error; the
            // connection is not closed.
            cleanDbResources(rSet, pstmt);
        }
    }
    
    /**
     * Returns all rows with no filter or ORDER BY. The DTO type is fixed to InvReason, unlike
     * getByPK, which lets the caller choose a subclass.
     */
    @Override
    public List<InvReason> getAll() throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(InvReason.class, "INV_RSN", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_INV_REASONS INV_RSN");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            rSet = pstmt.executeQuery();
            
            return entityManager.fillDTOsList(InvReason.class, InvReason.class, "INV_RSN", rSet);
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            cleanDbResources(rSet, pstmt);
        }
        
    }
}
