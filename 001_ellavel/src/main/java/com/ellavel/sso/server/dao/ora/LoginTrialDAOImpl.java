/*
 * Reads and writes login attempts in the SSO_LGN_TRIALS table through JDBC, each attempt keyed by
 * a request id and a trial number. Every method takes its connection from the inherited
 * getConnection, builds the SQL in a StringBuilder and binds parameters by position. In finally,
 * each method passes its statement and result set to cleanDbResources, and any SQLException is
 * rethrown as the exception that getWrappedException returns. Lookups by key or request id let the
 * inherited entityManager write the select list and map the rows. The search and getSearchCount
 * queries join requests and per-trial attributes, apply the same optional filters, and search also
 * reads its columns by position.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.ILoginTrialDAO;
import com.ellavel.sso.server.dto.reports.ISSOLoginTrialDTO;
import com.ellavel.sso.server.dto.reports.ISSOLoginTrialSearchDTO;
import com.ellavel.sso.server.dto.reports.impl.SSOLoginTrialDTO;
import com.ellavel.sso.server.entity.LoginTrial;
import com.ellavel.sso.server.entity.LoginTrialPK;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoginTrialDAOImpl extends DAODbObject implements ILoginTrialDAO {

    /**
     * Inserts one trial row; the six placeholders follow the column list order, so a column added
     * to that list needs every later bind index shifted to match.
     */
    @Override
    public void add(LoginTrial loginTrial) throws DAOException {

        Connection connection = this.getConnection();

        CallableStatement cs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_LGN_TRIALS");
            sBuilder.append(" (REQ_ID, TRL_NUM, TIME, USER_NAME, INV_RSN_ID, INV_TRL_ID)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?,?,?)");

            cs = connection.prepareCall(sBuilder.toString());

            cs.setString(1, loginTrial.getRequestId());
            cs.setInt(2, loginTrial.getTrialNumber());
            cs.setTimestamp(3, loginTrial.getTime());
            cs.setString(4, loginTrial.getUserName());
            // The reason id is bound through the inherited setInt helper rather than cs.setInt,
            // unlike the trial number at position 2.
            setInt(cs, 5, loginTrial.getReasonId());
            cs.setString(6, loginTrial.getInvTrialId());
            cs.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, cs);
        }
    }

    /**
     * Looks up one trial by the composite key of request id and trial number, returning null when
     * no row matches; only the first row fetched is mapped.
     */
    @Override
    public <T extends LoginTrial> LoginTrial getByPK(Class<T> dtoType, LoginTrialPK loginTrialPK) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The select list is written under alias LGN_TRL, and fillDTO below reads the same
            // alias, so the two must change together.
            entityManager.appendEntitySelect(LoginTrial.class, "LGN_TRL", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" SSO_LGN_TRIALS LGN_TRL");
            sBuilder.append(" WHERE");
            sBuilder.append(" LGN_TRL.REQ_ID = ?");
            sBuilder.append(" AND LGN_TRL.TRL_NUM = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            ps.setString(1, loginTrialPK.getRequestId());
            ps.setInt(2, loginTrialPK.getTrialNumber());

            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return entityManager.fillDTO(dtoType, LoginTrial.class, "LGN_TRL", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns every trial of one request, mapped to dtoType by the entity manager from the result
     * set under the LGN_TRL alias.
     */
    @Override
    public <T extends LoginTrial> List<T> getByRequestId(Class<T> dtoType, String requestId) throws DAOException {
        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");
            entityManager.appendEntitySelect(LoginTrial.class, "LGN_TRL", sBuilder);

            sBuilder.append(" FROM");
            sBuilder.append(" SSO_LGN_TRIALS LGN_TRL");
            sBuilder.append(" WHERE");
            sBuilder.append(" LGN_TRL.REQ_ID = ?");

            ps = connection.prepareStatement(sBuilder.toString());

            ps.setString(1, requestId);

            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, LoginTrial.class, "LGN_TRL", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    /**
     * Returns the count of stored trials for the request as the next number; a request with three
     * rows gives 3, and an unknown request gives 0.
     */
    @Override
    public int getNextTrialNumber(String requestId) throws DAOException {

        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // COUNT(TRL_NUM) counts only rows whose trial number is not null.
            StringBuilder sBuilder = new StringBuilder("SELECT COUNT(TRL_NUM)");
            sBuilder.append(" FROM SSO_LGN_TRIALS LGN_TRL");
            sBuilder.append(" WHERE");
            sBuilder.append(" LGN_TRL.REQ_ID=?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, requestId);

            rs = ps.executeQuery();

            // An aggregate without GROUP BY always returns exactly one row, so this branch is only
            // a guard.
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }

    }

    /**
     * Counts the trials of a request whose INV_RSN_ID equals the given reason id.
     */
    @Override
    public int getNumberOfTrialsWithReason(String requestId, int reasonId) throws DAOException {

        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*)");
            sBuilder.append(" FROM SSO_LGN_TRIALS LGN_TRL");
            sBuilder.append(" WHERE");
            sBuilder.append(" LGN_TRL.REQ_ID=?");
            sBuilder.append(" AND LGN_TRL.INV_RSN_ID=?");

            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, requestId);
            setInt(ps, 2, reasonId);

            rs = ps.executeQuery();

            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }

    }

    /**
     * Returns one page of trials matching the filter, each with its client description, reason
     * description and the L-H-IP and L-H-NAME attribute values.
     */
    @Override
    public List<ISSOLoginTrialDTO> search(ISSOLoginTrialSearchDTO loginTrialSearchDTO) throws DAOException {

        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // The ordered query is wrapped twice: rst1 numbers the sorted rows with Oracle ROWNUM,
            // which starts at 1, and the outer level filters on that number, because ROWNUM cannot
            // be tested against a lower bound inside the query that assigns it.
            StringBuilder sBuilder = new StringBuilder("SELECT rst2.* FROM (SELECT rst1.*, ROWNUM RN FROM (");

            sBuilder.append(" SELECT");
            sBuilder.append(" trl.REQ_ID, trl.TRL_NUM, trl.USER_NAME, trl.TIME, clnt.CLNT_DESC, rsn.INV_RSN_DESC, attrs.LHIP, attrs.LHNAME");
            sBuilder.append(" FROM ");
            sBuilder.append(" SSO_LGN_TRIALS trl, ");
            sBuilder.append(" SSO_REQUESTS req, ");
            sBuilder.append(" SSO_CLIENTS clnt, ");
            sBuilder.append(" SSO_INV_REASONS rsn, ");
            sBuilder.append(" (");
            sBuilder.append(" SELECT ");
            // The full outer join of the IP rows and the name rows keeps a trial that has only one
            // of the two attributes, and decode takes the key from whichever side is present.
            sBuilder.append(" decode(ips.REQ_ID, null, names.REQ_ID, ips.REQ_ID) REQ_ID");
            sBuilder.append(" , decode(ips.TRL_NUM, null, names.TRL_NUM, ips.TRL_NUM) TRL_NUM");
            sBuilder.append(" , ips.LHIP");
            sBuilder.append(" , names.LHNAME");
            sBuilder.append(" FROM ");
            sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHIP FROM SSO_LGN_TRIAL_ATTRS attrs1 where ATTR_NAME = 'L-H-IP') ips ");
            sBuilder.append(" full outer join");
            sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHNAME FROM SSO_LGN_TRIAL_ATTRS attrs2 where ATTR_NAME = 'L-H-NAME') names ");
            sBuilder.append(" on ");
            sBuilder.append(" (ips.REQ_ID=names.REQ_ID and ips.TRL_NUM=names.TRL_NUM) ");
            sBuilder.append(" ) attrs");
            sBuilder.append(" WHERE (trl.REQ_ID=req.REQ_ID and req.CLNT_ID=clnt.CLNT_ID) ");
            // The (+) makes the reason join outer, so trials without a reason id still appear,
            // with a null reason description.
            sBuilder.append(" and (trl.INV_RSN_ID=rsn.INV_RSN_ID(+))");
            // This join to attrs is inner, so a trial with neither attribute row is left out of
            // the result.
            sBuilder.append(" and (attrs.REQ_ID=trl.REQ_ID and attrs.TRL_NUM=trl.TRL_NUM)");

            // Each optional filter has the form (? is null or column = ?) and binds the same value
            // twice, so passing null switches that filter off.
            sBuilder.append(" and (? is null or trl.TIME >= ?)");
            // With a null to date, coalesce compares the time with itself, which leaves the upper
            // bound open.
            sBuilder.append(" and (trl.TIME <= coalesce(?, trl.TIME))");
            sBuilder.append(" and (? is null or req.CLNT_ID=?)");
            // Positions 6 and 7 get the same flag: 1 keeps only rows with no reason id, 0 keeps
            // only rows that have one.
            sBuilder.append(" and ((?=0 and trl.INV_RSN_ID is not null) or (?=1 and trl.INV_RSN_ID is null))");
            sBuilder.append(" and (? is null or trl.INV_RSN_ID=?)");
            sBuilder.append(" and (? is null or trl.USER_NAME=?)");

            sBuilder.append(" and (? is null or attrs.LHIP=?)");
            sBuilder.append(" and (? is null or attrs.LHNAME=?)");

            sBuilder.append(" ORDER BY ");
            sBuilder.append(loginTrialSearchDTO.getSortColumn());
            if (loginTrialSearchDTO.isSortAscending()) {
                sBuilder.append(" ASC");
            } else {
                sBuilder.append(" DESC");
            }
            // Keeps row numbers from startIndex up to but excluding startIndex plus rowCount;
            // startIndex 11 and rowCount 10 yield rows 11 to 20.
            sBuilder.append(")rst1)rst2 WHERE rst2.RN >= ? and rst2.RN < ?");

            ps = connection.prepareStatement(sBuilder.toString());

            // Binds follow the placeholder order above, two per filter except the to date, which
            // needs only one.
            ps.setTimestamp(1, loginTrialSearchDTO.getFromDate());
            ps.setTimestamp(2, loginTrialSearchDTO.getFromDate());
            ps.setTimestamp(3, loginTrialSearchDTO.getToDate());
            ps.setString(4, loginTrialSearchDTO.getClientId());
            ps.setString(5, loginTrialSearchDTO.getClientId());
            if (loginTrialSearchDTO.isSucceeded()) {
                ps.setInt(6, 1);
                ps.setInt(7, 1);
            } else {
                ps.setInt(6, 0);
                ps.setInt(7, 0);
            }
            setInt(ps, 8, loginTrialSearchDTO.getReasonId());
            setInt(ps, 9, loginTrialSearchDTO.getReasonId());
            ps.setString(10, loginTrialSearchDTO.getUserName());
            ps.setString(11, loginTrialSearchDTO.getUserName());
            ps.setString(12, loginTrialSearchDTO.getLocalHostIp());
            ps.setString(13, loginTrialSearchDTO.getLocalHostIp());
            ps.setString(14, loginTrialSearchDTO.getLocalHostName());
            ps.setString(15, loginTrialSearchDTO.getLocalHostName());
            ps.setInt(16, loginTrialSearchDTO.getStartIndex());
            ps.setInt(17, loginTrialSearchDTO.getStartIndex() + loginTrialSearchDTO.getRowCount());

            rs = ps.executeQuery();

            List<ISSOLoginTrialDTO> loginTrials = new ArrayList<ISSOLoginTrialDTO>();
            // Columns are read by position in the order of the inner select list, so reordering
            // that list means changing these getters too.
            while (rs.next()) {
                SSOLoginTrialDTO loginTrial = new SSOLoginTrialDTO();
                loginTrial.setRequestId(rs.getString(1));
                loginTrial.setTrialNum(rs.getInt(2));
                loginTrial.setUserName(rs.getString(3));
                loginTrial.setTime(rs.getTimestamp(4));
                loginTrial.setClientDesc(rs.getString(5));
                loginTrial.setReasonDesc(rs.getString(6));
                loginTrial.setLocalHostIp(rs.getString(7));
                loginTrial.setLocalHostName(rs.getString(8));

                loginTrials.add(loginTrial);
            }

            return loginTrials;
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }

    }

    /**
     * Counts the rows matching the filters of search, binding positions 1 to 15 in the same order
     * but without the page bounds, so a caller can size its paging.
     */
    @Override
    public int getSearchCount(ISSOLoginTrialSearchDTO loginTrialSearchDTO) throws DAOException {

        Connection connection = getConnection();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            StringBuilder sBuilder = new StringBuilder("SELECT ");

            // Unlike search, this query joins neither SSO_CLIENTS nor SSO_INV_REASONS; it keeps
            // the inner join to attrs, so trials with no attribute rows are not counted.
            sBuilder.append(" COUNT(*) FROM");
            sBuilder.append(" SSO_LGN_TRIALS trl, ");
            sBuilder.append(" SSO_REQUESTS req,");
            sBuilder.append(" (");
            sBuilder.append(" SELECT ");
            sBuilder.append(" decode(ips.REQ_ID, null, names.REQ_ID, ips.REQ_ID) REQ_ID");
            sBuilder.append(" , decode(ips.TRL_NUM, null, names.TRL_NUM, ips.TRL_NUM) TRL_NUM");
            sBuilder.append(" , ips.LHIP");
            sBuilder.append(" , names.LHNAME");
            sBuilder.append(" FROM ");
            sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHIP FROM SSO_LGN_TRIAL_ATTRS attrs1 where ATTR_NAME = 'L-H-IP') ips ");
            sBuilder.append(" full outer join");
            sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHNAME FROM SSO_LGN_TRIAL_ATTRS attrs2 where ATTR_NAME = 'L-H-NAME') names ");
            sBuilder.append(" on     ");
            sBuilder.append(" (ips.REQ_ID=names.REQ_ID and ips.TRL_NUM=names.TRL_NUM) ");
            sBuilder.append(" ) attrs");
            sBuilder.append(" WHERE     ");
            sBuilder.append(" (trl.REQ_ID=req.REQ_ID) ");
            sBuilder.append(" and (attrs.REQ_ID=trl.REQ_ID and attrs.TRL_NUM=trl.TRL_NUM)");

            sBuilder.append(" and (? is null or trl.TIME >= ?)");
            sBuilder.append(" and (trl.TIME <= coalesce(?, trl.TIME))");
            sBuilder.append(" and (? is null or req.CLNT_ID=?)");
            sBuilder.append(" and ((?=0 and trl.INV_RSN_ID is not null) or (?=1 and trl.INV_RSN_ID is null))");
            sBuilder.append(" and (? is null or trl.INV_RSN_ID=?)");
            sBuilder.append(" and (? is null or trl.USER_NAME=?)");
            sBuilder.append(" and (? is null or attrs.LHIP=?)");
            sBuilder.append(" and (? is null or attrs.LHNAME=?)");

            ps = connection.prepareStatement(sBuilder.toString());

            ps.setTimestamp(1, loginTrialSearchDTO.getFromDate());
            ps.setTimestamp(2, loginTrialSearchDTO.getFromDate());
            ps.setTimestamp(3, loginTrialSearchDTO.getToDate());
            ps.setString(4, loginTrialSearchDTO.getClientId());
            ps.setString(5, loginTrialSearchDTO.getClientId());
            if (loginTrialSearchDTO.isSucceeded()) {
                ps.setInt(6, 1);
                ps.setInt(7, 1);
            } else {
                ps.setInt(6, 0);
                ps.setInt(7, 0);
            }
            setInt(ps, 8, loginTrialSearchDTO.getReasonId());
            setInt(ps, 9, loginTrialSearchDTO.getReasonId());
            ps.setString(10, loginTrialSearchDTO.getUserName());
            ps.setString(11, loginTrialSearchDTO.getUserName());
            ps.setString(12, loginTrialSearchDTO.getLocalHostIp());
            ps.setString(13, loginTrialSearchDTO.getLocalHostIp());
            ps.setString(14, loginTrialSearchDTO.getLocalHostName());
            ps.setString(15, loginTrialSearchDTO.getLocalHostName());

            rs = ps.executeQuery();

            // As in the other counts, COUNT(*) yields one row, so returning 0 here is only a
            // guard.
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }

    }

}
