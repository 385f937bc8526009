/*
 * Posts queued alarm text to a webhook. Loading the class starts the parent's shared sendAlarm
 * task on a one-second fixed delay. wrapMessage puts each queued message inside a JSON text body.
 */
package com.galritor.agile.framework.core.dapper.alarm.adapter.qywx;

import com.galritor.agile.framework.core.dapper.alarm.JaAlarmWebhook;
import com.galritor.agile.framework.core.dapper.alarm.adapter.qywx.meta.JaQyWxMsgText;

import java.util.concurrent.TimeUnit;

public class JaQyWxAlarm extends JaAlarmWebhook {
    private final static String bodyPrefix = "{\"msg_type\":\"text\",\"content\":{\"text\":\"";
    private final static String bodySuffix = "\"}}";

    static {
        scheduledThreadPoolExecutor.scheduleWithFixedDelay(JaAlarmWebhook::sendAlarm, 0, 1, TimeUnit.SECONDS);
    }

    public JaQyWxAlarm(String name) {
        super(name);
    }

    @Override
    protected String wrapMessage(String queueMessage) {
        return bodyPrefix + queueMessage + bodySuffix;
    }

    public static void main(String[] args) {
        String webhook = "https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=YOUR_WEBHOOK_KEY";
        //文本通信
        JaQyWxMsgText jaQyWxMsgText = new JaQyWxMsgText();
        JaQyWxMsgText.Content content = new JaQyWxMsgText.Content();
        content.setContent("test test");
        jaQyWxMsgText.setText(content);
    }
}
