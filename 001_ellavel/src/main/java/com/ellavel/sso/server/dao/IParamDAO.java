/*
 * Reads Param records, either all at once as the caller's subtype or one value as a String looked
 * up by parameter name.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.Param;

import java.util.List;

public interface IParamDAO
    extends DAOObject
{
    public <T extends Param> List<T> getAll(Class<T> paramClass)
        throws DAOException;

    public String getParamValue(String paramName)
        throws DAOException;
}
