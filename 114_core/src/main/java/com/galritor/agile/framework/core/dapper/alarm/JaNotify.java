/*
 * Sends operational messages through one pluggable handler and reports the outcome of a startup
 * run. setNotifyHandler installs the handler, notify forwards text to it, and notifyRun wraps a
 * startup function. notifyRun always builds a deployment report after the function returns or
 * throws, and passes that report to notify.
 */
package com.galritor.agile.framework.core.dapper.alarm;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.meta.function.JaFunctionP;
import com.galritor.agile.framework.core.meta.function.JaFunctionT;
import com.galritor.agile.framework.core.util.JaDateUtil;
import com.galritor.agile.framework.core.util.JaThrowableUtil;
import com.galritor.agile.framework.core.util.io.net.JaIPUtil;

import java.util.TimeZone;

public class JaNotify {
    /**
     * Shared by every caller. While it is null, notify discards messages, so nothing is sent until
     * setNotifyHandler has been called.
     */
    private static JaFunctionP<String> notifyHandler;

    private JaNotify() {

    }

    /**
     * Messages are also dropped when the environment reports itself as local.
     */
    public static void notify(String message) {
        if (null == notifyHandler || JaEnvProperty.isLocal()) {
            return;
        }
        notifyHandler.apply(message);
    }

    public static void setNotifyHandler(JaFunctionP<String> notifyHandler) {
        JaNotify.notifyHandler = notifyHandler;
    }

    /**
     * Escapes quotes, backslashes and control characters without adding surrounding quotes, so the
     * result can sit inside a JSON string: a"b becomes a\"b.
     */
    public static String escapeJson(String text) {
        return new String(JsonStringEncoder.getInstance().quoteAsString(text));
    }

    public static void notifyRun(JaFunctionT jaFunctionT) throws Throwable {
        Throwable throwable = null;
        try {
            jaFunctionT.apply();
        } catch (Throwable e) {
            throwable = e;
            JaLog.info("SpringApplication run error", e);
            throw e;
        } finally {
            // The source literal "\\n" is a backslash followed by n, not a newline, so the report
            // is already in JSON-escaped form for webhook bodies that insert it unescaped.
            String message = "服务名称: " + JaEnvProperty.getApplicationName() + "\\n" + "ImageName: " + JaEnvProperty.getEntity().getImageName() + "\\n" + "环境名称: " + JaEnvProperty.getEnv() + "-" + JaEnvProperty.getVersion() + "\\n" + "ImageVersion: " + JaEnvProperty.getEntity().getImageVersion() + "\\n" + "部署时间: " + JaDateUtil.stringTime(JaDateUtil.longTime(System.currentTimeMillis(), TimeZone.getDefault(), JaDateUtil.TimeZone_CST)) + "\\n" + "PodName: " + JaEnvProperty.getEntity().getPodName() + "\\n" + "服务IP: " + JaIPUtil.getLocalIP() + "\\n";
            if (null == throwable) {
                message += "部署成功";
            } else {
                // Only the first stack frame, if any, is included to keep the message short.
                message += "部署失败:" + escapeJson(throwable.getClass().getName() + ":" + throwable.getMessage() + ":" + JaThrowableUtil.getFirstStackMsg(throwable));
            }
            notify(message);
        }
    }

}
