/*
 * Stores and queries banned device attributes in SSO_BANNED_DEVICE_ATTRS, where each row ties an
 * attribute name and value to a violation id. add inserts a ban, update records its resolution
 * time, user and notes, getByPK loads one row by violation id and attribute name, and
 * isBannedDeviceAttribute checks for a matching ban with no resolution time. A ban therefore stays
 * in force for that check until update writes a non-null RSLV_TIME. All four methods use the
 * connection from getConnection and release only their own statement and result set.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IBannedDeviceAttrDAO;
import com.ellavel.sso.server.entity.BannedDeviceAttr;
import com.ellavel.sso.server.entity.BannedDeviceAttrPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BannedDeviceAttrDAOImpl extends DAODbObject implements IBannedDeviceAttrDAO
{
    
    /**
     * Inserts the ban with only the name, value and violation id; the resolve columns are left for
     * update to fill.
     */
    @Override
    public void add(BannedDeviceAttr bannedDeviceAttr) throws DAOException
    {
        
        Connection conn = getConnection();
        
        CallableStatement cstmt = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("INSERT INTO");
            sBuilder.append(" SSO_BANNED_DEVICE_ATTRS");
            sBuilder.append(" (ATTR_NAME, ATTR_VALUE, VLT_ID)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?)");
            
            // prepareCall serves a plain INSERT here; a CallableStatement is also a
            // PreparedStatement, so the ? parameters bind the same way.
            cstmt = conn.prepareCall(sBuilder.toString());
            
            cstmt.setString(1, bannedDeviceAttr.getAttrName());
            cstmt.setString(2, bannedDeviceAttr.getAttrValue());
            cstmt.setString(3, bannedDeviceAttr.getViolationId());
            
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
     * Writes the resolution fields of the row keyed by violation id and attribute name. The first
     * three parameters fill SET and the last two fill WHERE, so the binding order must follow the
     * SQL text. If no row matches, executeUpdate changes nothing and no error is raised here.
     */
    @Override
    public void update(BannedDeviceAttr bannedDeviceAttr) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("UPDATE SSO_BANNED_DEVICE_ATTRS");
            sBuilder.append(" SET");
            sBuilder.append(" RSLV_TIME = ? ");
            sBuilder.append(" ,RSLV_USER_NAME = ? ");
            sBuilder.append(" ,RSLV_NOTES = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" VLT_ID = ?");
            sBuilder.append(" AND ATTR_NAME = ?");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            
            //SET...............................................................................................................
            pstmt.setTimestamp(1, bannedDeviceAttr.getResolveTime());
            pstmt.setString(2, bannedDeviceAttr.getResolveUserName());
            pstmt.setString(3, bannedDeviceAttr.getResolveNotes());
            
            //WHERE.............................................................................................................
            pstmt.setString(4, bannedDeviceAttr.getViolationId());
            pstmt.setString(5, bannedDeviceAttr.getAttrName());
            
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
     * Looks up one row by the composite key of violation id and attribute name and returns it as
     * dtoType, or null when none matches.
     */
    @Override
    public <T extends BannedDeviceAttr> BannedDeviceAttr getByPK(Class<T> dtoType, BannedDeviceAttrPK bannedDeviceAttrPK) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(BannedDeviceAttr.class, "BND_ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_BANNED_DEVICE_ATTRS BND_ATTR");
            sBuilder.append(" WHERE");
            sBuilder.append(" BND_ATTR.VLT_ID = ?");
            sBuilder.append(" AND BND_ATTR.ATTR_NAME = ?");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setString(1, bannedDeviceAttrPK.getViolationId());
            pstmt.setString(2, bannedDeviceAttrPK.getAttrName());
            
            rSet = pstmt.executeQuery();
            
            if (rSet.next())
            {
                
                return entityManager.fillDTO(dtoType, BannedDeviceAttr.class, "BND_ATTR", rSet);
            }
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            cleanDbResources(rSet, pstmt);
        }
        
        // Reached only when the query found no row; an exception from the try block is rethrown
        // instead of reaching this line.
        return null;
    }
    
    /**
     * Returns true when at least one unresolved ban has exactly this name and value. For example,
     * a row with name N, value V and a null RSLV_TIME makes a call with N and V return true; the
     * same row, once resolved, makes it return false.
     */
    @Override
    public boolean isBannedDeviceAttribute(String attrName, String attrValue) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            // Only whether a row exists matters, so a single column is selected and never read.
            sBuilder.append(" VLT_ID");
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_BANNED_DEVICE_ATTRS BND_ATTR");
            sBuilder.append(" WHERE");
            sBuilder.append(" BND_ATTR.ATTR_NAME = ?");
            sBuilder.append(" AND BND_ATTR.ATTR_VALUE = ?");
            sBuilder.append(" AND BND_ATTR.RSLV_TIME IS NULL");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setString(1, attrName);
            pstmt.setString(2, attrValue);
            
            rSet = pstmt.executeQuery();
            
            if (rSet.next())
            {
                
                return true;
            }
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            cleanDbResources(rSet, pstmt);
        }
        
        return false;
    }
}
