/*
 * Stores attributes attached to a login trial. Callers can insert one, fetch one by its composite
 * key, or fetch every attribute of a trial by passing that trial's LoginTrialPK.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.entity.LoginTrialAttr;
import com.ellavel.sso.server.entity.LoginTrialAttrPK;
import com.ellavel.sso.server.entity.LoginTrialPK;

import java.util.List;

public interface ILoginTrialAttrDAO
    extends DAOObject
{
    public void add(LoginTrialAttr loginTrialAttr)
        throws DAOException;

    public <T extends LoginTrialAttr> LoginTrialAttr getByPK(
                Class<T> loginTrialAttrClass, LoginTrialAttrPK loginTrialAttrPK)
        throws DAOException;

    /**
     * Takes the parent trial's key rather than a LoginTrialAttrPK, so the result covers all
     * attributes of that trial.
     */
    public <T extends LoginTrialAttr> List<T> getByTrial(
                Class<T> loginTrialAttrClass,
                LoginTrialPK loginTrialPK)
        throws DAOException;
}
