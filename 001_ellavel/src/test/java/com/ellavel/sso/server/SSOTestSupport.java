/*
 * Plays the client application and sign-in page against the server that the factory supplies. An
 * instance owns one device id and a mutable OS user and kill URL, so each test gets its own device
 * and can change context or send a bad kill URL. createRequest and login build the attribute
 * arrays from those fields, and signIn chains them: request, trial zero, password login only if
 * needed, then decryption of the verification code. The static helpers write users into
 * GN_SEC_USERS and read single values back with JDBC.
 */
package com.ellavel.sso.server;

import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.SSOEncryptionContext;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSOAuthenticationParamsDTO;
import com.ellavel.sso.dto.impl.SSOCreateRequestParamsDTO;
import com.ellavel.sso.dto.impl.SSOGetAccessInfoParamsDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.dto.ISSOVerificationInfoDTO;
import com.ellavel.sso.server.dto.impl.SSOLoginParamsDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

/**
 * Calls of the SSO server as a client application and a sign-in page make them, against the
 * database that sso.sql loads. Each device and user is new, so tests do not see each other's bans.
 */
public class SSOTestSupport {

    /**
     * Key and password of the client that sso.sql seeds.
     */
    public static final String CLIENT_KEY = "5f0c3a1e9b7d4c2a8e6f1b3d5a7c9e0f";
    public static final String CLIENT_PASSWORD = "QUL";
    public static final String RETURN_URL = "http://localhost/app/verifyAuth.jsf";

    /**
     * Sent as both L-H-IP and L-H-NAME, so every instance is a device the server has never seen.
     */
    public final String device = "dev-" + UUID.randomUUID();
    public String osUser = "osuser";
    /**
     * Tests set it to null to send the attribute without a value, or to a local listener's URL.
     */
    public String killUrl = "http://localhost/app/killSession.jsf";

    public static ISSOServer server() {
        return (ISSOServer) Factory.getImplInstance(ISSOServer.class);
    }

    public ISSOAttributeDTO[] requestAttrs() {
        // Request attributes add the kill URL; login attributes leave it out.
        return new ISSOAttributeDTO[] { new SSOAttributeDTO("L-H-IP", device), new SSOAttributeDTO("L-H-NAME", device),
                new SSOAttributeDTO("OS-USR-NAME", osUser), new SSOAttributeDTO("HTTP-SSN-KIL-URL", killUrl) };
    }

    public ISSOAttributeDTO[] loginAttrs() {
        return new ISSOAttributeDTO[] { new SSOAttributeDTO("L-H-IP", device), new SSOAttributeDTO("L-H-NAME", device),
                new SSOAttributeDTO("OS-USR-NAME", osUser) };
    }

    public ISSORequestInfoDTO createRequest(String clientKey, String clientPassword) throws SSOException {
        SSOCreateRequestParamsDTO params = new SSOCreateRequestParamsDTO();
        params.setClientKey(clientKey);
        params.setClientPassword(clientPassword);
        // A random client session id with the sid- prefix, which the logout test expects in the
        // posted body.
        params.setClientSessionId("sid-" + UUID.randomUUID());
        params.setClientReturnUrl(RETURN_URL);
        params.setAttributes(requestAttrs());
        return server().createRequest(params);
    }

    public ISSORequestInfoDTO createRequest() throws SSOException {
        return createRequest(CLIENT_KEY, CLIENT_PASSWORD);
    }

    public ISSOVerificationInfoDTO login(ISSORequestInfoDTO request, String userName, String password)
            throws SSOException {
        SSOLoginParamsDTO params = new SSOLoginParamsDTO();
        params.setRequestId(request.getRequestId());
        params.setEncryptedRequestId(
                new SSOEncryptionContext(request.getSecret(), request.getSecretSalt()).encrypt(request.getRequestId()));
        params.setAttributes(loginAttrs());
        SSOAuthenticationParamsDTO auth = new SSOAuthenticationParamsDTO();
        auth.setUserName(userName);
        // Empty user name and password make the trial-zero call.
        auth.setPassword(password);
        params.setAuthenticationParams(auth);
        return server().login(params);
    }

    /**
     * Creates a request and signs in on it: trial 0 first, then with the password.
     */
    public SSOGetAccessInfoParamsDTO signIn(String userName, String password) throws Exception {
        ISSORequestInfoDTO request = createRequest();
        ISSOVerificationInfoDTO verification = login(request, "", "");
        // A non-null reply means the device and context already hold a session, so the password is
        // never sent.
        if (verification == null) {
            verification = login(request, userName, password);
        }
        SSOGetAccessInfoParamsDTO params = new SSOGetAccessInfoParamsDTO();
        params.setRequestToken(request.getRequestToken());
        // The code comes back encrypted with the same secret and salt as the request.
        params.setVerificationCode(new SSOEncryptionContext(request.getSecret(), request.getSecretSalt())
                .decrypt(verification.getEncryptedVerificationCode()));
        return params;
    }

    /**
     * Adds a user to GN_SEC_USERS, with its password hashed as the user store expects.
     */
    public static String addUser(String password, boolean locked, String permissionCode, java.sql.Date expiry)
            throws Exception {
        // u plus the first 12 characters of a random UUID gives a 13-character name that no other
        // test uses.
        String name = "u" + UUID.randomUUID().toString().substring(0, 12);
        Connection connection = SharedUtils.getDAOManager().getConnection();
        // USER_CODE is the table's current maximum plus one, computed in the same statement as the
        // insert.
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO GN_SEC_USERS (USER_CODE, USER_NAME, USER_PASSWORD, PASSWORDEXPIREDATE, IS_LOCKED, "
                        + "APP_PERMISSION_TYPE_CODE) SELECT MAX(USER_CODE) + 1, ?, ?, ?, ?, ? FROM GN_SEC_USERS")) {
            ps.setString(1, name);
            // Salted with the user name, so tests can recompute the stored hash with
            // SharedUtils.hashPassword.
            ps.setString(2, SharedUtils.hashPassword(name, password));
            ps.setDate(3, expiry);
            ps.setBoolean(4, locked);
            ps.setString(5, permissionCode);
            ps.executeUpdate();
        }
        return name;
    }

    public static String addUser(String password) throws Exception {
        // Unlocked, permission code 2 and a far-future expiry: the combination authenticate
        // accepts.
        return addUser(password, false, "2", java.sql.Date.valueOf("2099-12-31"));
    }

    /**
     * The first column of the first row of a query with string parameters.
     */
    public static String queryValue(String sql, String... values) throws Exception {
        Connection connection = SharedUtils.getDAOManager().getConnection();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are 1-based, hence i + 1.
                ps.setString(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // null when the query returns no row.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
