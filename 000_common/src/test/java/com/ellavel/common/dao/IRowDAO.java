/*
 * A test DAO interface; the manager resolves it to the dialect's RowDAOImpl.
 */
package com.ellavel.common.dao;

import com.ellavel.common.dao.exceptions.DAOException;

import java.util.List;

public interface IRowDAO extends DAOObject {

    List<Row> select(String sql) throws DAOException;

    void execute(String sql) throws DAOException;
}
