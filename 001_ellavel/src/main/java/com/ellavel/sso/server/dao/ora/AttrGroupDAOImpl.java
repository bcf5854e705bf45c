/*
 * Declares no members; it only ties DAODbObject to the IAttrGroupDAO interface.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.sso.server.dao.IAttrGroupDAO;

public class AttrGroupDAOImpl extends DAODbObject implements IAttrGroupDAO
{
    
}
