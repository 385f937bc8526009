/*
 * Keeps one AES key in a static field filled by Spring and offers a static decrypt that turns
 * Base64 text into UTF-8 text.
 */
package com.drarenor.athena.semc.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * AES (ECB, PKCS5) with the key shared with the third-party systems, setting semc.aes-key.
 */
@Component
public class AesUtil {

    /**
     * Written only by the setter below, so decrypt fails on a null key when called before Spring
     * creates this bean.
     */
    private static String key;

    @Value("${semc.aes-key:}")
    public void setKey(String aesKey) {
        AesUtil.key = aesKey;
    }

    public static String decrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the setting's UTF-8 bytes. Errors from Base64, key or padding propagate to
        // the caller.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
    }
}
