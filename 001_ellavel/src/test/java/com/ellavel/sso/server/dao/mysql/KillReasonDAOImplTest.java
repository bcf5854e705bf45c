/*
 * Checks that updating a kill reason through the DAO replaces its description. The test builds
 * reasons as anonymous subclasses, adds one with a fresh id, updates it, then scans every stored
 * reason for that id.
 */
package com.ellavel.sso.server.dao.mysql;

import static org.junit.Assert.assertEquals;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.server.dao.IKillReasonDAO;
import com.ellavel.sso.server.entity.KillReason;

import org.junit.Test;

public class KillReasonDAOImplTest {

    /**
     * Returns a KillReason whose getters are fixed to the given values.
     */
    private static KillReason reason(int id, String desc) {
        return new KillReason() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getId() {
                return id;
            }

            @Override
            public String getDesc() {
                return desc;
            }
        };
    }

    @Test
    public void updateChangesTheDescription() throws Exception {
        IKillReasonDAO dao = SharedUtils.getDAOManager().getObject(IKillReasonDAO.class);
        // Keeps the low 30 bits of the clock, so the id is never negative and is unlikely to clash
        // with earlier runs.
        int id = (int) (System.nanoTime() & 0x3fffffff);
        dao.add(reason(id, "old"));
        dao.update(reason(id, "new"));
        String desc = null;
        // If no stored row has the id, desc stays null and the assertion fails.
        for (KillReason reason : dao.getAll(KillReason.class)) {
            if (reason.getId() == id) {
                desc = reason.getDesc();
            }
        }
        assertEquals("new", desc);
    }
}
