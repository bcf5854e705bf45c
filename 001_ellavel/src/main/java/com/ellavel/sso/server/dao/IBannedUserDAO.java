/*
 * Persistence contract for BannedUser records keyed by user name: insert, update, typed lookup and
 * a yes/no ban check.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.BannedUser;

public interface IBannedUserDAO
    extends DAOObject
{
    public void add(BannedUser bannedUser)
        throws DAOException;

    public void update(BannedUser bannedUser)
        throws DAOException;

    /**
     * The class argument selects which BannedUser subtype the implementation builds.
     */
    public <T extends BannedUser> BannedUser getByPK(
                Class<T> bannedUserClass, String userName)
        throws DAOException;

    public boolean isBannedUser(String userName)
        throws DAOException;
}
