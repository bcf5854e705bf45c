package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.sso.server.dao.IAttrGroupDAO;

/**
 * DAO implementation for (attribute group) entity
 */
public class AttrGroupDAOImpl extends DAODbObject implements IAttrGroupDAO {

}
