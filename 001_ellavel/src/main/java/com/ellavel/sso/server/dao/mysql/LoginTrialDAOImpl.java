/*
 * Reads and writes login attempt records in SSO_LGN_TRIALS over plain JDBC, using the connection,
 * entity mapper and exception wrapping that DAODbObject supplies. A single trial is stored under a
 * request id and trial number. Trials can be fetched by that pair or by request, and counted per
 * request or per failure reason. The report methods search and getSearchCount apply one shared
 * filter set over trials, requests and host attributes, so a page of results and its total come
 * from the same conditions. Every method wraps SQLException into DAOException and hands its
 * statement and result set to cleanDbResources in finally.
 */
package com.ellavel.sso.server.dao.mysql;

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
	@Override
	public void add(LoginTrial loginTrial) throws DAOException {
		Connection connection = getConnection();
		CallableStatement cs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("INSERT INTO");
			sBuilder.append(" SSO_LGN_TRIALS");
			sBuilder.append(" (REQ_ID, TRL_NUM, TIME, USER_NAME, INV_RSN_ID, INV_TRL_ID)");
			sBuilder.append(" VALUES");
			sBuilder.append(" (?,?,?,?,?,?)");

			// The six placeholders follow the column list order. Column 5, the reason id, is bound
			// through the inherited setInt helper rather than cs.setInt, unlike the trial number
			// in column 2.
			cs = connection.prepareCall(sBuilder.toString());
			cs.setString(1, loginTrial.getRequestId());
			cs.setInt(2, loginTrial.getTrialNumber());
			cs.setTimestamp(3, loginTrial.getTime());
			cs.setString(4, loginTrial.getUserName());
			setInt(cs, 5, loginTrial.getReasonId());
			cs.setString(6, loginTrial.getInvTrialId());
			cs.executeUpdate();
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			// An insert produces no result set, so only the statement is passed for cleanup.
			cleanDbResources(null, cs);
		}
	}

	@Override
	public <T extends LoginTrial> LoginTrial getByPK(Class<T> dtoType, LoginTrialPK loginTrialPK)
			throws DAOException {
		Connection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sBuilder = new StringBuilder("SELECT ");
			// The column list comes from entityManager's mapping of LoginTrial under alias
			// LGN_TRL. fillDTO below must receive the same alias to find these columns in the row.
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

			// Only the first row is read, and no match returns null rather than throwing.
			if (!rs.next())
				return null;

			// fillDTO builds an instance of dtoType from the current row, so callers get their
			// requested subclass back.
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

			// Returns every trial for the request. There is no ORDER BY, so list order is whatever
			// the database returns.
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
			// The result is the number of trials already stored for the request: 3 stored trials
			// give 3, and none give 0.
			StringBuilder sBuilder = new StringBuilder("SELECT COUNT(TRL_NUM)");
			sBuilder.append(" FROM SSO_LGN_TRIALS LGN_TRL");
			sBuilder.append(" WHERE");
			sBuilder.append(" LGN_TRL.REQ_ID=?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, requestId);
			rs = ps.executeQuery();

			// COUNT always yields one row, so this fallback to 0 covers only a missing row.
			if (!rs.next())
				return 0;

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
			StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*)");
			sBuilder.append(" FROM SSO_LGN_TRIALS LGN_TRL");
			sBuilder.append(" WHERE");
			sBuilder.append(" LGN_TRL.REQ_ID=?");
			sBuilder.append(" AND LGN_TRL.INV_RSN_ID=?");

			ps = connection.prepareStatement(sBuilder.toString());
			ps.setString(1, requestId);
			// reasonId must equal INV_RSN_ID, so trials with a null reason are never counted here.
			setInt(ps, 2, reasonId);
			rs = ps.executeQuery();

			if (!rs.next())
				return 0;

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
			try {
				StringBuilder sBuilder = new StringBuilder("SELECT ");
				// Positions 1 to 8 of this select list are read back by index in the loop below.
				// Reordering them means changing the getters there too.
				sBuilder.append(" trl.REQ_ID, trl.TRL_NUM, trl.USER_NAME, trl.TIME, clnt.CLNT_DESC, rsn.INV_RSN_DESC, attrs.LHIP, attrs.LHNAME");
				sBuilder.append(" FROM ");
				// The left outer join keeps trials that have no reason row; their reason
				// description comes back null.
				sBuilder.append(" SSO_LGN_TRIALS trl left outer join SSO_INV_REASONS rsn on trl.INV_RSN_ID=rsn.INV_RSN_ID");
				sBuilder.append(",SSO_REQUESTS req");
				sBuilder.append(",SSO_CLIENTS clnt");
				// Derived table attrs gives one row per trial that has an L-H-IP or L-H-NAME
				// attribute. The first branch takes each trial with an IP plus its name if any.
				// The branch after UNION adds trials that have only a name, with LHIP set to null.
				// Trials with neither attribute fail the attrs join below and never appear.
				sBuilder.append(",(");
				sBuilder.append(" SELECT ips.REQ_ID,ips.TRL_NUM,ips.LHIP,names.LHNAME");
				sBuilder.append(" FROM ");
				sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHIP FROM SSO_LGN_TRIAL_ATTRS attrs1 where ATTR_NAME = 'L-H-IP') ips");
				sBuilder.append(" left join");
				sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHNAME FROM SSO_LGN_TRIAL_ATTRS attrs2 where ATTR_NAME = 'L-H-NAME') names");
				sBuilder.append(" on (ips.REQ_ID=names.REQ_ID and ips.TRL_NUM=names.TRL_NUM)");
				sBuilder.append(" UNION ");
				sBuilder.append(" SELECT names.REQ_ID,names.TRL_NUM,NULL,names.LHNAME");
				sBuilder.append(" FROM ");
				sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHIP FROM SSO_LGN_TRIAL_ATTRS attrs1 where ATTR_NAME = 'L-H-IP') ips");
				sBuilder.append(" right join");
				sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHNAME FROM SSO_LGN_TRIAL_ATTRS attrs2 where ATTR_NAME = 'L-H-NAME') names");
				sBuilder.append(" on (ips.REQ_ID=names.REQ_ID and ips.TRL_NUM=names.TRL_NUM)");
				sBuilder.append(" WHERE ips.REQ_ID IS NULL");
				sBuilder.append(" ) attrs");
				sBuilder.append(" WHERE ");
				sBuilder.append(" (trl.REQ_ID=req.REQ_ID and req.CLNT_ID=clnt.CLNT_ID) ");
				sBuilder.append(" and (attrs.REQ_ID=trl.REQ_ID and attrs.TRL_NUM=trl.TRL_NUM)");
				// Each optional filter binds the same value twice, once for the null test and once
				// for the comparison, so a null search field turns that condition off. For
				// example, a null fromDate makes "? is null" true for every row.
				sBuilder.append(" and (? is null or trl.TIME >= ?)");
				// A null toDate compares each row with its own time, so it turns the upper bound off.
				sBuilder.append(" and (trl.TIME <= coalesce(?, trl.TIME))");
				sBuilder.append(" and (? is null or req.CLNT_ID=?)");				
				// This condition has no off state. succeeded true binds 1 and keeps only trials
				// with a null reason; false binds 0 and keeps only trials that have a reason.
				sBuilder.append(" and ((?=0 and trl.INV_RSN_ID is not null) or (?=1 and trl.INV_RSN_ID is null))");
				sBuilder.append(" and (? is null or trl.INV_RSN_ID=?)");
				sBuilder.append(" and (? is null or trl.USER_NAME=?)");
				sBuilder.append(" and (? is null or attrs.LHIP=?)");
				sBuilder.append(" and (? is null or attrs.LHNAME=?)");
				sBuilder.append(" ORDER BY ");
				// the sort column is put into the SQL text, so only plain column references are accepted
				if (loginTrialSearchDTO.getSortColumn() == null
						|| !loginTrialSearchDTO.getSortColumn().matches("[A-Za-z0-9_.]+"))
					sBuilder.append("trl.REQ_ID");
				else {
					sBuilder.append(loginTrialSearchDTO.getSortColumn());
					if (!loginTrialSearchDTO.isSortAscending())
						sBuilder.append(" DESC");
				}
				sBuilder.append(" LIMIT ?,?");
				
				System.out.println(sBuilder.toString());
				
				ps = connection.prepareStatement(sBuilder.toString());
				// Placeholders 1 to 15 must follow the order of the ? marks in the WHERE clause
				// above. They are bound in the same order as in getSearchCount.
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
				// MySQL LIMIT takes offset then count, and startIndex is 1-based. For example,
				// startIndex 21 with rowCount 20 gives LIMIT 20,20, which is rows 21 to 40 of the
				// sorted result.
				ps.setInt(16, loginTrialSearchDTO.getStartIndex() - 1);
				ps.setInt(17, loginTrialSearchDTO.getRowCount());
				rs = ps.executeQuery();

				List<ISSOLoginTrialDTO> loginTrials = new ArrayList<ISSOLoginTrialDTO>();

				// One SSOLoginTrialDTO is built per row, with columns read by position as listed
				// in the select.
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
			}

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
			// Counts with the same filters and parameter bindings as search but without ORDER BY
			// or LIMIT, giving the total across all pages. Unlike search, it joins neither
			// SSO_CLIENTS nor SSO_INV_REASONS.
			StringBuilder sBuilder = new StringBuilder("SELECT COUNT(*) FROM");
			sBuilder.append(" SSO_LGN_TRIALS trl");
			sBuilder.append(",SSO_REQUESTS req");
			sBuilder.append(",(");
			sBuilder.append(" SELECT ips.REQ_ID,ips.TRL_NUM,ips.LHIP,names.LHNAME");
			sBuilder.append(" FROM ");
			sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHIP FROM SSO_LGN_TRIAL_ATTRS attrs1 where ATTR_NAME = 'L-H-IP') ips");
			sBuilder.append(" left join");
			sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHNAME FROM SSO_LGN_TRIAL_ATTRS attrs2 where ATTR_NAME = 'L-H-NAME') names");
			sBuilder.append(" on (ips.REQ_ID=names.REQ_ID and ips.TRL_NUM=names.TRL_NUM)");
			sBuilder.append(" UNION ");
			sBuilder.append(" SELECT names.REQ_ID,names.TRL_NUM,NULL,names.LHNAME");
			sBuilder.append(" FROM ");
			sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHIP FROM SSO_LGN_TRIAL_ATTRS attrs1 where ATTR_NAME = 'L-H-IP') ips");
			sBuilder.append(" right join");
			sBuilder.append(" (SELECT REQ_ID, TRL_NUM, ATTR_VALUE LHNAME FROM SSO_LGN_TRIAL_ATTRS attrs2 where ATTR_NAME = 'L-H-NAME') names");
			sBuilder.append(" on (ips.REQ_ID=names.REQ_ID and ips.TRL_NUM=names.TRL_NUM)");
			sBuilder.append(" WHERE ips.REQ_ID IS NULL");
			sBuilder.append(" ) attrs");
			sBuilder.append(" WHERE ");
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
			
			System.out.println(sBuilder.toString());
			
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

			// COUNT(*) always returns one row, so this 0 only covers a missing row.
			if (!rs.next())
				return 0;

			return rs.getInt(1);
		} catch (SQLException e) {
			throw getWrappedException(e);
		} finally {
			cleanDbResources(rs, ps);
		}
	}

}
