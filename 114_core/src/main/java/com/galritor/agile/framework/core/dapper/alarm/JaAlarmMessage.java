/*
 * Builds the text of an alarm from a finished span plus environment and upstream context.
 * getByResp runs the three checks in a fixed order. Each check returns a display string and
 * appends its alarm type name to a shared builder when its limit is exceeded. The builder then
 * becomes the alarm type line. Lines are joined with a literal backslash-n, and the throwable text
 * is JSON-escaped, because the result is spliced into a JSON body. getCommonMessage gives the
 * shared header lines for alarms raised outside a span.
 */
package com.galritor.agile.framework.core.dapper.alarm;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.context.biz.JaCoreContext;
import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;
import com.galritor.agile.framework.core.dapper.alarm.meta.JaAlarmTypeEnum;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.core.util.JaDateUtil;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.io.net.JaIPUtil;

import java.util.TimeZone;

public class JaAlarmMessage {

    /**
     * Two characters, a backslash and an n, not a newline. Inside a JSON string body this decodes
     * to a line break.
     */
    public static final String Separator = "\\n";

    private JaAlarmMessage() {
    }


    /**
     * Returns "-" when there is no throwable. Otherwise it returns the class name, the message and
     * the first stack frame, joined by colons, with "-" standing in for an empty stack trace.
     */
    public static String checkThrowable(RespSpan respSpan, StringBuilder alarmType) {
        String exString = "-";
        Throwable throwable = respSpan.getThrowable();
        if (null != throwable) {
            alarmType.append(JaAlarmTypeEnum.Throwable.getName());
            // Only the first stack frame is kept, so the message stays one line long; the text is
            // escaped, as the message is spliced into a JSON string body.
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            exString = JaNotify.escapeJson(throwable.getClass().getName() + ":" + throwable.getMessage() + ":" + (stackTrace.length > 0 ? stackTrace[0] : "-"));
        }
        return exString;
    }

    public static String checkTimeout(RespSpan respSpan, StringBuilder alarmType) {
        NodeSpan nodeSpan = respSpan.getNodeSpan();

        NodeKind node = nodeSpan.getNodeKind();

        // A zero start timestamp is replaced by the current time, which yields a duration measured
        // up to now rather than one based on an epoch-zero start.
        long timestamp = 0L == nodeSpan.getTimestamp() ? System.currentTimeMillis() : nodeSpan.getTimestamp();
        long ms = respSpan.getEnd() - timestamp;
        String msString = ms + "";
        // Only a strict excess triggers the alarm. With a timeout of 3000, a duration of 3000
        // gives "3000" and 3001 gives "3001 > 3000".
        if (ms > node.getTimeout()) {
            alarmType.append(JaAlarmTypeEnum.TimeOut.getName());
            msString = msString + " > " + node.getTimeout();
        }
        return msString;
    }

    public static String checkLoop(RespSpan respSpan, StringBuilder alarmType) {
        NodeSpan nodeSpan = respSpan.getNodeSpan();

        NodeKind node = nodeSpan.getNodeKind();
        String lpString = nodeSpan.getSpanId() + "";
        // The span id is compared with the node's loop limit. For example, span id 12 against a
        // limit of 10 gives "12 > 10" and adds the Loop type name.
        if (nodeSpan.getSpanId() > node.getLoop()) {
            alarmType.append(JaAlarmTypeEnum.Loop.getName());
            lpString = lpString + " > " + node.getLoop();
        }
        return lpString;
    }

