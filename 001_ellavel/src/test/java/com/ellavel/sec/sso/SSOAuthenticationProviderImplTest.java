/*
 * Tests the database-backed authentication provider against users that SSOTestSupport.addUser
 * inserts directly. Each rule is driven by one user whose lock flag, permission code or password
 * expiry differs from the accepted default. The last test swaps in the in-memory provider through
 * a system property and resets the factory around the change.
 */
package com.ellavel.sec.sso;

import static com.ellavel.sso.server.SSOTestSupport.addUser;
import static com.ellavel.sso.server.SSOTestSupport.queryValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.ISSOAuthenticationProvider;
import com.ellavel.sso.dto.impl.SSOAuthenticationParamsDTO;
import com.ellavel.sso.exceptions.SSOAppPermissionNotAuthorizedException;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.exceptions.SSOInvalidPasswordFormatException;
import com.ellavel.sso.exceptions.SSOPasswordExpiredException;
import com.ellavel.sso.exceptions.SSOUserLockedException;
import com.ellavel.sso.exceptions.SSOUserNotExistsException;
import com.ellavel.sso.exceptions.SSOWrongPasswordException;
import com.ellavel.sso.server.SSOTestSupport;

import java.sql.Date;

import org.junit.Test;

public class SSOAuthenticationProviderImplTest {

    /**
     * A far-future expiry, so only the rule under test can refuse the user.
     */
    private static final Date FUTURE = Date.valueOf("2099-12-31");

    /**
     * Made directly, not through the factory, so these tests always hit this implementation.
     */
    private final SSOAuthenticationProviderImpl provider = new SSOAuthenticationProviderImpl();

    private static SSOAuthenticationParamsDTO params(String userName, String password) {
        SSOAuthenticationParamsDTO params = new SSOAuthenticationParamsDTO();
        params.setUserName(userName);
        params.setPassword(password);
        return params;
    }

    /**
     * Requires the exact exception class, so a subclass fails the check; the AssertionError from
     * fail is not an SSOException and escapes the catch.
     */
    private void assertRefused(Class<? extends SSOException> expected, SSOAuthenticationParamsDTO params) {
        try {
            provider.authenticate(params);
            fail("expected " + expected.getSimpleName());
        } catch (SSOException e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void authenticateRefusesEachRule() throws Exception {
        // A default user with its own password passes, which shows the later refusals come from
        // the changed field alone.
        provider.authenticate(params(addUser("pw"), "pw"));
        assertRefused(SSOUserNotExistsException.class, params("nobody-here", "pw"));
        assertRefused(SSOWrongPasswordException.class, params(addUser("pw"), "other"));
        String locked = addUser("pw", true, "2", FUTURE);
        // The lock wins over the password check: the user is refused as locked with the wrong
        // password as well as with the right one.
        assertRefused(SSOUserLockedException.class, params(locked, "other"));
        assertRefused(SSOUserLockedException.class, params(locked, "pw"));
        // Only the permission code differs from an accepted user, so this code alone causes the
        // refusal.
        assertRefused(SSOAppPermissionNotAuthorizedException.class, params(addUser("pw", false, "3", FUTURE), "pw"));
        assertRefused(SSOPasswordExpiredException.class,
                params(addUser("pw", false, "1", Date.valueOf("2000-01-01")), "pw"));
    }

    @Test
    public void changePasswordStoresTheNewHashAndExpiry() throws Exception {
        // Expired password and null permission code, yet changePassword still runs and the final
        // authenticate passes.
        String user = addUser("pw", false, null, Date.valueOf("2000-01-01"));
        try {
            // An empty new password is rejected by format before anything is stored.
            provider.changePassword(params(user, "pw"), "");
            fail();
        } catch (SSOInvalidPasswordFormatException e) {
            // expected
        }
        provider.changePassword(params(user, "pw"), "new");
        // The stored hash is salted with the user name, as addUser writes it.
        assertEquals(SharedUtils.hashPassword(user, "new"),
                queryValue("SELECT USER_PASSWORD FROM GN_SEC_USERS WHERE USER_NAME = ?", user));
        // The new expiry is compared as a string with the date SharedUtils.addToSqlDate gives for
        // today and 90, 0, 0.
        assertEquals(SharedUtils.addToSqlDate(SharedUtils.getSqlDateOnly(), 90, 0, 0).toString(),
                queryValue("SELECT PASSWORDEXPIREDATE FROM GN_SEC_USERS WHERE USER_NAME = ?", user));
        provider.authenticate(params(user, "new"));
    }

    @Test
    public void inMemoryProviderIsSelectedBySetting() throws Exception {
        String key = ISSOAuthenticationProvider.class.getName();
        // The factory looks up the implementation under the interface's class name, so this
        // property selects the in-memory provider.
        System.setProperty(key, com.ellavel.sso.server.test.SSOAuthenticationProviderImpl.class.getName());
        // Called before and after the property changes, so the lookup in between sees the new
        // setting and later tests get the default one.
        Factory.terminate();
        try {
            assertNotEquals(SSOAuthenticationProviderImpl.class, Factory.getImplInstance(key).getClass());
            // A full sign-in succeeds for a user that exists only in the in-memory provider.
            assertNotNull(new SSOTestSupport().signIn("user1", "user1").getVerificationCode());
        } finally {
            System.clearProperty(key);
            Factory.terminate();
        }
    }
}
