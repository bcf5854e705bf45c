/*
 * Stores Violation records keyed by a string id. It supports insert, typed lookup and setResolved,
 * which marks a violation by id alone with no resolve details passed.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.Violation;

public interface IViolationDAO
    extends DAOObject
{
    public void add(Violation violation)
        throws DAOException;

    public void setResolved(String violationId)
        throws DAOException;

    public <T extends Violation> Violation getByPK(
                    Class<T> violationClass, String violationId)
        throws DAOException;
}