    public static String getByResp(RespSpan respSpan) {
        NodeSpan nodeSpan = respSpan.getNodeSpan();

        NodeKind node = nodeSpan.getNodeKind();
        StringBuilder alarmType = new StringBuilder();
        // The call order fixes the order of the type names in alarmType: timeout, then throwable,
        // then loop.
        String checkTimeoutStr = checkTimeout(respSpan, alarmType);
        String checkThrowableStr = checkThrowable(respSpan, alarmType);
        String checkLoop = checkLoop(respSpan, alarmType);
        long timestamp = 0L == nodeSpan.getTimestamp() ? System.currentTimeMillis() : nodeSpan.getTimestamp();
        JaCoreContextEntity context = JaCoreContext.getInstance().get();
        // With no context on the current thread, an empty entity is used, so the upstream fields
        // print as empty strings.
        if (null == context) {
            context = new JaCoreContextEntity();
        }
        String sTime = context.getSTime();
        // sTime must be a decimal epoch-millisecond string, since Long.valueOf throws on anything
        // else. It is converted from the default zone to CST for display.
        if (JaStringUtil.isSafeNotEmpty(sTime)) {
            sTime = JaDateUtil.stringTime(
                    JaDateUtil.longTime(
                            Long.valueOf(sTime),
                            TimeZone.getDefault(),
                            JaDateUtil.TimeZone_CST
                    )
            );
        }

        // When the span has a request id, that id is shown on the SpanId line in place of the
        // numeric span id.
        String requestId = nodeSpan.getRequestId();
        return "服务名称: " + JaEnvProperty.getApplicationName() + Separator +
                "ImageName: " + getEmpty(JaEnvProperty.getEntity().getImageName()) + Separator +
                "环境名称: " + JaEnvProperty.getEnv() + "-" + JaEnvProperty.getVersion() + Separator +
                "ImageVersion: " + getEmpty(JaEnvProperty.getEntity().getImageVersion()) + Separator +
                "告警类型: " + alarmType + Separator +
                "NodeKind: " + node.getKind() + Separator +
                "NodeId: " + nodeSpan.getId() + Separator +
                "请求时间: " + JaDateUtil.stringTime(
                JaDateUtil.longTime(
                        timestamp,
                        TimeZone.getDefault(),
                        JaDateUtil.TimeZone_CST
                )
        ) + Separator +
                "执行时长: " + checkTimeoutStr + "ms" + Separator +
                "异常信息: " + checkThrowableStr + Separator +
                "TraceId: " + nodeSpan.getTraceId() + Separator +
                "SpanId: " + (requestId == null ? nodeSpan.getSpanId() : requestId) + Separator +
                "内部调用: " + checkLoop + "次" + Separator +
                "服务IP: " + JaIPUtil.getLocalIP() + Separator +
                "服务Pod: " + getEmpty(JaEnvProperty.getEntity().getPodName()) + Separator +
                "来源时间: " + getEmpty(sTime) + Separator +
                "来源IP: " + getEmpty(context.getSIp()) + Separator +
                "上游服务: " + getEmpty(context.getUsName()) + Separator +
                "上游IP: " + getEmpty(context.getUsIp()) + Separator +
                "上游Pod: " + getEmpty(context.getUsPod()) + Separator
                ;
    }

    /**
     * The service, environment, time and trace lines, for alarms raised by hand.
     */
    public static String getCommonMessage() {
        // The current time is used as the request time, and the trace id comes from the MDC of the
        // calling thread.
        return "服务名称: " + JaEnvProperty.getApplicationName() + Separator +
                "ImageName: " + getEmpty(JaEnvProperty.getEntity().getImageName()) + Separator +
                "环境名称: " + JaEnvProperty.getEnv() + "-" + JaEnvProperty.getVersion() + Separator +
                "ImageVersion: " + getEmpty(JaEnvProperty.getEntity().getImageVersion()) + Separator +
                "请求时间: " + JaDateUtil.stringTime(
                JaDateUtil.longTime(
                        System.currentTimeMillis(),
                        TimeZone.getDefault(),
                        JaDateUtil.TimeZone_CST
                )
        ) + Separator +
                "TraceId: " + getEmpty(JaMDC.get()) + Separator +
                "服务IP: " + JaIPUtil.getLocalIP() + Separator +
                "服务Pod: " + getEmpty(JaEnvProperty.getEntity().getPodName()) + Separator;
    }

    /**
     * Maps null to an empty string so that missing fields do not print as "null".
     */
    private static String getEmpty(String str) {
        return null == str ? "" : str;
    }

    /**
     * Builds a sample message. With a zero start timestamp and an end 30 s ahead, the duration is
     * about 30000 ms, and the RuntimeException fills the throwable line.
     */
    public static void main(String[] args) {
        NodeSpan nodeSpan = NodeSpan.builder().nodeKind(NodeKind.Constant.Unknown).build();
        RespSpan respSpan = new RespSpan();
        respSpan.setNodeSpan(nodeSpan);
        respSpan.setThrowable(new RuntimeException("ddd"));
        respSpan.setEnd(System.currentTimeMillis() + 30 * 1000);
        System.out.println(getByResp(respSpan));
    }

}
