/*
 * Decides whether a finished span deserves an alarm and routes the formatted message to the
 * registered handlers. alarmByResp checks three conditions: elapsed time over the node kind's
 * timeout, a throwable that JaThrowableUtil treats as alarming, and a span id above the node
 * kind's loop limit. Each condition can be vetoed by the span annotation's skip-alarm bitmap. The
 * throwable and loop checks apply only to entry nodes. Throwable and loop alarms use their own
 * handler when set and fall back to the general one. Nothing fires until setAlarmHandler has been
 * called.
 */
package com.galritor.agile.framework.core.dapper.alarm;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.dapper.alarm.meta.JaAlarmTypeEnum;
import com.galritor.agile.framework.core.dapper.meta.DapperAnnotation;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.core.meta.function.JaFunctionP;
import com.galritor.agile.framework.core.util.JaThrowableUtil;
import com.galritor.agile.framework.core.util.datastructure.JaBitmapUtil;
import com.galritor.agile.framework.core.util.io.net.http.JaHttpClient;
import com.galritor.agile.framework.core.util.io.net.http.JaHttpRequest;

import java.util.Optional;

public class JaAlarm {
    //告警处理者
    private static JaFunctionP<String> alarmHandler;
    /**
     * Optional handlers that override the general handler for throwable and loop alarms; they are
     * used only when non-null.
     */
    private static JaFunctionP<String> alarmThrowableHandler;
    private static JaFunctionP<String> alarmLoopHandler;

    //是否暂停告警
    private static boolean isStop;

    static {
        JaPropertyListener.addAndRunCommonListener(() -> isStop = JaProperty.getBoolean("ja.alarm.isStop", false));
    }

    private JaAlarm() {
    }


    public static void setAlarmHandler(JaFunctionP<String> alarmHandler) {
        JaAlarm.alarmHandler = alarmHandler;
    }

    public static void setThrowableHandler(JaFunctionP<String> alarmThrowableHandler) {
        JaAlarm.alarmThrowableHandler = alarmThrowableHandler;
    }

    public static void setLoopHandler(JaFunctionP<String> alarmLoopHandler) {
        JaAlarm.alarmLoopHandler = alarmLoopHandler;
    }


    /**
     * 如果需要360度监控  要加判断nodeSpan是否是全链路追踪(完全追踪的链路)
     *
     * @param respSpan respSpan
     */
    public static void alarmByResp(RespSpan respSpan) {
        // There are three ways out before any work: no general handler is registered, alarms are
        // stopped by configuration, or the environment is local.
        if (null == alarmHandler || isStop || JaEnvProperty.isLocal()) {
            return;
        }

        //nodeSpan
        NodeSpan nodeSpan = respSpan.getNodeSpan();
        //nodeKind
        NodeKind staticNode = nodeSpan.getNodeKind();
        //不监控
        DapperAnnotation dapperAnnotation = Optional.ofNullable(nodeSpan.getDapperAnnotation()).orElse(DapperAnnotation.InstanceDefault);
        // The annotation's skip list is folded into a bitmap. Each alarm type whose bit is set is
        // suppressed below.
        long result = JaAlarmTypeEnum.getResult(dapperAnnotation.getSkipAlarm());

        // The time is measured from the span's start timestamp to the response end. For example, a
        // start of 1000, an end of 4500 and a timeout of 3000 give 3500 > 3000, which raises a
        // timeout alarm unless skipped.
        boolean alarmTimeout = respSpan.getEnd() - nodeSpan.getTimestamp() > staticNode.getTimeout();
        alarmTimeout = alarmTimeout && !JaBitmapUtil.contains(result, JaAlarmTypeEnum.TimeOut.getType());
        if (staticNode.isEntry()) {
            //loop
            boolean isAlarmLoop = nodeSpan.getSpanId() > staticNode.getLoop();
            //throwable
            boolean isAlarmThrowable = JaThrowableUtil.isAlarm(respSpan.getThrowable());
            isAlarmThrowable = isAlarmThrowable && !JaBitmapUtil.contains(result, JaAlarmTypeEnum.Throwable.getType());
            isAlarmLoop = isAlarmLoop && !JaBitmapUtil.contains(result, JaAlarmTypeEnum.Loop.getType());
            // One message is built and shared. If several conditions hold, each matching handler
            // receives the same text.
            if (isAlarmThrowable || alarmTimeout || isAlarmLoop) {
                String message = JaAlarmMessage.getByResp(respSpan);
                if (isAlarmThrowable) {
                    alarmThrowable(message);
                }
                if (isAlarmLoop) {
                    alarmLoop(message);
                }
                if (alarmTimeout) {
                    alarmHandler.apply(message);
                }
            }
        } else if (alarmTimeout) {
            alarmHandler.apply(JaAlarmMessage.getByResp(respSpan));
        }
    }

    private static void alarmLoop(String message) {
        if (null != alarmLoopHandler){
            alarmLoopHandler.apply(message);
        } else {
            alarmHandler.apply(message);
        }
    }

    private static void alarmThrowable(String message) {
        if (null != alarmThrowableHandler){
            alarmThrowableHandler.apply(message);
        }else {
            alarmHandler.apply(message);
        }
    }


    /**
     * The body is posted as given. The request carries a dapper policy with skip set, so that, if
     * the client runs it through dapper, the alarm call itself is not traced or logged.
     */
    public static void alarmByWebhook(String url, String body) {

        JaHttpClient.execute(
                JaHttpRequest.builder()
                        .url(url)
                        .body(body)
                        .dapperPolicy(DapperAnnotation.builder().skip(true).build())
                        .build()
        );
    }


}
