/*
 * Insert-only contract for InvTrial records; no read, update or delete is declared.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.InvTrial;

public interface IInvTrialDAO
    extends DAOObject
{
    public void add(InvTrial invTrial)
        throws DAOException;
}
