package com.ellavel.sso.server;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.exceptions.SSOException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.HexFormat;
import java.util.UUID;

/**
 * Ids, secrets, client password hashes and expiry times of the SSO server.
 */
public final class SSOCoreUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SSOCoreUtils() {
    }

    /**
     * @return 32 hexadecimal characters
     */
    public static String generateUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return 32 random hexadecimal characters
     */
    public static String generateSecretSalt() {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return HexFormat.of().formatHex(salt);
    }

    /**
     * The client password hash, salted with the client key.
     */
    public static String hashPassword(String clientKey, String password) throws SSOException {
        try {
            return SharedUtils.hashPassword(clientKey, password);
        } catch (NoSuchAlgorithmException e) {
            throw new SSOException("Cannot hash the client password", e);
        }
    }

    /**
     * @param minutes the period from the given time
     */
    public static Timestamp getPlannedExpiryTime(Timestamp time, int minutes) {
        return new Timestamp(time.getTime() + minutes * 60000L);
    }
}
