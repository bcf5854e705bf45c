/*
 * Maintains KillReason records through insert, update and a full listing built as the caller's
 * subtype; no single-record lookup is declared.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.KillReason;

import java.util.List;

public interface IKillReasonDAO
    extends DAOObject
{
    public void add(KillReason killReason)
        throws DAOException;

    public void update(KillReason killReason)
        throws DAOException;

    public <T extends KillReason> List<T> getAll(Class<T> killReasonClass)
        throws DAOException;
}
