/*
 * Reports IP addresses: a pluggable handler supplies the caller's real IP, InetAddress gives the
 * local host address, and dotted IPv4 text is packed into an int.
 */
package com.galritor.agile.framework.core.util.io.net;

import com.galritor.agile.framework.core.meta.function.JaFunctionR;
import com.galritor.agile.framework.core.util.JaStringUtil;
import lombok.SneakyThrows;

import java.net.InetAddress;

@SuppressWarnings("unused")
public class JaIPUtil {
    private static JaFunctionR<String> realIPHandler;

    public static void setRealIPHandler(JaFunctionR<String> realIPHandler) {
        JaIPUtil.realIPHandler = realIPHandler;
    }

    @SuppressWarnings("unused")
    public static String getRealIP() {
        // The placeholder "-" is returned when no handler is set or when the handler yields an
        // isSafeEmpty value.
        if (null == realIPHandler) {
            return "-";
        }
        String realIP = realIPHandler.apply();
        return JaStringUtil.isSafeEmpty(realIP) ? "-" : realIP;
    }

    @SneakyThrows
    public static String getLocalIP() {
        return InetAddress.getLocalHost().getHostAddress();
    }

    public static int ipv4ToInt(String ipv4) {
        String[] parts = ipv4.split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("Invalid IPv4 address");
        }
        int allPart = 0;
        for (int i = 0; i < 4; i++) {
            int part = Integer.parseInt(parts[i]);
            allPart |= (part << (8 * (3 - i)));
        }
        return allPart;
    }
}
