/*
 * Stores and queries SessionAttr records keyed by SessionAttrPK. It supports insert, update, key
 * lookup, all attributes of a session, attributes filtered by scope and integer method id, and the
 * shared attributes of a session.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.SessionAttr;
import com.ellavel.sso.server.entity.SessionAttrPK;

import java.util.List;

public interface ISessionAttrDAO
    extends DAOObject
{
    public void add(SessionAttr sessionAttr)
        throws DAOException;

    public void update(SessionAttr sessionAttr)
        throws DAOException;

    public <T extends SessionAttr> SessionAttr getByPK(
                Class<T> sessionAttrClass, SessionAttrPK sessionAttrPK)
        throws DAOException;

    public <T extends SessionAttr> List<T> getBySessionId(
                Class<T> sessionAttrClass, String sessionId)
        throws DAOException;

    public <T extends SessionAttr> List<T> getByScopeAndMethod(
                Class<T> sessionAttrClass, String scope, int methodId)
        throws DAOException;

    /**
     * Takes only a session id; which attributes count as shared is left to the implementation.
     */
    public <T extends SessionAttr> List<T> getSharedAttrs(
                    Class<T> sessionAttrClass,
                    String sessionId)
        throws DAOException;
}
