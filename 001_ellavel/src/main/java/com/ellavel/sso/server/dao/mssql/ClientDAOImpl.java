/*
 * Reads and writes SSO_CLIENTS rows with JDBC statements on the connection from the DAODbObject
 * base. getByKey looks a client up by either its id column or its key column, chosen by the
 * ClientKeyType argument. add inserts a new client's seven columns, and getAll returns only the
 * clients whose IS_LOCKED is 0. Rows are turned into Client objects by the inherited entityManager
 * under the CLNT alias, and each method wraps SQLException and cleans up in finally.
 */
package com.ellavel.sso.server.dao.mssql;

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
    @Override
    public <T extends Client> Client getByKey(
            Class<T> dtoType,
            String clientKey,
            ClientKeyType keyType) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Client.class, "CLNT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_CLIENTS CLNT");
            sBuilder.append(" WHERE");
            // Only ClientKeyType.CLNT_ID searches CLNT_ID. Any other key type, including null,
            // searches CLNT_KEY, so the same clientKey string is compared against a different
            // column depending on keyType.
            if (keyType == ClientKeyType.CLNT_ID)
            {
                sBuilder.append(" CLNT.CLNT_ID = ?");
            }
            else
            {
                sBuilder.append(" CLNT.CLNT_KEY = ?");
            }
            
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, clientKey);
            rs = ps.executeQuery();
            // Returns null when no client matches. If several rows match the chosen column, only
            // the first is mapped.
            if(rs.next() == false)
            {
                return null;
            }
            return entityManager.fillDTO(dtoType, Client.class, "CLNT", rs);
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
    public void add(Client client) throws DAOException
    {
        Connection connection = getConnection();
        CallableStatement cs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_CLIENTS");
            // The column order here fixes the parameter indexes below, from CLNT_ID at 1 to
            // CREATION_TIME at 7.
            sBuilder.append(" (CLNT_ID, CLNT_KEY, CLNT_PASSWORD, CLNT_DESC, CLNT_TYP_ID, IS_LOCKED, CREATION_TIME)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?,?,?,?)");
            
            cs = connection.prepareCall(sBuilder.toString());
            cs.setString(1, client.getId());
            cs.setString(2, client.getKey());
            cs.setString(3, client.getPassword());
            cs.setString(4, client.getDesc());
            cs.setString(5, client.getTypeId());
            // IS_LOCKED is written with setBoolean here, while getAll filters on it by binding the
            // int 0.
            cs.setBoolean(6, client.isLocked());
            cs.setTimestamp(7, client.getCreationTime());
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

    @Override
    public List<Client> getAll() throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            // Only clients that are not locked
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Client.class, "CLNT", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_CLIENTS CLNT");
            sBuilder.append(" WHERE");
            sBuilder.append(" CLNT.IS_LOCKED = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            // Binding 0 keeps only rows whose IS_LOCKED equals 0; any client stored with another
            // value is left out of the list.
            ps.setInt(1, 0);
            rs = ps.executeQuery();
            // The entity type and the DTO type are both fixed to Client here. The result set is
            // handed over without calling rs.next first, leaving row iteration to fillDTOsList.
            return entityManager.fillDTOsList(Client.class, Client.class, "CLNT", rs);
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
