/*
 * Implements attribute lookups over the SSO_ATTRIBUTES table with plain JDBC. Each method has
 * entityManager write the column list for the ATTR alias, runs a prepared statement on the
 * connection from getConnection, and maps rows back into the caller's Attribute subtype.
 * getMethodAttrs also joins SSO_ATTR_METHODS for the method id held in SSOCoreContext, so it needs
 * that context set before the call. SQLExceptions become DAOExceptions through
 * getWrappedException. Only the result set and statement are handed to cleanDbResources in each
 * finally block.
 */
package com.ellavel.sso.server.dao.mssql;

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

public class AttributeDAOImpl
    extends DAODbObject
    implements IAttributeDAO
{
    /**
     * Returns null when no row has the name; otherwise only the first row is mapped.
     */
    @Override
    public <T extends Attribute> Attribute getByPK(
                    Class<T> attrDTOClass, String attrName)
        throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // entityManager writes the Attribute columns under the alias ATTR. fillDTO below reads
            // with the same alias, so the two strings must stay equal.
            entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_ATTRIBUTES ATTR");
            sBuilder.append(" WHERE");
            sBuilder.append(" ATTR.ATTR_NAME = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            // The name is bound as a parameter, not concatenated into the SQL text.
            ps.setString(1, attrName);
            rs = ps.executeQuery();

            if (!rs.next())
                return null;

            return entityManager.fillDTO(attrDTOClass, Attribute.class, "ATTR", rs);
        }
        catch (SQLException e)
        {
            // Turns the JDBC failure into the DAOException the interface declares.
            throw getWrappedException(e);
        }
        finally
        {
            // Runs on a normal return, a null return and an exception alike; rs is still null if
            // the statement failed before executing.
            cleanDbResources(rs, ps);
        }
    }

    /**
     * There is no WHERE clause, so every attribute row is returned; an empty table is passed to
     * fillDTOsList as an empty result set.
     */
    @Override
    public <T extends Attribute> List<T> getAll(
                    Class<T> attrDTOClass)
        throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_ATTRIBUTES ATTR");

            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(attrDTOClass, Attribute.class, "ATTR", rs);
        }
        catch (SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Lists the attributes linked to the calling method, each with its per-method required flag.
     * Example: if SSO_ATTR_METHODS links method id 7 to names A (required) and B (not required),
     * and the context id is 7, two attributes come back, A with required true and B with false.
     */
    @Override
    public <T extends Attribute> List<T> getMethodAttrs(
                    Class<T> attributeClass)
        throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(Attribute.class, "ATTR", sBuilder);
            // The extra column is aliased MTD_ATTR_IS_REQUIRED so it can be read by name below
            // without clashing with the ATTR columns.
            sBuilder.append(", MTD_ATTR.IS_REQUIRED MTD_ATTR_IS_REQUIRED FROM");
            sBuilder.append(" SSO_ATTRIBUTES ATTR");
            sBuilder.append(" , SSO_ATTR_METHODS MTD_ATTR");
            sBuilder.append(" WHERE");
            sBuilder.append(" MTD_ATTR.MTD_ID = ?");
            // This is an inner join, so a link whose name has no SSO_ATTRIBUTES row produces
            // nothing.
            sBuilder.append(" AND MTD_ATTR.ATTR_NAME = ATTR.ATTR_NAME");
            ps = connection.prepareStatement(sBuilder.toString());
            // The method id comes from SSOCoreContext.get(), not from an argument, so the result
            // depends on the context current at call time.
            ps.setInt(1, SSOCoreContext.get().getCallingMethodId());
            rs = ps.executeQuery();

            Attribute attr;
            List<T> attributes = new ArrayList<T>();
            while (rs.next())
            {
                // The while loop advances rs, and fillDTO maps the current row each pass.
                attr = entityManager.fillDTO(attributeClass, Attribute.class, "ATTR", rs);
                // The required flag belongs to the attribute-method link, so it is set after
                // mapping rather than by fillDTO.
                attr.setRequired(rs.getBoolean("MTD_ATTR_IS_REQUIRED"));
                // fillDTO's result is held as Attribute, so it is cast back to T to fit the list.
                attributes.add((T) attr);
            }
            // An empty list, not null, when the method has no linked attributes.
            return attributes;
        }
        catch (SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(rs, ps);
        }
    }
}
