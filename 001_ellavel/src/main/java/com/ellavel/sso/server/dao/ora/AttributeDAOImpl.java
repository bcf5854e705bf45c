/*
 * Reads rows of SSO_ATTRIBUTES into Attribute DTOs in three ways: one row by name, the whole
 * table, or the rows linked to the calling method through SSO_ATTR_METHODS. Each query gets its
 * select list from entityManager.appendEntitySelect under the ATTR alias, and fillDTO or
 * fillDTOsList reads the row back with that same alias, so the alias passed to both calls must
 * match. SQL errors are rethrown through getWrappedException. The finally blocks release the
 * result set and statement but not the connection from getConnection.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.SSOCoreContext;
import com.ellavel.sso.server.dao.IAttributeDAO;
import com.ellavel.sso.server.entity.Attribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AttributeDAOImpl extends DAODbObject implements IAttributeDAO
{
    
    /**
     * Returns the first row whose ATTR_NAME equals attrName, built as dtoType, or null when no row
     * matches; the declared return type is Attribute rather than T.
     */
    @Override
    public <T extends Attribute> Attribute getByPK(Class<T> dtoType, String attrName) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_ATTRIBUTES ATTR");
            sBuilder.append(" WHERE");
            sBuilder.append(" ATTR.ATTR_NAME = ?");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setString(1, attrName);
            rSet = pstmt.executeQuery();
            
            if (!rSet.next())
            {
                return null;
            }
            
            return entityManager.fillDTO(dtoType, Attribute.class, "ATTR", rSet);
            
        }
        catch (SQLException ex)
        {
            throw getWrappedException(ex);
        }
        finally
        {
            // Only the result set and statement are released, on every path including the early
            // null return; the connection is not closed here.
            cleanDbResources(rSet, pstmt);
        }
    }
    
    /**
     * Loads every attribute row with no filter and no ORDER BY, so row order is whatever the
     * database returns.
     */
    @Override
    public <T extends Attribute> List<T> getAll(Class<T> dtoType) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_ATTRIBUTES ATTR");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            rSet = pstmt.executeQuery();
            
            return entityManager.fillDTOsList(dtoType, Attribute.class, "ATTR", rSet);
            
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
     * Lists the attributes linked to the method id held by SSOCoreContext, each with its
     * per-method required flag; a method with three SSO_ATTR_METHODS rows yields three entries,
     * and a method with none yields an empty list.
     */
    @Override
    public <T extends Attribute> List<T> getMethodAttrs(Class<T> dtoType) throws DAOException
    {
        
        Connection conn = getConnection();
        
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("SELECT ");
            entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
            // The join column gets its own alias so it cannot clash with the ATTR columns and can
            // be read by that name below.
            sBuilder.append(", MTD_ATTR.IS_REQUIRED MTD_ATTR_IS_REQUIRED");
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_ATTRIBUTES ATTR");
            sBuilder.append(" , SSO_ATTR_METHODS MTD_ATTR");
            sBuilder.append(" WHERE");
            sBuilder.append(" MTD_ATTR.MTD_ID = ?");
            sBuilder.append(" AND MTD_ATTR.ATTR_NAME = ATTR.ATTR_NAME");
            
            pstmt = conn.prepareStatement(sBuilder.toString());
            pstmt.setInt(1, SSOCoreContext.get().getCallingMethodId());
            rSet = pstmt.executeQuery();
            
            List<T> attributes = new ArrayList<T>();
            
            while (rSet.next())
            {
                Attribute attr = entityManager.fillDTO(dtoType, Attribute.class, "ATTR", rSet);
                
                // fillDTO maps only the Attribute columns, so the required flag from the join
                // table is set by hand on each row.
                attr.setRequired(rSet.getBoolean("MTD_ATTR_IS_REQUIRED"));
                
                // Unchecked cast: fillDTO was given dtoType, so the object is expected to be a T.
                attributes.add((T) attr);
            }
            
            return attributes;
            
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
