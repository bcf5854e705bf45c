/*
 * Insert-only contract for InvTrialAttr records; no read, update or delete is declared.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.InvTrialAttr;

public interface IInvTrialAttrDAO
    extends DAOObject
{
    public void add(InvTrialAttr invTrialAttr)
        throws DAOException;
}
