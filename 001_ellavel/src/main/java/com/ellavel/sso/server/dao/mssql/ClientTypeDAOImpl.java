/*
 * Reads client types from SSO_CLNT_TYPES, either one row by its CLNT_TYP_ID or the whole table,
 * using JDBC statements on the inherited connection. Both queries build their select list with
 * entityManager under the CLNT_TYP alias and map rows into the caller's dtoType. Each wraps
 * SQLException via getWrappedException and passes its statement and result set to cleanDbResources
 * in finally.
 */
package com.ellavel.sso.server.dao.mssql;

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
    @Override
    public <T extends ClientType> ClientType getByPK(
            Class<T> dtoType,
            String typeId) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(ClientType.class, "CLNT_TYP", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_CLNT_TYPES CLNT_TYP");
            sBuilder.append(" WHERE");
            sBuilder.append(" CLNT_TYP.CLNT_TYP_ID = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, typeId);
            rs = ps.executeQuery();
            // Returns null when typeId has no row; otherwise the first row is mapped into an
            // instance of dtoType.
            if(rs.next() == false)
            {
                return null;
            }
            return entityManager.fillDTO(dtoType, ClientType.class, "CLNT_TYP", rs);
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
    public <T extends ClientType> List<T> getAll(Class<T> dtoType) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(ClientType.class, "CLNT_TYP", sBuilder);
            sBuilder.append(" FROM");
            // There is no WHERE clause, so every row in the table is returned. There is also no
            // ORDER BY, so they come back in whatever order the database yields.
            sBuilder.append(" SSO_CLNT_TYPES CLNT_TYP");
            
            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();
            // The result set is passed unread, so fillDTOsList does the row iteration itself.
            return entityManager.fillDTOsList(dtoType, ClientType.class, "CLNT_TYP", rs);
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
