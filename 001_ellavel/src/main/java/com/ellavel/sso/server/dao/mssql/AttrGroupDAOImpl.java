/*
 * Database-backed IAttrGroupDAO that adds nothing beyond what DAODbObject supplies.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.sso.server.dao.IAttrGroupDAO;

public class AttrGroupDAOImpl
    extends DAODbObject
    implements IAttrGroupDAO
{
}
