/*
 * Encrypts and decrypts text with AES in CBC mode and PKCS5 padding under one fixed 32-byte key.
 * encrypt draws a fresh random 16-byte IV on each call, puts it in front of the ciphertext and
 * Base64-encodes the whole. decrypt reverses this by taking the IV from the first 16 decoded
 * bytes.
 */
package com.galrenor.menatracks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a random IV; the text form is Base64(IV || ciphertext).
 * The server uses the same scheme and key.
 */
public class AesCipher {
    // The key the app shares with its server (a project setting, 32 bytes).
    private static final byte[] KEY = "menatracks-helpdesk-shared-key32".getBytes(StandardCharsets.US_ASCII);

    /**
     * Because the IV is random, the same text gives a different result on every call; e.g. 5 UTF-8
     * bytes pad to one 16-byte block, and with the IV that is 32 bytes, or 44 Base64 characters.
     */
    public String encrypt(String plainText) throws GeneralSecurityException, IOException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(plainText.getBytes("UTF-8"));
        // copyOf grows the IV array to the full length, so the ciphertext is copied in right after
        // the IV.
        byte[] out = Arrays.copyOf(iv, iv.length + data.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String decrypt(String cipherText) throws GeneralSecurityException, IOException {
        byte[] in;
        try {
            in = Base64.getMimeDecoder().decode(cipherText.trim());
        } catch (IllegalArgumentException e) {
            // Bad Base64 becomes the same checked exception as a bad key or bad padding, so
            // callers handle one failure type.
            throw new GeneralSecurityException(e);
        }
        // A valid message holds the IV plus at least one padded block, so anything under 32 bytes
        // cannot be one.
        if (in.length < 32) throw new GeneralSecurityException("short cipher text");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}
