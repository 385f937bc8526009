/*
 * Queues alarm messages for named webhook targets and posts them over HTTP one at a time. alarm
 * offers a message with its webhook onto one bounded queue that every instance shares. The static
 * sendAlarm takes one entry, asks that webhook's subclass to wrap the message into a request body,
 * and posts it to the resolved URL. A single-thread scheduled pool is exposed for running
 * sendAlarm.
 */
package com.galritor.agile.framework.core.dapper.alarm;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.meta.DapperAnnotation;
import com.galritor.agile.framework.core.meta.JaReturn2;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.concurrent.JaThreadFactory;
import com.galritor.agile.framework.core.util.io.net.http.JaHttpClient;
import com.galritor.agile.framework.core.util.io.net.http.JaHttpRequest;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class JaAlarmWebhook {

    /**
     * Shared by every webhook instance, and sized from configuration with a default of 10000
     * entries.
     */
    protected static final LinkedBlockingQueue<JaReturn2<String, JaAlarmWebhook>> linkedBlockingQueue = new LinkedBlockingQueue<>(JaProperty.getInteger("ja.alarm.scheduledThread.queueSize", 10000));
    public static final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(JaProperty.getInteger("ja.alarm.scheduledThread.corePoolSize", 1), new JaThreadFactory("ja-alarm-scheduled-thread"));

    protected static void sendAlarm() {
        try {
            // take blocks until a message is queued, so each call sends exactly one alarm or
            // waits.
            JaReturn2<String, JaAlarmWebhook> take = linkedBlockingQueue.take();
            String message = take.getR1();
            JaAlarmWebhook alarmWebhook = take.getR2();
            JaHttpClient.execute(
                    JaHttpRequest.builder()
                            .url(alarmWebhook.getUrl())
                            .body(alarmWebhook.wrapMessage(message))
                            .dapperPolicy(DapperAnnotation.InstanceSkip)
                            .build()
            );
        } catch (InterruptedException e) {
            JaLog.error("ja alarm error InterruptedException");
            // The interrupt flag is restored so that the running thread can see it was
            // interrupted.
            Thread.currentThread().interrupt();
        } catch (Throwable e) {
            // Any other failure is only logged, so one bad send does not stop the caller from
            // processing later entries.
            JaLog.error("ja alarm error", e);
        }
    }

    protected String name;
    protected String url;

    protected JaAlarmWebhook(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void alarm(String message) {
        // offer does not block. When the queue is full, the message is dropped and logged.
        if (!linkedBlockingQueue.offer(new JaReturn2<>(message, this))) {
            JaLog.error("ja alarm offer message error:{}", message);
        }
    }

    /**
     * Subclasses turn the plain message into the body format that their endpoint expects.
     */
    protected abstract String wrapMessage(String message);

    /**
     * The URL is resolved in order: an explicitly set URL, then the property "ja.alarm.webhook."
     * plus the name, then a built-in default.
     */
    public String getUrl() {
        if (JaStringUtil.isSafeNotEmpty(url)) {
            return url;
        }
        return JaProperty.get("ja.alarm.webhook." + name, "https://open.feishu.cn/open-apis/bot/v2/hook/<WEBHOOK_TOKEN>");
    }

}
