/*
 * Runs the DAO manager against the configured database, through the test dialect implementation
 * RowDAOImpl. It checks the class-name convention and caching, the mapping of NULL, int and flag
 * columns into Row, and commit versus rollback.
 */
package com.ellavel.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ellavel.common.dao.mysql.RowDAOImpl;
import com.ellavel.common.shared.SharedUtils;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DAOManagerTest {

    /**
     * The shared manager, so the DAO and both tests work on the same per-thread connection.
     */
    private final DAOManager manager = SharedUtils.getDAOManager();
    private final IRowDAO dao = manager.getObject(IRowDAO.class);

    @After
    public void closeConnection() {
        // Closing the connection also drops its temporary table T, so the next test's CREATE does
        // not clash.
        manager.removeState();
    }

    @Test
    public void resolvesTheDialectImplementationAndFillsRowsByAliasLabels() throws Exception {
        assertSame(RowDAOImpl.class, dao.getClass());
        // A second lookup must return the cached instance.
        assertSame(dao, manager.getObject(IRowDAO.class));
        dao.execute("CREATE TEMPORARY TABLE T (ROW_NAME VARCHAR(10), ROW_COUNT INT, ROW_TOTAL INT, ROW_FLAG TINYINT(1))");
        dao.execute("INSERT INTO T VALUES ('a', 2, NULL, 1), ('b', 3, 4, 0)");
        // "T R" becomes the FROM clause and gives the table the alias R that RowDAOImpl selects
        // with.
        List<Row> rows = dao.select("T R ORDER BY ROW_NAME");
        assertEquals(2, rows.size());
        assertEquals("a", rows.get(0).name);
        assertEquals(2, rows.get(0).count);
        // Row 'a' has NULL total, which the Integer field keeps as null.
        assertNull(rows.get(0).total);
        assertTrue(rows.get(0).flag);
        assertEquals(Integer.valueOf(4), rows.get(1).total);
        assertFalse(rows.get(1).flag);
    }

    @Test
    public void closeTransactionCommitsOrRollsBack() throws Exception {
        dao.execute("CREATE TEMPORARY TABLE T (ROW_NAME VARCHAR(10), ROW_COUNT INT, ROW_TOTAL INT, ROW_FLAG TINYINT(1))");
        // The first insert is committed and the second rolled back, so only 'kept' remains.
        manager.openTransaction();
        dao.execute("INSERT INTO T VALUES ('kept', 1, 1, 0)");
        manager.closeTransaction(true);
        manager.openTransaction();
        dao.execute("INSERT INTO T VALUES ('dropped', 1, 1, 0)");
        manager.closeTransaction(false);
        List<Row> rows = dao.select("T R");
        assertEquals(1, rows.size());
        assertEquals("kept", rows.get(0).name);
        // closeTransaction must leave auto-commit on.
        assertTrue(manager.getConnection().getAutoCommit());
    }
}
