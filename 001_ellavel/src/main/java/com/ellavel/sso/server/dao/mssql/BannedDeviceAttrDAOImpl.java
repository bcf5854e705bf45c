/*
 * Reads and writes SSO_BANNED_DEVICE_ATTRS through JDBC. Each row holds one attribute name and
 * value under a violation id and is keyed by VLT_ID plus ATTR_NAME. add inserts a row, update
 * fills in the resolve time, user and notes of one row, getByPK maps one row, and
 * isBannedDeviceAttribute asks whether a name and value pair still has a row with no resolve time.
 * Setting RSLV_TIME through update is therefore what stops a row from counting. Every method wraps
 * SQLException with getWrappedException and releases its statement, and any result set, in
 * finally.
 */
package com.ellavel.sso.server.dao.mssql;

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

public class BannedDeviceAttrDAOImpl
    extends DAODbObject
    implements IBannedDeviceAttrDAO
{
    /**
     * RSLV_TIME is not set here, so the new row takes whatever the table supplies. If that is
     * NULL, the row counts at once in isBannedDeviceAttribute.
     */
    @Override
    public void add(BannedDeviceAttr bannedDeviceAttr)
        throws DAOException
    {
        Connection connection = getConnection();
        CallableStatement cs = null;

        try
        {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_BANNED_DEVICE_ATTRS");
            sBuilder.append(" (ATTR_NAME, ATTR_VALUE, VLT_ID)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?)");
            cs = connection.prepareCall(sBuilder.toString());
            // Bind order follows the column list: name, value, violation id.
            cs.setString(1, bannedDeviceAttr.getAttrName());
            cs.setString(2, bannedDeviceAttr.getAttrValue());
            cs.setString(3, bannedDeviceAttr.getViolationId());
            cs.executeUpdate();
        }
        catch (SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            // There is no result set here, so null is passed in its place.
            cleanDbResources(null, cs);
        }
    }

    /**
     * Only the three resolve columns change; the stored attribute value and keys stay as they are.
     * If no row has this violation id and name, executeUpdate changes zero rows and nothing
     * signals it.
     */
    @Override
    public void update(BannedDeviceAttr bannedDeviceAttr)
        throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;

        try
        {
            StringBuilder sBuilder = new StringBuilder("UPDATE SSO_BANNED_DEVICE_ATTRS");
            sBuilder.append(" SET");
            sBuilder.append(" RSLV_TIME = ? ");
            sBuilder.append(" ,RSLV_USER_NAME = ? ");
            sBuilder.append(" ,RSLV_NOTES = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" VLT_ID = ?");
            sBuilder.append(" AND ATTR_NAME = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            // A null resolve time writes NULL, which returns the row to the unresolved state that
            // isBannedDeviceAttribute counts.
            ps.setTimestamp(1, bannedDeviceAttr.getResolveTime());
            ps.setString(2, bannedDeviceAttr.getResolveUserName());
            ps.setString(3, bannedDeviceAttr.getResolveNotes());
            // The key values come last, matching the order of the two WHERE placeholders.
            ps.setString(4, bannedDeviceAttr.getViolationId());
            ps.setString(5, bannedDeviceAttr.getAttrName());
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Both parts of BannedDeviceAttrPK are required. The method returns null when no row matches
     * and otherwise maps the first row.
     */
    @Override
    public <T extends BannedDeviceAttr> BannedDeviceAttr getByPK(
                    Class<T> bannedDeviceAttrClass,
                    BannedDeviceAttrPK bannedDeviceAttrPK)
        throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The alias BND_ATTR must match the one passed to fillDTO below so that the columns
            // are found.
            entityManager.appendEntitySelect(BannedDeviceAttr.class, "BND_ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_BANNED_DEVICE_ATTRS BND_ATTR");
            sBuilder.append(" WHERE");
            sBuilder.append(" BND_ATTR.VLT_ID = ?");
            sBuilder.append(" AND BND_ATTR.ATTR_NAME = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, bannedDeviceAttrPK.getViolationId());
            ps.setString(2, bannedDeviceAttrPK.getAttrName());
            rs = ps.executeQuery();

            // A missing key yields null rather than an exception.
            if (!rs.next())
                return null;

            return entityManager.fillDTO(bannedDeviceAttrClass, BannedDeviceAttr.class, "BND_ATTR", rs);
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
     * Only rows whose RSLV_TIME is NULL count, so a resolved row stays in the table without
     * banning anything. Example: rows (A, x, resolved) and (A, x, unresolved) give true; with only
     * the resolved row, the result is false. The name and the value must both match as the
     * database compares them.
     */
    @Override
    public boolean isBannedDeviceAttribute(String attrName, String attrValue)
        throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // VLT_ID is selected but never read; the test is only whether any row exists.
            sBuilder.append(" VLT_ID");
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_BANNED_DEVICE_ATTRS BND_ATTR");
            sBuilder.append(" WHERE");
            sBuilder.append(" BND_ATTR.ATTR_NAME = ?");
            sBuilder.append(" AND BND_ATTR.ATTR_VALUE = ?");
            sBuilder.append(" AND BND_ATTR.RSLV_TIME IS NULL");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, attrName);
            ps.setString(2, attrValue);
            rs = ps.executeQuery();

            // One matching row is enough, so several unresolved violations for the same pair still
            // give a single true.
            if (!rs.next())
                return false;

            return true;
        }
        catch (SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            // The result set and statement are released whether true, false or an exception ends
            // the method.
            cleanDbResources(rs, ps);
        }
    }
}
