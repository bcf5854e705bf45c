/*
 * Persists and looks up named attributes of a login trial in SSO_LGN_TRIAL_ATTRS, where a row is
 * identified by request id, trial number and attribute name. Rows are inserted one at a time.
 * Reads either match all three key columns to fetch a single attribute, or match only the first
 * two to collect every attribute of one trial. The inherited entityManager maps query rows to DTOs
 * under the LGN_TRL_ATTR alias, and SQL failures surface as the exception built by
 * getWrappedException.
 */
package com.ellavel.sso.server.dao.mysql;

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

/**
 * DAO implementation for entity LoginTrialAttr. 
 *
 */
public class LoginTrialAttrDAOImpl extends DAODbObject implements ILoginTrialAttrDAO {

    @Override
    public void add(LoginTrialAttr loginTrialAttr) throws DAOException {
        Connection connection = this.getConnection();
        CallableStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_LGN_TRIAL_ATTRS");
            sBuilder.append(" (REQ_ID, TRL_NUM, ATTR_NAME, ATTR_VALUE)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?)");
            ps = connection.prepareCall(sBuilder.toString());
            // Values bind in the column-list order REQ_ID, TRL_NUM, ATTR_NAME, ATTR_VALUE; the
            // first three are the same columns the lookups below filter on.
            ps.setString(1, loginTrialAttr.getRequestId());
            ps.setInt(2, loginTrialAttr.getTrialNumber());
            ps.setString(3, loginTrialAttr.getAttrName());
            ps.setString(4, loginTrialAttr.getAttrValue());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    @Override
    public <T extends LoginTrialAttr> LoginTrialAttr getByPK(Class<T> dtoType, LoginTrialAttrPK loginTrialAttrPK) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(LoginTrialAttr.class, "LGN_TRL_ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_LGN_TRIAL_ATTRS LGN_TRL_ATTR");
            sBuilder.append(" WHERE");
            // All three parts of LoginTrialAttrPK are matched, and the LGN_TRL_ATTR alias here
            // must stay the same as the one passed to appendEntitySelect and fillDTO.
            sBuilder.append(" LGN_TRL_ATTR.REQ_ID = ?");
            sBuilder.append(" AND LGN_TRL_ATTR.TRL_NUM = ?");
            sBuilder.append(" AND LGN_TRL_ATTR.ATTR_NAME = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, loginTrialAttrPK.getRequestId());
            ps.setInt(2, loginTrialAttrPK.getTrialNumber());
            ps.setString(3, loginTrialAttrPK.getAttrName());
            rs = ps.executeQuery();
            // An empty result yields null rather than an exception; only the first row is mapped,
            // and any further rows are ignored.
            if (!rs.next()) {
                return null;
            }
            return entityManager.fillDTO(dtoType, LoginTrialAttr.class, "LGN_TRL_ATTR", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }

    @Override
    public <T extends LoginTrialAttr> List<T> getByTrial(Class<T> dtoType, LoginTrialPK loginTrialPK) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(LoginTrialAttr.class, "LGN_TRL_ATTR", sBuilder);
            sBuilder.append(" FROM");
            sBuilder.append(" SSO_LGN_TRIAL_ATTRS LGN_TRL_ATTR");
            sBuilder.append(" WHERE");
            // Only the request id and trial number are filtered, so the list holds every attribute
            // recorded for that one trial, for example all names stored for trial 2 of a request.
            sBuilder.append(" LGN_TRL_ATTR.REQ_ID = ?");
            sBuilder.append(" AND LGN_TRL_ATTR.TRL_NUM = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, loginTrialPK.getRequestId());
            ps.setInt(2, loginTrialPK.getTrialNumber());
            rs = ps.executeQuery();

            // The return expression is evaluated before the finally block runs, so the list is
            // built from the still-open result set before cleanDbResources releases it.
            return entityManager.fillDTOsList(dtoType, LoginTrialAttr.class, "LGN_TRL_ATTR", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }
}
