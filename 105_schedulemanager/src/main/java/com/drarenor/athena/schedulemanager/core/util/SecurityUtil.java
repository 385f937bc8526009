/*
 * Hashing and decryption helpers for the license-key settings: an MD5 hex digest of UTF-8 text,
 * and AES decryption keyed from StaticConfig.
 */
package com.drarenor.athena.schedulemanager.core.util;

import com.drarenor.athena.schedulemanager.core.constant.StaticConfig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

public final class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * MD5 of the UTF-8 text as lowercase hex.
     */
    public static String getMd5Hex(String text) {
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decrypts Base64 AES/ECB/PKCS5Padding text with the schedule.themeMap.licenseKey.aes.key setting.
     */
    public static String decodeAES(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the raw UTF-8 bytes of the configured AES key. A null setting throws
            // NullPointerException. A length other than 16, 24 or 32 bytes throws
            // InvalidKeyException, which the catch wraps. Malformed Base64 throws
            // IllegalArgumentException, which is not wrapped.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StaticConfig.THEMEMAP_LICENSEKEY_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("decode AES failed", e);
        }
    }
}
