/*
 * Read-only access to InvReason records by integer id or in full. getAll returns base-typed
 * entities, while getByPK builds the caller's subtype.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.InvReason;

import java.util.List;

public interface IInvReasonDAO
    extends DAOObject
{
    public <T extends InvReason> InvReason getByPK(
                    Class<T> invReasonClass, int invReasonId)
        throws DAOException;

    public List<InvReason> getAll()
           throws DAOException;
}
