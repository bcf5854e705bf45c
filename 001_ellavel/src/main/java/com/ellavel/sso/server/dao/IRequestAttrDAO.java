/*
 * Stores and queries RequestAttr records. It supports insert, key lookup, all attributes of one
 * request id, attributes filtered by scope and integer method id, and attributes for a method name
 * and client type id.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.RequestAttr;
import com.ellavel.sso.server.entity.RequestAttrPK;

import java.util.List;

public interface IRequestAttrDAO
    extends DAOObject
{
    public void add(RequestAttr requestAttr)
        throws DAOException;

    public <T extends RequestAttr> RequestAttr getByPK(
                Class<T> requestAttrClass, RequestAttrPK requestAttrPK)
        throws DAOException;

    public <T extends RequestAttr> List<T> getByRequestId(
                Class<T> requestAttrClass, String requestId)
        throws DAOException;

    public <T extends RequestAttr> List<T> getByScopeAndMethod(
                Class<T> requestAttrClass, String scope, int methodId)
        throws DAOException;

    /**
     * Unlike getByScopeAndMethod, the method here is passed as a String, not as an int id.
     */
    public <T extends RequestAttr> List<T> getClientTypeAttrs(
                Class<T> requestAttrClass, String method, String clientTypeId)
        throws DAOException;
}
