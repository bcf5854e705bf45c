/*
 * Writes and reads rows of SSO_VIOLATIONS over JDBC: add inserts a record, setResolved flags one
 * as resolved, and getByPK loads one by id. Each method takes its connection from getConnection.
 * Any SQLException is replaced by the result of getWrappedException. The statement, and any result
 * set, is released in finally through cleanDbResources.
 */
package com.ellavel.sso.server.dao.ora;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IViolationDAO;
import com.ellavel.sso.server.entity.Violation;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ViolationDAOImpl extends DAODbObject implements IViolationDAO {

    /**
     * Inserts a violation tied to a request id and an INV_TRL_ID value, with a device flag and its
     * time. IS_RESOLVED is not written here and is only changed by setResolved.
     */
    @Override
    public void add(Violation violation) throws DAOException {
        Connection connection = getConnection();
        CallableStatement cs = null;

        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_VIOLATIONS");
            sBuilder.append(" (VLT_ID, REQ_ID, INV_TRL_ID, IS_FOR_DEVICE, TIME)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?,?,?,?)");
            cs = connection.prepareCall(sBuilder.toString());
            cs.setString(1, violation.getId());
	    cs.setString(2, violation.getRequestId());
            cs.setString(3, violation.getInvTrialId());
            cs.setBoolean(4, violation.isForDevice());
            cs.setTimestamp(5, violation.getTime());

            cs.executeUpdate();

        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, cs);
        }
    }

    /**
     * Marks a violation resolved by id. No method here clears the flag again. An unknown id
     * updates zero rows without raising an error.
     */
    @Override
    public void setResolved(String violationId) throws DAOException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE SSO_VIOLATIONS");
            sBuilder.append(" SET");
            sBuilder.append(" IS_RESOLVED = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" VLT_ID = ?");
            ps = connection.prepareStatement(sBuilder.toString());
            // The resolved flag is bound as the integer 1.
            ps.setInt(1, 1);
	    ps.setString(2, violationId);
	    
            ps.executeUpdate();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }

    /**
     * Loads one violation by id, returning null when no row matches. The VLT alias must agree
     * across appendEntitySelect, the FROM clause and fillDTO.
     */
    @Override
    public <T extends Violation> Violation getByPK(Class<T> dtoType, String violationId) throws DAOException {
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
            ps.setString(1, violationId);

            rs = ps.executeQuery();

	    if (!rs.next())
		return null;

            return entityManager.fillDTO(dtoType, Violation.class, "VLT", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(rs, ps);
        }
    }
}
