/*
 * Reads and inserts rows of SSO_CLIENTS as Client DTOs. getByKey finds one client by either its id
 * or its key, add writes a full new row, and getAll returns only the rows whose IS_LOCKED is 0.
 * Column lists come from entityManager under the CLNT alias, which the mapping calls reuse.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IClientDAO;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.entity.ClientKeyType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ClientDAOImpl extends DAODbObject implements IClientDAO
{
    
    /**
     * Returns the first matching client as dtoType, or null when none matches.
     */
    @Override
    public <T extends Client> Client getByKey(Class<T> dtoType, String clientKey, ClientKeyType keyType) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(Client.class, "CLNT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_CLIENTS CLNT");
            sBuilder.append(" WHERE");
            // Only ClientKeyType.CLNT_ID selects the id column; every other key type, null
            // included, searches CLNT_KEY. So a key of "abc" with CLNT_ID matches CLNT_ID = 'abc',
            // and with any other type it matches CLNT_KEY = 'abc'.
            if (keyType == ClientKeyType.CLNT_ID)
            {
                sBuilder.append(" CLNT.CLNT_ID = ?");
            }
            else
            {
                sBuilder.append(" CLNT.CLNT_KEY = ?");
            }
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setString(1, clientKey);
            rSet = pstmt.executeQuery();
            
            if (!rSet.next())
            {
                return null;
            }
            
            return entityManager.fillDTO(dtoType, Client.class, "CLNT", rSet);
            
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
    
    /**
     * Inserts all seven columns from the DTO in the order of the column list; the creation time
     * comes from the caller, not from the database.
     */
    @Override
    public void add(Client client) throws DAOException
    {
        
        Connection conn = getConnection();
        
        CallableStatement cstmt = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("INSERT INTO");
            sBuilder.append(" SSO_CLIENTS");
            sBuilder.append(" (CLNT_ID, CLNT_KEY, CLNT_PASSWORD, CLNT_DESC, CLNT_TYP_ID, IS_LOCKED, CREATION_TIME)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?,?,?,?)");
            
            cstmt = conn.prepareCall(sBuilder.toString());
            
            cstmt.setString(1, client.getId());
            cstmt.setString(2, client.getKey());
            cstmt.setString(3, client.getPassword());
            cstmt.setString(4, client.getDesc());
            cstmt.setString(5, client.getTypeId());
            cstmt.setBoolean(6, client.isLocked());
            cstmt.setTimestamp(7, client.getCreationTime());
            
            cstmt.executeUpdate();
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            // Only the statement is released; the connection stays open.
            cleanDbResources(null, cstmt);
        }
        
    }
    
    /**
     * Returns only the clients whose IS_LOCKED column equals 0, and always builds them as plain
     * Client objects.
     */
    @Override
    public List<Client> getAll() throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(Client.class, "CLNT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_CLIENTS CLNT");
            sBuilder.append(" WHERE");
            sBuilder.append(" CLNT.IS_LOCKED = ?");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            // The lock flag is bound here as the integer 0, while add writes it with setBoolean.
            pstmt.setInt(1, 0);
            rSet = pstmt.executeQuery();
            
            return entityManager.fillDTOsList(Client.class, Client.class, "CLNT", rSet);
            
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
