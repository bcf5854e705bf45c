/*
 * Hands out one shared DAO implementation per interface and one JDBC connection per thread.
 * getObject builds the implementation's class name from the interface and the dialect setting,
 * creates the implementation by reflection and caches it. DAO code runs its statements on
 * getConnection's per-thread connection. The transaction methods and removeState act on that same
 * connection, so they must run on the thread that runs the statements.
 */
package com.ellavel.common.dao;

import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves DAO interfaces to the implementations of the configured dialect, and holds one
 * connection per thread. By convention pkg.IFooDAO is implemented by pkg.dialect.FooDAOImpl.
 */
public class DAOManager {

    private static final String SETTINGS = "db.properties";

    private final String dialect;
    private final String url;
    private final String user;
    private final String password;

    /**
     * Shared by all threads; computeIfAbsent creates each implementation at most once per
     * interface.
     */
    private final Map<Class<?>, DAOObject> objects = new ConcurrentHashMap<Class<?>, DAOObject>();
    /**
     * Each thread gets and keeps its own connection here, so concurrent threads do not share one.
     */
    private final ThreadLocal<Connection> connections = new ThreadLocal<Connection>();

    public DAOManager() {
        Properties settings = SharedUtils.loadSettings(SETTINGS);
        dialect = settings.getProperty("dialect");
        url = settings.getProperty("url");
        user = settings.getProperty("user");
        password = settings.getProperty("password");
    }

    public <T extends DAOObject> T getObject(Class<T> daoInterface) {
        return daoInterface.cast(objects.computeIfAbsent(daoInterface, this::createObject));
    }

    private DAOObject createObject(Class<?> daoInterface) {
        // Example: IRowDAO in com.ellavel.common.dao with dialect mysql gives
        // com.ellavel.common.dao.mysql.RowDAOImpl, since substring(1) drops the interface's first
        // letter.
        String name = daoInterface.getPackage().getName() + "." + dialect + "."
                + daoInterface.getSimpleName().substring(1) + "Impl";
        try {
            return (DAOObject) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing class or no-argument constructor becomes an unchecked ConfigException and
            // nothing is cached, so the next call tries again.
            throw new ConfigException("No " + dialect + " implementation of " + daoInterface.getName(), e);
        }
    }

    /**
     * The current thread's connection, opened on first use.
     */
    public Connection getConnection() throws DAOException {
        Connection connection = connections.get();
        try {
            // A connection that was closed since it was bound is replaced rather than handed out.
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(url, user, password);
                connections.set(connection);
            }
            return connection;
        } catch (SQLException e) {
            throw new DAOException("Cannot connect to " + url, e);
        }
    }

    public void openTransaction() throws DAOException {
        try {
            getConnection().setAutoCommit(false);
        } catch (SQLException e) {
            throw new DAOException("Cannot open a transaction", e);
        }
    }

    public void closeTransaction(boolean commit) throws DAOException {
        Connection connection = getConnection();
        try {
            if (commit) {
                connection.commit();
            } else {
                connection.rollback();
            }
            // Restores auto-commit so later statements on this thread commit one by one again.
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new DAOException("Cannot close the transaction", e);
        }
    }

    /**
     * Closes the current thread's connection.
     */
    public void removeState() {
        Connection connection = connections.get();
        // Unbinds before closing, so even a failed close leaves the thread without the old
        // connection.
        connections.remove();
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // already unusable
            }
        }
    }
}
