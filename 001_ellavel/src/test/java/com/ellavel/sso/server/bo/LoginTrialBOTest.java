/*
 * Checks the login-trial reports by making trials through SSOTestSupport and searching them back
 * by device. One request yields three trials: the no-password trial, one wrong password and the
 * correct one. The searches then vary date range, user, reason and paging, comparing search
 * results with getSearchCount.
 */
package com.ellavel.sso.server.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.exceptions.SSOWrongPasswordException;
import com.ellavel.sso.server.SSOTestSupport;
import com.ellavel.sso.server.dto.reports.ISSOLoginTrialDTO;
import com.ellavel.sso.server.dto.reports.impl.SSOLoginTrialSearchDTO;
import com.ellavel.sso.server.entity.Client;
import com.ellavel.sso.server.entity.InvReason;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;

public class LoginTrialBOTest {

    private final LoginTrialBO bo = new LoginTrialBO();

    /**
     * Asks for the first page of up to ten trials up to now on one device, filtered by outcome.
     */
    private static SSOLoginTrialSearchDTO search(String localHostIp, boolean succeeded) {
        SSOLoginTrialSearchDTO dto = new SSOLoginTrialSearchDTO();
        dto.setToDate(SharedUtils.getTimestamp());
        dto.setSucceeded(succeeded);
        dto.setLocalHostIp(localHostIp);
        dto.setStartIndex(1);
        dto.setRowCount(10);
        return dto;
    }

    @Test
    public void searchFiltersTrialsAndPages() throws Exception {
        SSOTestSupport sso = new SSOTestSupport();
        String user = SSOTestSupport.addUser("pw");
        // Starts a second early so the from-date covers the trials made below.
        Timestamp start = new Timestamp(System.currentTimeMillis() - 1000);
        ISSORequestInfoDTO request = sso.createRequest();
        sso.login(request, "", "");
        try {
            sso.login(request, user, "bad");
            fail();
        } catch (SSOWrongPasswordException e) {
            // recorded with reason 27
        }
        sso.login(request, user, "pw");

        SSOLoginTrialSearchDTO succeeded = search(sso.device, true);
        succeeded.setFromDate(start);
        succeeded.setClientId(SSOTestSupport.CLIENT_KEY);
        succeeded.setSortColumn("trl.TRL_NUM");
        succeeded.setSortAscending(false);
        List<ISSOLoginTrialDTO> trials = bo.search(succeeded);
        // Trial zero and the final trial both count as succeeded; sorted descending, the last
        // trial comes first.
        assertEquals(2, trials.size());
        assertEquals(2, trials.get(0).getTrialNum());
        assertEquals(sso.device, trials.get(0).getLocalHostName());
        // The count matches the search size when everything fits on one page.
        assertEquals(2, bo.getSearchCount(succeeded));
        // Without an upper date the same two trials are found.
        succeeded.setToDate(null);
        assertEquals(2, bo.search(succeeded).size());
        assertEquals(2, bo.getSearchCount(succeeded));

        succeeded.setUserName(user);
        succeeded.setRowCount(1);
        // Only the final trial carries the user name, and the count ignores the row limit.
        assertEquals(1, bo.getSearchCount(succeeded));
        succeeded.setStartIndex(2);
        // With one row per page, start index 2 is past the single match, so the page is empty.
        assertEquals(0, bo.search(succeeded).size());

        SSOLoginTrialSearchDTO failed = search(sso.device, false);
        failed.setReasonId(27);
        trials = bo.search(failed);
        // The wrong password is the only failed trial, recorded under reason 27.
        assertEquals(1, trials.size());
        assertEquals("Wrong password", trials.get(0).getReasonDesc());
        failed.setReasonId(26);
        assertEquals(0, bo.getSearchCount(failed));
    }

    @Test
    public void listsReasonsAndUnlockedClients() throws Exception {
        List<InvReason> reasons = bo.getAllInvReasons();
        // Checks the reason list by size only, as a lower bound.
        assertTrue(reasons.size() >= 41);
        boolean seededClient = false;
        for (Client client : bo.getAllClients()) {
            // The seeded client must be listed and unlocked.
            seededClient |= SSOTestSupport.CLIENT_KEY.equals(client.getKey()) && !client.isLocked();
        }
        assertTrue(seededClient);
    }
}
