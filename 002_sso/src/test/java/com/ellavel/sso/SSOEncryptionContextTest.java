/*
 * Checks that encrypted text uses only URL-safe characters and decrypts with the same secret and
 * salt.
 */
package com.ellavel.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellavel.sso.exceptions.SSOEncryptionDecryptionException;

import org.junit.Test;

public class SSOEncryptionContextTest {

    @Test
    public void textEncryptedWithASecretAndSaltDecryptsOnlyWithTheSame() throws Exception {
        String encrypted = new SSOEncryptionContext("secret", "salt").encrypt("request-id");
        assertTrue(encrypted.matches("[A-Za-z0-9_-]+"));
        assertEquals("request-id", new SSOEncryptionContext("secret", "salt").decrypt(encrypted));
        // Both contexts share the secret. The one-argument form uses "secret" as the salt too, so
        // it differs from "salt" and decryption must throw.
        for (SSOEncryptionContext other : new SSOEncryptionContext[] { new SSOEncryptionContext("secret", "other"),
                new SSOEncryptionContext("secret") }) {
            try {
                other.decrypt(encrypted);
                fail();
            } catch (SSOEncryptionDecryptionException e) {
                // expected
            }
        }
    }
}
