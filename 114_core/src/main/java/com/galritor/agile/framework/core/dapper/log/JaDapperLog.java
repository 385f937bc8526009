/*
 * Writes one log line when a traced call starts (request) and one when it ends (response), turning
 * arguments, results or the unwrapped exception into size-capped JSON through toJson. Thresholds
 * and switches are static fields set by a property listener and read on every call. In async mode
 * the caller's timestamp and thread name are captured first, and formatting and logging then run
 * on JaDapper's executor. Each response is followed by JaAlarm.alarmByResp in the same task, or
 * inline when sync. The NodeKind overloads log synchronously: request advances the thread's JaMDC
 * span counter and response reads it back.
 */
package com.galritor.agile.framework.core.dapper.log;

import com.carrotsearch.sizeof.RamUsageEstimator;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.dapper.JaDapper;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarm;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.core.util.JaThrowableUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.core.util.io.serialize.json.adapter.fastjson.JaFastJsonAdapter;
import com.galritor.agile.framework.meta.exception.JaException;

import org.openjdk.jol.info.GraphLayout;

public class JaDapperLog {

    private static int maxSize;
    private static int maxLength;
    private static int maxPrintMs;
    private static boolean flagAsync;
    public static final String LogExpand = "ja_l_exp";

    static {
        // Fields declared lower in the class have no initializers; adding one would run after this
        // block and overwrite any value the listener assigns while the class is initializing.
        JaPropertyListener.addAndRunCommonListener(() -> {
            // 打印值最大的byte size
            maxSize = JaProperty.getInteger("ja.log.threshold.maxSize", 10 * 1024);
            // json格式化的最大的长度
            maxLength = JaProperty.getInteger("ja.log.threshold.maxLength", 1500);
            // 打印超时的时间
            maxPrintMs = JaProperty.getInteger("ja.log.threshold.maxPrintMs", 100);
            flagLevel = JaProperty.getBoolean("ja.log.flag.level", true);
            // 异步写日志
            flagAsync = JaProperty.getBoolean("ja.log.flag.async", true);
            // 停止记录req、resp的日志
            isStop = JaProperty.getBoolean("ja.log.isStop", false);
            // 不记录req
            ignoreReq = JaProperty.getBoolean("ja.log.ignore.req", false);
            // 不记录req中的args
            ignoreReqArgs = JaProperty.getBoolean("ja.log.ignore.reqArgs", false);
            // 不记录resp中的args
            ignoreRespArgs = JaProperty.getBoolean("ja.log.ignore.respArgs", false);
            // 使用logback打印日志
            useLogback = JaProperty.getBoolean("ja.log.use.logback", true);
        });
    }

    private JaDapperLog() {
    }

    /**
     * log表达式扩充
     */
    public static final int LogExpandLength = LogExpand.length();

    private static boolean flagLevel;

    private static final String formatPrintRequest = "jalog req [{} - {}]:{}";
    private static final String formatPrintResponse = "jalog resp [{} - {}]:{}";

    private static final String formatRequest = "{} req [{} - {}]:{}";
    private static final String formatResponse = "{} resp [{} - {}][{}:{}]:{}";

    private static boolean isStop;
    private static boolean ignoreReq;
    private static boolean ignoreReqArgs;
    private static boolean ignoreRespArgs;
    private static boolean useLogback;


    public static void request(NodeSpan nodeSpan, Object[] args) {
        if (isStop) return;

        if (ignoreReq) return;

        // The suffix is built on the calling thread so the logged timestamp and thread name are
        // the caller's and not the executor's; it is appended after the format's last placeholder.
        if (flagAsync) {
            String logExpandArgs = wrapExpandArgs(nodeSpan.getTimestamp());
            JaDapper.Instance.Executor.execute(() -> {
                request(formatRequest + logExpandArgs, nodeSpan, args);
            });
        } else {
            request(formatRequest, nodeSpan, args);
        }
    }

    private static void request(String format, NodeSpan nodeSpan, Object[] args) {
        // Checked again because the task may run after the flag was switched on; ignoreReq is
        // checked only in the public overload.
        if (isStop) return;

        try {
            // The third placeholder shows the request id when set, else the span id; failures are
            // logged here instead of reaching the caller.
            JaLog.info(format, nodeSpan.getNodeKind().getKind(), nodeSpan.getId()
                    , null == nodeSpan.getRequestId() ? nodeSpan.getSpanId() : nodeSpan.getRequestId()
                    , ignoreReqArgs ? null : toJson(args));
        } catch (Throwable throwable) {
            JaLog.error("printReq error", throwable);
        }
    }

    /**
     * Synchronous and not gated by isStop or ignoreReq; it advances the thread's span counter,
     * which response(NodeKind, ...) then reads with getSpanId.
     */
    public static void request(NodeKind node, String desc, Object[] args) {
        JaLog.info(formatRequest, node.getKind(), desc, JaMDC.incrSpanId(), toJson(args));
    }

