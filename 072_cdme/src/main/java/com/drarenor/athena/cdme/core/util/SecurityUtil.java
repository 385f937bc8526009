/*
 * Hashes and decrypts text for the engine. Two secure-token checks compare a caller's token with
 * the MD5 hex digest of the service name plus a configured constant. AES decryption reads its key
 * from the application properties on each call.
 */
package com.drarenor.athena.cdme.core.util;

import com.drarenor.app.common.DWApplicationPropertiesUtils;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.util.DigestUtils;

public final class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * MD5 of the UTF-8 text as lowercase hex.
     */
    public static String getMd5Hex(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decrypts Base64 AES/ECB/PKCS5Padding text with the cdme.themeMap.licenseKey.aes.key setting.
     */
    public static String decodeAES(String data) {
        String aesKey = DWApplicationPropertiesUtils.getProperty(ConfigConstant.APPLICATION_PROPERTIES_NAME, "cdme.themeMap.licenseKey.aes.key");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used directly as the AES key, so the setting must be 16,
            // 24 or 32 bytes long; any other length makes init throw InvalidKeyException, which is
            // caught below.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which
            // this catch does not take, so it reaches the caller unwrapped.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors, such as a bad key or bad padding, are rethrown unchecked so
            // callers need no throws clause.
            throw new IllegalStateException("decode AES failed", e);
        }
    }

    /**
     * 运维接口的 secure: MD5(服务名 + cdme.monitor.info.md5.interference)
     */
    public static boolean verifySecure(String secure, String serviceName) {
        // A null or blank token fails before any hashing. Otherwise the comparison is exact and
        // case-sensitive, and getMd5Hex returns lowercase, so an uppercase hex token never
        // matches.
        return StringUtil.isNotBlank(secure) && secure.equals(getMd5Hex(serviceName + ConfigConstant.MONITOR_INFO_MD5_KEY));
    }

    /**
     * 缓存操作的 secure: MD5(服务名 + cdme.redis.md5.interference)
     */
    public static boolean isEnvValid(String secure, String serviceName) {
        // Same check as verifySecure but uses the Redis constant, so a token built for one check
        // does not pass the other unless the two constants are equal.
        return StringUtil.isNotBlank(secure) && secure.equals(getMd5Hex(serviceName + ConfigConstant.REDIS_MD5_KEY));
    }
}
