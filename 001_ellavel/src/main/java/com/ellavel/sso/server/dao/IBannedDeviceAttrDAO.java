/*
 * Persistence contract for rows holding a banned attribute name and value under a violation id.
 * Rows are keyed by violation id and attribute name together. It supports insert, update of
 * resolve details, lookup by that pair and a check for unresolved bans.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.BannedDeviceAttr;
import com.ellavel.sso.server.entity.BannedDeviceAttrPK;

public interface IBannedDeviceAttrDAO
    extends DAOObject
{
    public void add(BannedDeviceAttr bannedDeviceAttr)
        throws DAOException;

    public void update(BannedDeviceAttr bannedDeviceAttr)
        throws DAOException;

    public <T extends BannedDeviceAttr> BannedDeviceAttr getByPK(
                    Class<T> bannedDeviceAttrClass,
                    BannedDeviceAttrPK bannedDeviceAttrPK)
        throws DAOException;

    /**
     * In BannedDeviceAttrDAOImpl this is true only when an unresolved row matches both name and
     * value.
     */
    public boolean isBannedDeviceAttribute(
                    String attrname, String attrValue)
        throws DAOException;
}
