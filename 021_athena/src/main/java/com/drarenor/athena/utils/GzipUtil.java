/*
 * Wraps hutool's ZipUtil to gzip a byte array and to restore gzipped bytes.
 */
package com.drarenor.athena.utils;

import cn.hutool.core.util.ZipUtil;

public class GzipUtil {

    public static byte[] compress(byte[] data) {
        return ZipUtil.gzip(data);
    }

    public static byte[] decompress(byte[] data) {
        return ZipUtil.unGzip(data);
    }
}
