/*
 * Read-only lookup contract for Attribute entities. Each method takes the concrete subclass to
 * build, so callers get their own Attribute subtype back. AttributeDAOImpl implements it with SQL
 * queries.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.Attribute;

import java.util.List;

public interface IAttributeDAO
    extends DAOObject
{
    public <T extends Attribute> Attribute getByPK(
                    Class<T> attributeClass, String attrName)
        throws DAOException;

    public <T extends Attribute> List<T> getAll(
                    Class<T> attributeClass)
        throws DAOException;

    /**
     * In AttributeDAOImpl the method is taken from SSOCoreContext, not from a parameter.
     */
    public <T extends Attribute> List<T> getMethodAttrs(
                    Class<T> attributeClass)
        throws DAOException;
}
