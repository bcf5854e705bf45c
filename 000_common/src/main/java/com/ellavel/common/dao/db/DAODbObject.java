/*
 * Gives JDBC DAOs the calling thread's connection from the shared DAOManager, so their statements
 * join any transaction a business object opened on that thread. It also gives them the shared
 * entity mapper, closing of result sets and statements, and nullable int binding.
 */
package com.ellavel.common.dao.db;

import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Base of the JDBC DAO implementations. They work on the current thread's connection and never
 * close it.
 */
public abstract class DAODbObject implements DAOObject {

    /**
     * The single EntityManager, so each entity's mapping is parsed once for all DAOs.
     */
    protected final EntityManager entityManager = EntityManager.getInstance();

    protected Connection getConnection() throws DAOException {
        return SharedUtils.getDAOManager().getConnection();
    }

    protected DAOException getWrappedException(SQLException e) {
        return new DAOException(e.getMessage(), e);
    }

    /**
     * Result set first, then statement; a failure here is dropped, as the caller already has its
     * result or its own exception.
     */
    protected void cleanDbResources(ResultSet rs, Statement stmt) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            // nothing left to release
        }
    }

    /**
     * Binds null as SQL NULL.
     */
    protected void setInt(PreparedStatement ps, int parameterIndex, Integer value) throws SQLException {
        // Example: null binds SQL NULL of type INTEGER, while 5 binds 5.
        if (value == null) {
            ps.setNull(parameterIndex, Types.INTEGER);
        } else {
            ps.setInt(parameterIndex, value);
        }
    }
}
