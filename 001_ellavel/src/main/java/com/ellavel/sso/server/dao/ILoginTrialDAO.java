/*
 * Records login trials grouped under a request id. Trials are added, then fetched by composite key
 * or by request id, and numbered and counted per request. search and getSearchCount take the same
 * search DTO, so one criteria object drives both the report rows and their total.
 */
package com.ellavel.sso.server.dao;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dto.reports.ISSOLoginTrialDTO;
import com.ellavel.sso.server.dto.reports.ISSOLoginTrialSearchDTO;
import com.ellavel.sso.server.entity.LoginTrial;
import com.ellavel.sso.server.entity.LoginTrialPK;

import java.util.List;

public interface ILoginTrialDAO
    extends DAOObject
{
    public void add(LoginTrial loginTrial)
        throws DAOException;

    public <T extends LoginTrial> LoginTrial getByPK(
                Class<T> loginTrialClass, LoginTrialPK loginTrialPK)
        throws DAOException;

    public <T extends LoginTrial> List<T> getByRequestId(
                Class<T> loginTrialClass, String requestId)
        throws DAOException;

    /**
     * The result is scoped to a single request id, like getByRequestId.
     */
    public int getNextTrialNumber(String requestId)
        throws DAOException;

    /**
     * reason is an integer code, and only trials of the given request are counted.
     */
    public int getNumberOfTrialsWithReason(String requestId, int reason)
        throws DAOException;

    public List<ISSOLoginTrialDTO> search(ISSOLoginTrialSearchDTO searchDTO)
        throws DAOException;

    public int getSearchCount(ISSOLoginTrialSearchDTO searchDTO)
        throws DAOException;
}
