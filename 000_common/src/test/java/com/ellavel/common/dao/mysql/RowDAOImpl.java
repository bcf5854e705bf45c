/*
 * A test JDBC DAO on the thread's connection. select builds its column list from Row's mapping
 * with alias R, appends the caller's FROM text and fills a Row from each result row. execute runs
 * any statement without a result.
 */
package com.ellavel.common.dao.mysql;

import com.ellavel.common.dao.IRowDAO;
import com.ellavel.common.dao.Row;
import com.ellavel.common.dao.db.DAODbObject;
import com.ellavel.common.dao.exceptions.DAOException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class RowDAOImpl extends DAODbObject implements IRowDAO {

    @Override
    public List<Row> select(String from) throws DAOException {
        StringBuilder sql = new StringBuilder("SELECT ");
        // Alias R here must match the one passed to fillDTOsList and the one the caller's FROM
        // text gives.
        entityManager.appendEntitySelect(Row.class, "R", sql);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The caller's text follows FROM verbatim, so it must name the table and its alias R.
            ps = getConnection().prepareStatement(sql.append(" FROM ").append(from).toString());
            rs = ps.executeQuery();
            return entityManager.fillDTOsList(Row.class, Row.class, "R", rs);
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            // Closes the result set and statement only; the connection stays open for the thread.
            cleanDbResources(rs, ps);
        }
    }

    @Override
    public void execute(String sql) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = getConnection().prepareStatement(sql);
            ps.execute();
        } catch (SQLException e) {
            throw getWrappedException(e);
        } finally {
            cleanDbResources(null, ps);
        }
    }
}
