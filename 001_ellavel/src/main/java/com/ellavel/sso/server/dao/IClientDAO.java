/*
 * Client storage contract: insert, lookup by a key string whose kind is given by ClientKeyType,
 * and a list of every client.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.entity.ClientKeyType;

import java.util.List;

public interface IClientDAO
    extends DAOObject
{
    public void add(Client client)
        throws DAOException;

    /**
     * Unlike getAll, this lets the caller choose the Client subtype returned.
     */
    public <T extends Client> Client getByKey(
                Class<T> clientDTOClass, 
                String key, ClientKeyType keyType)
        throws DAOException;

    public List<Client> getAll()
        throws DAOException;
}
