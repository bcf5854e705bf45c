/*
 * Declares no operations of its own, only what DAOObject provides.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;

public interface IAttrGroupDAO
    extends DAOObject
{
}
