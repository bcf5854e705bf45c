/*
 * Stores and reads violation rows in SSO_VIOLATIONS through JDBC, using the connection, exception
 * wrapping and cleanup helpers inherited from DAODbObject. A violation is inserted with its
 * request ID, INV_TRL_ID value, device flag and time. It is later marked resolved by its ID and
 * can be read back by primary key into a Violation subtype the caller chooses. Each method
 * rethrows SQLExceptions through getWrappedException and frees its statement and result set in a
 * finally block.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IViolationDAO;
import com.ellavel.sso.server.entity.Violation;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Violation DB functions
 */
public class ViolationDAOImpl extends DAODbObject implements
	IViolationDAO {

    /**
     * @see com.ellavel.sso.server.dao.IViolationDAO#add(com.ellavel.sso.server
     *      .entity.Violation)
     */
    @Override
    public void add(Violation pViolation) throws DAOException {

	Connection connection = getConnection();
	CallableStatement cs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("INSERT INTO");
	    sBuilder.append(" SSO_VIOLATIONS");
	    sBuilder.append(" (VLT_ID, REQ_ID, INV_TRL_ID,"
		    + " IS_FOR_DEVICE, TIME)");

	    sBuilder.append(" VALUES");
	    sBuilder.append(" (?,?,?,?,?)");

	    // Placeholders follow the column order above. IS_RESOLVED is not in the list, so a new row
	    // takes the table's value for it until setResolved runs.
	    cs = connection.prepareCall(sBuilder.toString());
	    cs.setString(1, pViolation.getId());
	    cs.setString(2, pViolation.getRequestId());
	    cs.setString(3, pViolation.getInvTrialId());
	    cs.setBoolean(4, pViolation.isForDevice());
	    cs.setTimestamp(5, pViolation.getTime());

	    cs.executeUpdate();

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(null, cs);
	}

    }

    /**
     * @see com.ellavel.sso.server.dao.IViolationDAO#setResolved(java.lang
     *      .String)
     */
    @Override
    public void setResolved(String pViolationId) throws DAOException {

	Connection connection = getConnection();
	PreparedStatement ps = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("UPDATE") //
		    .append(" ").append("SSO_VIOLATIONS") //
		    .append(" SET") //
		    .append(" IS_RESOLVED = ? ") //
		    .append(" WHERE") //
		    .append(" VLT_ID = ?") //
	    ;

	    ps = connection.prepareStatement(sBuilder.toString());
	    // The flag is written as the integer 1. An unknown violation ID updates zero rows without
	    // raising an error.
	    ps.setInt(1, 1);
	    ps.setString(2, pViolationId);
	    ps.executeUpdate();

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(null, ps);
	}

    }

    @Override
    public <T extends Violation> Violation getByPK(final Class<T> pDTOType,
	    String pViolationId) throws DAOException {

	Connection connection = getConnection();
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {
	    StringBuilder sBuilder = new StringBuilder("SELECT ");
	    entityManager.appendEntitySelect(Violation.class, "VLT", sBuilder);
	    sBuilder.append(" FROM");
	    sBuilder.append(" SSO_VIOLATIONS VLT");

	    sBuilder.append(" WHERE");
	    sBuilder.append(" VLT.VLT_ID = ?");

	    ps = connection.prepareStatement(sBuilder.toString());
	    ps.setString(1, pViolationId);
	    rs = ps.executeQuery();
	    // Returns null when no row has the ID. Otherwise only the first row is mapped, using the
	    // VLT column prefix that the select was built with.
	    if (!rs.next())
		return null;

	    Violation violation = entityManager.fillDTO(pDTOType,
		    Violation.class, "VLT", rs);

	    return violation;

	} catch (SQLException e) {

	    throw getWrappedException(e);
	} finally {
	    cleanDbResources(rs, ps);
	}
    }

}
