/*
 * Records and reads login trials kept in SSO_LGN_TRIALS over JDBC, each one identified by a
 * request id and a trial number. Every method takes the connection from the inherited
 * getConnection, builds its SQL in a StringBuilder, binds values by position, turns any
 * SQLException into a DAOException through getWrappedException, and in finally passes its result
 * set and statement, never the connection, to cleanDbResources. The entity reads let entityManager
 * write the column list under an alias, then fill objects from the rows under that same alias.
 * search and getSearchCount share one filter block and one binding order, so a page of results and
 * its total are worked out from the same conditions.
 */
package com.ellavel.sso.server.dao.mssql;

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

/**
 * Implementation of the ILoginTrialDAO interface.
 * 
 * @see ILoginTrialDAO
 */
public class LoginTrialDAOImpl extends DAODbObject implements ILoginTrialDAO {

    @Override
    public void add(LoginTrial loginTrial) throws DAOException {
        Connection connection = getConnection();
        CallableStatement cs = null;
        try {
            // Inserts one row; the six placeholders are bound by position in the order of the
            // column list, so a new column needs a name here, a placeholder and a setter call
            // below.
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
            // The reason id goes through the inherited setInt helper, as in the other methods that
            // bind a reason; search treats a trial stored with no reason id as a succeeded one.
            setInt(cs, 5, loginTrial.getReasonId());
            cs.setString(6, loginTrial.getInvTrialId());
            cs.executeUpdate();
        } catch (SQLException e) {
            // The wrapped exception is what leaves the method, so callers only ever see
            // DAOException for database failures.
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, cs);
        }
    }

    @Override
    public <T extends LoginTrial> LoginTrial getByPK(Class<T> dtoType, LoginTrialPK loginTrialPK) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The alias LGN_TRL given to appendEntitySelect must match the FROM alias below and
            // the alias later passed to fillDTO, since both the column list and the filling go by
            // it.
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
            // No row for the key gives null; otherwise only the first row is read.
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
            // Every trial of the request is returned; with no ORDER BY the list comes in whatever
            // order the database yields.
            return entityManager.fillDTOsList(dtoType, LoginTrial.class, "LGN_TRL", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public int getNextTrialNumber(String requestId) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Counts the trials already stored for the request and returns that count as the next
            // trial number, so with three rows stored the result is 3. COUNT without GROUP BY
            // returns one row even when nothing matches, so an unknown request also gives 0.
            StringBuilder sBuilder = new StringBuilder("SELECT COUNT(TRL_NUM)");
            sBuilder.append(" FROM SSO_LGN_TRIALS LGN_TRL");
            sBuilder.append(" WHERE");
            sBuilder.append(" LGN_TRL.REQ_ID=?");
            ps = connection.prepareStatement(sBuilder.toString());
            ps.setString(1, requestId);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public int getNumberOfTrialsWithReason(String requestId, int reasonId) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Counts only the trials of one request that were stored with the given reason id.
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
            }
            return rs.getInt(1);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public List<ISSOLoginTrialDTO> search(ISSOLoginTrialSearchDTO loginTrialSearchDTO) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The inner query numbers every matching row with ROW_NUMBER in the chosen sort order,
            // and the outer query keeps one page of those numbers.
            StringBuilder sBuilder = new StringBuilder("SELECT * FROM");
            sBuilder.append("(");
            sBuilder.append(" SELECT");
            sBuilder.append(" trl.REQ_ID, trl.TRL_NUM, trl.USER_NAME, trl.TIME, clnt.CLNT_DESC, rsn.INV_RSN_DESC, attrs.LHIP, attrs.LHNAME");
            sBuilder.append(",ROW_NUMBER() OVER (ORDER BY ");
            String sortColumn = loginTrialSearchDTO.getSortColumn();
            // the sort column is written into the SQL text, so only plain column names are accepted
            if (sortColumn == null || !sortColumn.matches("[\\w.]+")) {
                // The fallback sorts by request id ascending and ignores isSortAscending.
                sBuilder.append("trl.REQ_ID");
            } else {
                sBuilder.append(sortColumn);
                if (!loginTrialSearchDTO.isSortAscending()) {
                    sBuilder.append(" DESC");
                }
            }
            // n is the row number that the outer WHERE pages on.
            sBuilder.append(") n");
            sBuilder.append(" FROM ");
            sBuilder.append(" SSO_LGN_TRIALS trl left outer join SSO_INV_REASONS rsn on trl.INV_RSN_ID=rsn.INV_RSN_ID");
            sBuilder.append(" ,SSO_REQUESTS req");
            sBuilder.append(" ,SSO_CLIENTS clnt");
            // The attrs derived table puts a trial's L-H-IP and L-H-NAME attribute values on one
            // row; the full outer join keeps a trial that has only one of the two, and the CASE
            // expressions take the key from whichever side is present.
            sBuilder.append(" ,(");
            sBuilder.append(" SELECT ");
            sBuilder.append(" (CASE WHEN ips.REQ_ID IS NULL THEN names.REQ_ID ELSE ips.REQ_ID END) REQ_ID");
            sBuilder.append(" ,(CASE WHEN ips.TRL_NUM IS NULL THEN names.TRL_NUM ELSE ips.TRL_NUM END) TRL_NUM");
            sBuilder.append(" ,ips.LHIP");
            sBuilder.append(" ,names.LHNAME");
            sBuilder.append(" FROM ");
            sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHIP FROM SSO_LGN_TRIAL_ATTRS attrs1 where ATTR_NAME = 'L-H-IP') ips");
            sBuilder.append(" full outer join");
            sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHNAME FROM SSO_LGN_TRIAL_ATTRS attrs2 where ATTR_NAME = 'L-H-NAME') names");
            sBuilder.append(" on (ips.REQ_ID=names.REQ_ID and ips.TRL_NUM=names.TRL_NUM) ");
            sBuilder.append(" ) attrs");
            sBuilder.append(" WHERE ");
            sBuilder.append(" (trl.REQ_ID=req.REQ_ID and req.CLNT_ID=clnt.CLNT_ID) ");
            // This join on attrs leaves out any trial that has neither attribute, so such trials
            // never appear in the results.
            sBuilder.append(" and (attrs.REQ_ID=trl.REQ_ID and attrs.TRL_NUM=trl.TRL_NUM)");
            // Each optional filter is written as (? is null or condition) and gets the same value
            // bound twice, so a null criterion drops that condition.
            sBuilder.append(" and (? is null or trl.TIME >= ?)");
            // A null toDate compares each row with its own time, so it turns this bound off.
            sBuilder.append(" and (trl.TIME <= coalesce(?, trl.TIME))");
            sBuilder.append(" and (? is null or req.CLNT_ID=?)");
            // The outcome filter is not optional: flag 1 keeps trials with no reason id and flag 0
            // keeps those with one.
            sBuilder.append(" and ((?=0 and trl.INV_RSN_ID is not null) or (?=1 and trl.INV_RSN_ID is null))");
            sBuilder.append(" and (? is null or trl.INV_RSN_ID=?)");
            sBuilder.append(" and (? is null or trl.USER_NAME=?)");
            sBuilder.append(" and (? is null or attrs.LHIP=?)");
            sBuilder.append(" and (? is null or attrs.LHNAME=?)");
            // Keeps rows numbered from startIndex inclusive up to startIndex plus rowCount
            // exclusive; ROW_NUMBER starts at 1, so startIndex 21 with rowCount 10 returns rows 21
            // to 30.
            sBuilder.append(") rst WHERE n>=? AND n<?");
            ps = connection.prepareStatement(sBuilder.toString());
            // Binding positions follow the placeholders in the text: 1 and 2 from date, 3 to date,
            // 4 and 5 client, 6 and 7 outcome flag, 8 and 9 reason, 10 and 11 user, 12 and 13 host
            // IP, 14 and 15 host name, 16 and 17 page bounds.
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
            // A page with no matching rows yields an empty list, not null.
            List<ISSOLoginTrialDTO> loginTrials = new ArrayList<ISSOLoginTrialDTO>();
            while (rs.next()) {
                SSOLoginTrialDTO loginTrial = new SSOLoginTrialDTO();
                // Columns are read by position in the inner select order; the row number n comes
                // ninth and is not read.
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

    @Override
    public int getSearchCount(ISSOLoginTrialSearchDTO loginTrialSearchDTO) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Counts the rows that search pages through, without row numbering or page bounds; its
            // filter text and bindings 1 to 15 mirror search, so a change to one needs the same
            // change in the other. Unlike search, it does not join SSO_CLIENTS.
            StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*) FROM");
            sBuilder.append(" SSO_LGN_TRIALS trl, ");
            sBuilder.append(" SSO_REQUESTS req,");
            sBuilder.append(" (");
            sBuilder.append(" SELECT ");
            sBuilder.append(" (CASE WHEN ips.REQ_ID IS NULL THEN names.REQ_ID ELSE ips.REQ_ID END) REQ_ID");
            sBuilder.append(" ,(CASE WHEN ips.TRL_NUM IS NULL THEN names.TRL_NUM ELSE ips.TRL_NUM END) TRL_NUM");
            sBuilder.append(" ,ips.LHIP");
            sBuilder.append(" ,names.LHNAME");
            sBuilder.append(" FROM ");
            sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHIP FROM SSO_LGN_TRIAL_ATTRS attrs1 where ATTR_NAME = 'L-H-IP') ips ");
            sBuilder.append(" full outer join");
            sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHNAME FROM SSO_LGN_TRIAL_ATTRS attrs2 where ATTR_NAME = 'L-H-NAME') names ");
            sBuilder.append(" on (ips.REQ_ID=names.REQ_ID and ips.TRL_NUM=names.TRL_NUM) ");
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
            // COUNT(*) without GROUP BY yields one row, so the 0 branch only guards an empty
            // result.
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }

}
