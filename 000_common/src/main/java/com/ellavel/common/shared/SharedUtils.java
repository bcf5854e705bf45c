/*
 * Gives the current time as SQL timestamps and dates, does date arithmetic and a salted SHA-256
 * password hash, and loads class-path properties. It also holds one lazily created DAOManager and
 * ResourceManager for the whole class loader.
 */
package com.ellavel.common.shared;

import com.ellavel.common.dao.DAOManager;
import com.ellavel.common.exceptions.ConfigException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.HexFormat;
import java.util.Properties;

/**
 * Clock, date, hashing and settings helpers, and the shared DAO and resource managers.
 */
public final class SharedUtils {

    /**
     * Both are created on the first call of their synchronized getter and then shared by every
     * caller.
     */
    private static DAOManager daoManager;
    private static ResourceManager resourceManager;

    private SharedUtils() {
    }

    public static Timestamp getTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Date getSqlDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Today at midnight.
     */
    public static Date getSqlDateOnly() {
        // Date.valueOf of a LocalDate carries no time of day, unlike getSqlDate.
        return Date.valueOf(LocalDate.now());
    }

    public static Date addToSqlDate(Date date, int days, int months, int years) {
        // Days, then months, then years. Example: 2024-01-30 plus 2 days is 2024-02-01, plus 1
        // month is 2024-03-01, plus 1 year is 2025-03-01. plusMonths clamps to the last day of a
        // shorter month.
        return Date.valueOf(date.toLocalDate().plusDays(days).plusMonths(months).plusYears(years));
    }

    /**
     * Hex SHA-256 digest of the salt followed by the password.
     */
    public static String hashPassword(String salt, String password) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt.getBytes(StandardCharsets.UTF_8));
        // The salt's bytes go into the digest before the password's, as UTF-8; the result is 64
        // lower-case hex characters.
        return HexFormat.of().formatHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    public static synchronized ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new ResourceManager();
        }
        return resourceManager;
    }

    public static synchronized DAOManager getDAOManager() {
        if (daoManager == null) {
            // Reads db.properties on creation, so a missing resource fails here with a
            // ConfigException.
            daoManager = new DAOManager();
        }
        return daoManager;
    }

    /**
     * Reads a properties resource from the class path.
     */
    public static Properties loadSettings(String resourceName) {
        Properties settings = new Properties();
        // Looks the name up through SharedUtils' class loader; try-with-resources closes the
        // stream.
        try (InputStream in = SharedUtils.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (in == null) {
                // Not caught by the IOException handler below, so it reaches the caller unchanged.
                throw new ConfigException("Settings resource not found: " + resourceName);
            }
            settings.load(in);
        } catch (IOException e) {
            throw new ConfigException("Cannot read settings resource: " + resourceName, e);
        }
        return settings;
    }
}
