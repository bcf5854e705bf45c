/*
 * Stores and queries banned-user records in SSO_BANNED_USERS, one row per violation id, using JDBC
 * statements on the connection from the DAODbObject base. add writes only the violation id and
 * user name, and update later fills in the resolve time, user and notes for that violation.
 * isBannedUser treats a user as banned while any of their rows still has a null RSLV_TIME. An add
 * followed by an update with a non-null resolve time therefore lifts that ban. Every method wraps
 * SQLException through getWrappedException and passes its statement and result set to
 * cleanDbResources in a finally block.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IBannedUserDAO;
import com.ellavel.sso.server.entity.BannedUser;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BannedUserDAOImpl extends DAODbObject implements IBannedUserDAO
{
    @Override
    public void add(BannedUser bannedUser) throws DAOException
    {
        Connection connection = getConnection();
        CallableStatement cs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_BANNED_USERS");
            sBuilder.append(" (VLT_ID, USER_NAME)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?)");
            
            // Only VLT_ID and USER_NAME are written here; the three resolve columns are left for
            // update to fill. Until then the row counts as an open violation in isBannedUser.
            cs = connection.prepareCall(sBuilder.toString());
            cs.setString(1, bannedUser.getViolationId());
            cs.setString(2, bannedUser.getUserName());
            cs.executeUpdate();
        }
        catch(SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            // An insert opens no ResultSet, so null is passed in its place and only the statement
            // is handed over for cleanup.
            cleanDbResources(null, cs);
        }
    }

    @Override
    public void update(BannedUser bannedUser) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("UPDATE SSO_BANNED_USERS");
            sBuilder.append(" SET");
            sBuilder.append(" RSLV_TIME = ? ");
            sBuilder.append(" ,RSLV_USER_NAME = ? ");
            sBuilder.append(" ,RSLV_NOTES = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" VLT_ID = ?");
            
            // The row is matched by VLT_ID alone. The count returned by executeUpdate is ignored,
            // so an unknown violation id changes nothing and raises no error. Passing a null
            // resolve time keeps the violation counting as a ban in isBannedUser.
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setTimestamp(1, bannedUser.getResolveTime());
            ps.setString(2, bannedUser.getResolveUserName());
            ps.setString(3, bannedUser.getResolveNotes());
            ps.setString(4, bannedUser.getViolationId());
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
    public <T extends BannedUser> BannedUser getByPK(
            Class<T> dtoType,
            String vltId) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The alias BND_USR given here is also written in the FROM clause and passed to
            // fillDTO below, so the three must stay in step if any one is renamed.
            entityManager.appendEntitySelect(BannedUser.class, "BND_USR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_BANNED_USERS BND_USR");
            sBuilder.append(" WHERE");
            sBuilder.append(" BND_USR.VLT_ID = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, vltId);
            rs = ps.executeQuery();
            // Returns null when no row has this violation id; otherwise only the current row is
            // mapped into an instance of dtoType.
            if(rs.next() == false)
            {
                return null;
            }
            return entityManager.fillDTO(dtoType, BannedUser.class, "BND_USR", rs);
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
    public boolean isBannedUser(String userName) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            // A user is banned while an unresolved violation exists for them
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            sBuilder.append(" VLT_ID");
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_BANNED_USERS BND_USR");
            sBuilder.append(" WHERE");
            sBuilder.append(" BND_USR.USER_NAME = ?");
            sBuilder.append(" AND BND_USR.RSLV_TIME IS NULL");
            
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, userName);
            rs = ps.executeQuery();
            // Any matching row means banned. For example, two open violations for one user still
            // return true, while a user whose rows all have RSLV_TIME set returns false.
            if(rs.next() == false)
            {
                return false;
            }
            return true;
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
