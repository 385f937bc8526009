/*
 * Delegates to hutool SecureUtil.sha256; the caller decides which fields are joined and in what
 * order.
 */
package com.drarenor.athena.athena_deployer_service.util;

import cn.hutool.crypto.SecureUtil;

/**
 * KM 部署请求签名
 */
public class KmSecurityUtils {

    /**
     * 对拼接后的请求要素做 SHA-256，返回十六进制小写串
     */
    public static String sign(String content) {
        return SecureUtil.sha256(content);
    }
}