    public static void response(RespSpan resp) {
        // End time and, for entry nodes, a new span id are set here, before any hand-off to the
        // executor.
        resp.setEnd(System.currentTimeMillis());

        NodeSpan nodeSpan = resp.getNodeSpan();
        if (nodeSpan.getNodeKind().isEntry()) {
            nodeSpan.setSpanId(JaMDC.incrSpanId());
        }
        // Example: start 1000, end 1250 and a kind timeout of 200 give ms 250, logged as
        // slow_ja_ms; exactly 200 is not slow because the test is strict.
        long ms = resp.getEnd() - nodeSpan.getTimestamp();
        boolean isTimeout = ms > nodeSpan.getNodeKind().getTimeout();

        if (flagAsync) {
            String logExpandArgs = wrapExpandArgs(resp.getEnd());
            JaDapper.Instance.Executor.execute(() -> {
                response(formatResponse + logExpandArgs, resp, ms, isTimeout);
                // The alarm follows the log line in the same task and is not gated by isStop.
                JaAlarm.alarmByResp(resp);
            });
        } else {
            response(formatResponse, resp, ms, isTimeout);
            JaAlarm.alarmByResp(resp);
        }
    }

    public static void response(String format, RespSpan resp, long ms, boolean isTimeout) {
        if (isStop) return;

        try {
            NodeSpan nodeSpan = resp.getNodeSpan();
            JaLog.info(format, nodeSpan.getNodeKind().getKind(), nodeSpan.getId()
                    , null == nodeSpan.getRequestId() ? nodeSpan.getSpanId() : nodeSpan.getRequestId()
                    , isTimeout ? "slow_ja_ms" : "ja_ms",  ms
                    , ignoreRespArgs ? null : getRespLog(resp));
        } catch (Throwable throwable) {
            JaLog.error("printResp error", throwable);
        }
    }

    public static void response(NodeKind node, String desc, long ms, Object result) {
        JaLog.info(formatResponse, node.getKind(), desc, JaMDC.getSpanId(), ms > node.getTimeout() ? "slow_ja_ms" : "ja_ms", ms, toJson(result));
    }

    /**
     * With no throwable the result is logged; otherwise the root cause's simple class name, its
     * JaException code, format args, code message and log text when it is one, and the first stack
     * message all go into one JSON array under the same size cap.
     */
    private static String getRespLog(RespSpan resp) {
        Throwable throwable = resp.getThrowable();
        if (null == throwable) return toJson(resp.getResult());

        throwable = JaThrowableUtil.getCause(throwable);
        if (throwable instanceof JaException)
            return toJson(throwable.getClass().getSimpleName(), ((JaException) throwable).getCode(), ((JaException) throwable).getCodeFormatArgs(), ((JaException) throwable).getCodeMsg(), ((JaException) throwable).getLog(), JaThrowableUtil.getFirstStackMsg(throwable));
        else
            return toJson(throwable.getClass().getSimpleName(), JaThrowableUtil.getFirstStackMsg(throwable));
    }

    public static String toJson(Object... result) {
        if (JaCollectionUtil.isEmpty(result)) return null;
        try {
            // Measures the whole argument array plus everything it references; e.g. a 12 KB graph
            // with maxSize 10240 yields BigObject>10240 and nothing is serialized.
            long size = GraphLayout.parseInstance((Object) result).totalSize();
            if (size >= maxSize) {
                return "BigObject>" + maxSize;
            }

            // byte arrays become Strings in the platform default charset, written back into the
            // passed array, so they serialize as text.
            for (int i = 0; i < result.length; i++) {
                if (result[i] instanceof byte[])
                    result[i] = new String((byte[]) result[i]);
            }

            String json = JaFastJsonAdapter.Instance.toString(result);
            // JSON is cut to maxLength chars, e.g. 2000 chars with maxLength 1500 keep the first
            // 1500, and prefixed with the measured size in human-readable units.
            return "[" + RamUsageEstimator.humanReadableUnits(size) + "] - " + format(json.length() < maxLength ? json : json.substring(0, maxLength));
        } catch (Throwable throwable) {
            // Any failure, including in size measurement, is turned into a marker string rather
            // than thrown.
            JaLog.info("log print error:{}, {}", result.getClass().getName(), throwable.getMessage());
            return "JsonError:" + result.getClass().getName();
        }
    }

    /**
     * Swaps each CR, LF and tab for a NUL char one for one, so the length stays the same and the
     * entry stays on one line.
     */
    public static String format(String str) {
        StringBuilder sb = new StringBuilder(str);
        int len = sb.length();
        for (int i = 0; i < len; i++) {
            if (sb.charAt(i) == '\r' || sb.charAt(i) == '\n' || sb.charAt(i) == '\t')
                sb.setCharAt(i, '\0');
        }
        return sb.toString();
    }


    /**
     * 包装log扩展的信息：时间戳和线程名
     */
    public static String wrapExpandArgs(Long timestamp) {
        // Reads the current thread's name, so it must run on the thread being described.
        return LogExpand + timestamp + "," + Thread.currentThread().getName();
    }

    public static boolean getFlagLevel() {
        return flagLevel;
    }

    public static boolean getFlagAsync() {
        return flagAsync;
    }

    public static boolean getUseLogback() {
        return useLogback;
    }
}
