/*
 * Stores and reads attributes of login trials in SSO_LGN_TRIAL_ATTRS, where a row is identified by
 * request id, trial number and attribute name. add inserts one name/value pair, and getByPK
 * fetches a single attribute using all three key parts. getByTrial fetches every attribute sharing
 * the first two key parts, taken from a LoginTrialPK. Reads use entityManager with the
 * LGN_TRL_ATTR alias to build the select list and map rows into the caller's type. All methods
 * wrap SQLException and pass their resources to cleanDbResources in finally.
 */
package com.ellavel.sso.server.dao.mssql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.ILoginTrialAttrDAO;
import com.ellavel.sso.server.entity.LoginTrialAttr;
import com.ellavel.sso.server.entity.LoginTrialAttrPK;
import com.ellavel.sso.server.entity.LoginTrialPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class LoginTrialAttrDAOImpl extends DAODbObject implements ILoginTrialAttrDAO
{

    @Override
    public void add(LoginTrialAttr loginTrialAttr) throws DAOException
    {
        Connection connection = getConnection();
        CallableStatement cs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_LGN_TRIAL_ATTRS");
            // The column order fixes the parameter indexes below: REQ_ID is 1, TRL_NUM 2,
            // ATTR_NAME 3 and ATTR_VALUE 4.
            sBuilder.append(" (REQ_ID, TRL_NUM, ATTR_NAME, ATTR_VALUE)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?)");
            
            cs = connection.prepareCall(sBuilder.toString());
            cs.setString(1, loginTrialAttr.getRequestId());
            cs.setInt(2, loginTrialAttr.getTrialNumber());
            cs.setString(3, loginTrialAttr.getAttrName());
            cs.setString(4, loginTrialAttr.getAttrValue());
            cs.executeUpdate();
        }
        catch(SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(null, cs);
        }
    }

    @Override
    public <T extends LoginTrialAttr> LoginTrialAttr getByPK(
            Class<T> dtoType,
            LoginTrialAttrPK loginTrialAttrPK) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(LoginTrialAttr.class, "LGN_TRL_ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_LGN_TRIAL_ATTRS LGN_TRL_ATTR");
            sBuilder.append(" WHERE");
            // All three key parts are required. For example, request id "r1", trial 2 and name
            // "ip" match only that one attribute of that one trial.
            sBuilder.append(" LGN_TRL_ATTR.REQ_ID = ?");
            sBuilder.append(" AND LGN_TRL_ATTR.TRL_NUM = ?");
            sBuilder.append(" AND LGN_TRL_ATTR.ATTR_NAME = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, loginTrialAttrPK.getRequestId());
            ps.setInt(2, loginTrialAttrPK.getTrialNumber());
            ps.setString(3, loginTrialAttrPK.getAttrName());
            
            rs = ps.executeQuery();
            // Returns null when the attribute is absent; otherwise only the first row is mapped.
            if(rs.next() == false)
            {
                return null;
            }
            return entityManager.fillDTO(dtoType, LoginTrialAttr.class, "LGN_TRL_ATTR", rs);
        }
        catch(SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public <T extends LoginTrialAttr> List<T> getByTrial(
            Class<T> dtoType,
            LoginTrialPK loginTrialPK) throws DAOException
    {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(LoginTrialAttr.class, "LGN_TRL_ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_LGN_TRIAL_ATTRS LGN_TRL_ATTR");
            sBuilder.append(" WHERE");
            // This filters on request id and trial number only, so every attribute name of the
            // trial is returned. For example, trial 2 of "r1" with attributes "ip" and "agent"
            // gives two DTOs.
            sBuilder.append(" LGN_TRL_ATTR.REQ_ID = ?");
            sBuilder.append(" AND LGN_TRL_ATTR.TRL_NUM = ?");
            
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, loginTrialPK.getRequestId());
            ps.setInt(2, loginTrialPK.getTrialNumber());
            
            rs = ps.executeQuery();
            // The cursor is passed unread so that fillDTOsList iterates it; rs is still handed to
            // cleanDbResources in finally.
            return entityManager.fillDTOsList(dtoType, LoginTrialAttr.class, "LGN_TRL_ATTR", rs);
        }
        catch(SQLException e)
        {
            throw getWrappedException(e);
        }
        finally
        {
            cleanDbResources(rs, ps);
        }
    }

}
