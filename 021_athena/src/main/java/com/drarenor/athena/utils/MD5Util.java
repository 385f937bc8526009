/*
 * Returns the MD5 digest of a stream's bytes as lowercase hex, using hutool's DigestUtil.
 */
package com.drarenor.athena.utils;

import cn.hutool.crypto.digest.DigestUtil;

import java.io.InputStream;

public class MD5Util {

    public static String getFileHash(InputStream inputStream) {
        return DigestUtil.md5Hex(inputStream);
    }
}
