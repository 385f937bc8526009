/*
 * Returns the local host's IP address; when the host name cannot be resolved it logs the error and
 * falls back to the loopback address.
 */
package com.drarenor.athena.bpm.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 网络工具
 */
public class NetUtils {

    /**
     * 本机IP，取不到时为 127.0.0.1
     */
    public static String getHostAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LoggerUtils.errorTrace(NetUtils.class, e.getMessage());
            return "127.0.0.1";
        }
    }
}
