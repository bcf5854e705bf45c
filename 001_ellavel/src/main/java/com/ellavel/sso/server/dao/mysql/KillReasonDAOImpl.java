/*
 * Reads and writes kill reasons in SSO_KILL_REASONS, each row holding an integer id and a
 * description. Inserts and description updates bind values straight from the entity. The
 * full-table read builds its column list and maps rows to DTOs of a caller-chosen subtype through
 * the inherited entityManager. Every method takes its connection from the base class and releases
 * its statement, and its result set where one exists, in a finally block.
 */
package com.ellavel.sso.server.dao.mysql;

import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.sso.server.dao.IKillReasonDAO;
import com.ellavel.sso.server.entity.KillReason;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * DAO implementation for entity KillReason. 
 *
 */
public class KillReasonDAOImpl extends DAODbObject implements IKillReasonDAO {

    @Override
    public void add(KillReason killReason) throws DAOException {
        Connection connection = this.getConnection();
        CallableStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("INSERT INTO");
            sBuilder.append(" SSO_KILL_REASONS");
            sBuilder.append(" (KIL_RSN_ID, KIL_RSN_DESC)");
            sBuilder.append(" VALUES");
            sBuilder.append(" (?,?)");
            ps = connection.prepareCall(sBuilder.toString());
            ps.setInt(1, killReason.getId());
            ps.setString(2, killReason.getDesc());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    @Override
    public void update(KillReason killReason) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        try {
            StringBuilder sBuilder = new StringBuilder("UPDATE SSO_KILL_REASONS");
            sBuilder.append(" SET");
            sBuilder.append(" KIL_RSN_DESC = ? ");
            sBuilder.append(" WHERE");
            sBuilder.append(" KIL_RSN_ID = ?");

            ps = connection.prepareStatement(sBuilder.toString());
            // Parameters follow the SQL text, not the class layout: the description fills the SET
            // placeholder first and the id fills the WHERE placeholder second.
            ps.setString(1, killReason.getDesc());
            ps.setInt(2, killReason.getId());
            // The affected-row count is ignored, so an id with no matching row changes nothing and
            // raises no error here.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(null, ps);
        }
    }

    @Override
    public <T extends KillReason> List<T> getAll(Class<T> dtoType) throws DAOException {
        Connection connection = this.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sBuilder = new StringBuilder("SELECT ");
            // The KL_RSN alias appears in appendEntitySelect, the FROM clause and fillDTOsList;
            // keep all three identical so the selected columns map back to fields.
            entityManager.appendEntitySelect(KillReason.class, "KL_RSN", sBuilder);
            sBuilder.append(" FROM");
            // There is no WHERE or ORDER BY clause, so every row is read, in whatever order the
            // database returns.
            sBuilder.append(" SSO_KILL_REASONS KL_RSN");

            ps = connection.prepareStatement(sBuilder.toString());
            rs = ps.executeQuery();

            return entityManager.fillDTOsList(dtoType, KillReason.class, "KL_RSN", rs);
        } catch (SQLException e) {
            throw this.getWrappedException(e);
        } finally {
            this.cleanDbResources(rs, ps);
        }
    }
}
