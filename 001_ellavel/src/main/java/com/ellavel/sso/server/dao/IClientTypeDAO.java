/*
 * Read-only access to ClientType records, listing all of them or fetching one by its string id,
 * each built as the caller's requested subtype.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.ClientType;

import java.util.List;

public interface IClientTypeDAO
    extends DAOObject
{
    public <T extends ClientType> List<T> getAll(
                    Class<T> clientTypeClass)
        throws DAOException;
    
    public <T extends ClientType> ClientType getByPK(
                    Class<T> clientTypeClass, String clientTypeId)
        throws DAOException;
}
