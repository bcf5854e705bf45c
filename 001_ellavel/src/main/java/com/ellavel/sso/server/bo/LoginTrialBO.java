/*
 * Read-only business object for login-trial reporting. search and getSearchCount both hand the
 * same criteria DTO to the login-trial DAO. getAllInvReasons and getAllClients return full lists
 * from the invalid-reason DAO and the client DAO. Those two DAOs are fetched from daoManager on
 * each call, while the login-trial DAO is the one bound through the base constructor. Each method
 * logs a DAOException and rethrows it wrapped in SSOException.
 */
package com.ellavel.sso.server.bo;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.dao.IClientDAO;
import com.ellavel.sso.server.dao.IInvReasonDAO;
import com.ellavel.sso.server.dao.ILoginTrialDAO;
import com.ellavel.sso.server.dto.reports.ISSOLoginTrialDTO;
import com.ellavel.sso.server.dto.reports.ISSOLoginTrialSearchDTO;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.entity.InvReason;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginTrialBO extends SSOBaseBO {

    //***************************ATTRS
    private final Logger logger = LoggerFactory.getLogger(LoginTrialBO.class);
        
    public LoginTrialBO() {
        super(ILoginTrialDAO.class);
    }
    
    /**
     * Pass the same criteria object to this method and to getSearchCount so that the list and the
     * count describe the same query.
     */
    public List<ISSOLoginTrialDTO> search(ISSOLoginTrialSearchDTO loginTrialSearchDTO) throws SSOException{
        logger.info("STARTED");
        try {
            List<ISSOLoginTrialDTO> ssoLoginTrials = getDAOObject().search(loginTrialSearchDTO);
            logger.info("END");
            return ssoLoginTrials;
        } catch (DAOException ex) {
            logger.error("Can not get login trials", ex);
            throw new SSOException("Can not get login trials", ex);
        }
    }
    
    /**
     * Returns the DAO's count as is. Only STARTED is logged on this path.
     */
    public int getSearchCount(ISSOLoginTrialSearchDTO loginTrialSearchDTO) throws SSOException {
        logger.info("STARTED");
        try {
            return getDAOObject().getSearchCount(loginTrialSearchDTO);
        } catch (DAOException ex) {
            logger.error("Can not get login trials", ex);
            throw new SSOException("Can not get login trials", ex);
        }
    }

    /**
     * Returns every invalid-reason entity the DAO holds, with no filtering here.
     */
    public List<InvReason> getAllInvReasons() throws SSOException {
        try {
            return getInvReasonDAO().getAll();
        } catch (DAOException ex) {
            logger.error("Can not get invalid reasons", ex);
            throw new SSOException("Can not get invalid reasons", ex);
        }
    }

    /**
     * Returns every client entity from the client DAO, independent of the login-trial DAO bound to
     * this object.
     */
    public List<Client> getAllClients() throws SSOException {
        try {
            return getClientDAO().getAll();
        } catch (DAOException ex) {
            logger.error("Can not get clients", ex);
            throw new SSOException("Can not get clients", ex);
        }
    }

    /**
     * Narrows the inherited DAO to ILoginTrialDAO. The cast relies on the constructor having
     * registered ILoginTrialDAO.class with the base class.
     */
    @Override
    protected ILoginTrialDAO getDAOObject() {
        return (ILoginTrialDAO) super.getDAOObject();
    }

    /**
     * Fetched from the inherited daoManager on each call rather than cached in a field.
     */
    private IInvReasonDAO getInvReasonDAO() {
        return daoManager.getObject(IInvReasonDAO.class);
    }

    private IClientDAO getClientDAO() {
        return daoManager.getObject(IClientDAO.class);
    }
    
}
