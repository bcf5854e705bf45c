/*
 * Stores and queries user bans in SSO_BANNED_USERS, with one row per violation id naming the
 * banned user. add inserts a ban, update writes its resolution time, user and notes, and getByPK
 * loads a ban by violation id. isBannedUser reports whether the user has any ban whose RSLV_TIME
 * is still null, so a ban counts until update sets a resolution time on it.
 */
package com.ellavel.sso.server.dao.ora;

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
    
    /**
     * Inserts only the violation id and user name; the resolution columns are filled later by
     * update.
     */
    @Override
    public void add(BannedUser bannedUser) throws DAOException
    {
        
        Connection conn = getConnection();
        
        CallableStatement cstmt = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("INSERT INTO");
            sBuilder.append(" SSO_BANNED_USERS");
            sBuilder.append(" (VLT_ID, USER_NAME)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?)");
            
            // prepareCall serves a plain INSERT here; since CallableStatement extends
            // PreparedStatement, the parameters bind as usual.
            cstmt = conn.prepareCall(sBuilder.toString());
            
            cstmt.setString(1, bannedUser.getViolationId());
            cstmt.setString(2, bannedUser.getUserName());
            
            cstmt.executeUpdate();
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            cleanDbResources(null, cstmt);
        }
        
    }
    
    /**
     * Resolves the ban keyed by violation id alone. Parameters 1 to 3 go to SET and parameter 4
     * goes to WHERE, matching the order of the SQL text. When no row matches, the table is left
     * unchanged and no error is raised here.
     */
    @Override
    public void update(BannedUser bannedUser) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("UPDATE SSO_BANNED_USERS");
            sBuilder.append(" SET");
            sBuilder.append(" RSLV_TIME = ? ");
            sBuilder.append(" ,RSLV_USER_NAME = ? ");
            sBuilder.append(" ,RSLV_NOTES = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" VLT_ID = ?");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            
            //SET...............................................................................................................
            pstmt.setTimestamp(1, bannedUser.getResolveTime());
            pstmt.setString(2, bannedUser.getResolveUserName());
            pstmt.setString(3, bannedUser.getResolveNotes());
            
            //WHERE.............................................................................................................
            pstmt.setString(4, bannedUser.getViolationId());
            
            pstmt.executeUpdate();
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            cleanDbResources(null, pstmt);
        }
        
    }
    
    /**
     * Returns the ban with this violation id as dtoType, or null when none exists; only the first
     * row is read.
     */
    @Override
    public <T extends BannedUser> BannedUser getByPK(Class<T> dtoType, String vltId) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(BannedUser.class, "BND_USR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_BANNED_USERS BND_USR");
            sBuilder.append(" WHERE");
            sBuilder.append(" BND_USR.VLT_ID = ?");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setString(1, vltId);
            rSet = pstmt.executeQuery();
            
            if (!rSet.next())
            {
                return null;
            }
            
            return entityManager.fillDTO(dtoType, BannedUser.class, "BND_USR", rSet);
            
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
     * Returns true as soon as one unresolved row exists for the user name. A user with one
     * resolved ban and one open ban gives true; a user with only resolved bans gives false.
     */
    @Override
    public boolean isBannedUser(String userName) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            sBuilder.append(" VLT_ID");
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_BANNED_USERS BND_USR");
            sBuilder.append(" WHERE");
            sBuilder.append(" BND_USR.USER_NAME = ?");
            // Resolved bans are ignored, so setting RSLV_TIME through update is what lifts a ban.
            sBuilder.append(" AND BND_USR.RSLV_TIME IS NULL");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setString(1, userName);
            rSet = pstmt.executeQuery();
            
            if (!rSet.next())
            {
                return false;
            }
            
            return true;
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            // Releases the result set and statement on every path, including the early returns;
            // the connection is left open.
            cleanDbResources(rSet, pstmt);
        }
    }
}
