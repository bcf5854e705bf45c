/*
 * Turns a secret and a salt into an AES-128 key with PBKDF2. It then encrypts text with AES-GCM
 * under a fresh random IV for every call. The output is the IV followed by the cipher text and
 * tag, encoded as unpadded URL-safe Base64. Decryption reads the IV back from the front.
 */
package com.ellavel.sso;

import com.ellavel.sso.exceptions.SSOEncryptionDecryptionException;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with an AES key derived (PBKDF2) from a secret and a salt. The
 * encrypted text is URL-safe Base64 of a random IV followed by the AES-GCM cipher text, so a text
 * made with another key fails to decrypt.
 */
public class SSOEncryptionContext implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Round count passed to PBKDF2.
     */
    private static final int ITERATIONS = 10000;
    /**
     * Twelve-byte IV; decrypt takes exactly this many leading bytes as the IV.
     */
    private static final int IV_LENGTH = 12;
    /**
     * 128-bit tag, so the cipher text is always 16 bytes longer than the plain text.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    /**
     * The password serves as both secret and salt.
     */
    public SSOEncryptionContext(String password) throws SSOEncryptionDecryptionException
    {
        this(password, password);
    }

    public SSOEncryptionContext(String secret, String secretSalt) throws SSOEncryptionDecryptionException
    {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), secretSalt.getBytes(StandardCharsets.UTF_8),
                    ITERATIONS, 128);
            key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new SSOEncryptionDecryptionException("Cannot derive the encryption key", e);
        }
    }

    public String encrypt(String plain) throws SSOEncryptionDecryptionException
    {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV per call means the same text encrypts to a different string each time.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // For example, "request-id" is 10 bytes, giving 26 cipher bytes plus the 12-byte IV,
            // 38 bytes in all.
            byte[] all = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            // Those 38 bytes become 51 characters, drawn only from letters, digits, '-' and '_'.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new SSOEncryptionDecryptionException("Cannot encrypt", e);
        }
    }

    public String decrypt(String encrypted) throws SSOEncryptionDecryptionException
    {
        try {
            byte[] all = Base64.getUrlDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Input shorter than 12 bytes makes GCMParameterSpec throw IllegalArgumentException,
            // which is caught below.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
            // doFinal checks the tag, so a wrong key or changed text throws instead of returning
            // garbage.
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | ProviderException e) {
            throw new SSOEncryptionDecryptionException("Cannot decrypt", e);
        }
    }
}
