/*
 * Sends event-log records to an LMCClient bean that is fetched lazily from the Spring context and
 * cached in a static field. saveEventLog fills in the caller's class and method name when the
 * record has none. It then hands the remote call to LmcThreadPoolUtil so the caller does not wait,
 * and failures at either stage are only logged.
 */
package com.drarenor.athena.ania.util;

import com.drarenor.athena.ania.configuration.SpringContextHolder;
import com.drarenor.dap.middleware.lmc.LMCClient;
import com.drarenor.dap.middleware.lmc.request.SaveEventLog;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class LmcClientUtils {

    private LmcClientUtils() { }

    private static LMCClient lMCClient;

    /**
     * Returns the cached client, or looks the bean up on first use; the result can still be null,
     * which saveEventLog checks before doing anything.
     */
    public static LMCClient getLmcClient() {
        if (Objects.nonNull(lMCClient)) {
            return lMCClient;
        }
        synchronized (LmcClientUtils.class) {
            LmcClientUtils.lMCClient = SpringContextHolder.getBean(LMCClient.class);
        }
        return lMCClient;
    }

    public static void saveEventLog(SaveEventLog log,String userToken) {
        try {
            LMCClient lMCClient = getLmcClient();
            if (Objects.nonNull(lMCClient)) {
                if (StringUtils.isEmpty(log.getMethod())) {
                    // The stack is read here, on the caller's thread, because inside the pool task
                    // it would belong to the worker; frames 0 and 1 are getStackTrace and
                    // saveEventLog, so frame 2 is the caller.
                    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                    if (stackTrace.length > 2) {
                        String methodName  = stackTrace[2].getClassName() + "." + stackTrace[2].getMethodName();
                        log.setMethod(methodName);
                    }
                }
                LmcThreadPoolUtil.executor(() -> {
                    try {
                        lMCClient.saveEventLog(log,userToken);
                    } catch (Exception e) {
                        LmcClientUtils.log.error("LmcClientUtils.saveEventLog is error", e);
                    }
                });
            }
        } catch (Exception ex) {
            LmcClientUtils.log.error("LmcClientUtils.saveEventLog is error", ex);
        }
    }
}
