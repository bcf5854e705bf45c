/*
 * Reads client types from SSO_CLNT_TYPES, either one by CLNT_TYP_ID or the whole table. Rows are
 * mapped to the caller's DTO type through entityManager with the CLNT_TYP alias.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IClientTypeDAO;
import com.ellavel.sso.server.entity.ClientType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ClientTypeDAOImpl extends DAODbObject implements IClientTypeDAO
{
    
    /**
     * Returns the first row whose CLNT_TYP_ID equals typeId, built as dtoType, or null when no row
     * matches; the declared result type is ClientType rather than T.
     */
    @Override
    public <T extends ClientType> ClientType getByPK(Class<T> dtoType, String typeId) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(ClientType.class, "CLNT_TYP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_CLNT_TYPES CLNT_TYP");
            sBuilder.append(" WHERE");
            sBuilder.append(" CLNT_TYP.CLNT_TYP_ID = ?");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setString(1, typeId);
            rSet = pstmt.executeQuery();
            
            if (!rSet.next())
            {
                return null;
            }
            
            return entityManager.fillDTO(dtoType, ClientType.class, "CLNT_TYP", rSet);
            
        }
        catch (SQLException ex)
        {
            // A SQLException is not passed on directly but is rethrown in the form that
            // getWrappedException builds.
            throw getWrappedException(ex);
        }
        finally
        {
            // Frees the result set and statement on every path, including the early null return;
            // the connection is not closed here.
            cleanDbResources(rSet, pstmt);
        }
    }
    
    /**
     * Returns every client type as dtoType, with no filter and no ORDER BY, so row order is left
     * to the database.
     */
    @Override
    public <T extends ClientType> List<T> getAll(Class<T> dtoType) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(ClientType.class, "CLNT_TYP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_CLNT_TYPES CLNT_TYP");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            rSet = pstmt.executeQuery();
            
            return entityManager.fillDTOsList(dtoType, ClientType.class, "CLNT_TYP", rSet);
            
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
