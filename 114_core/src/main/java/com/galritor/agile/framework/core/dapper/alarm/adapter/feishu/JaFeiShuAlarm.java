/*
 * Posts queued alarm text to a webhook as a JSON text message. Loading the class schedules the
 * parent's shared sendAlarm task, and wrapMessage supplies the body format that the parent sends.
 * main builds one instance, sets its URL and queues a sample alarm.
 */
package com.galritor.agile.framework.core.dapper.alarm.adapter.feishu;

import com.galritor.agile.framework.core.dapper.alarm.JaAlarmWebhook;

import java.util.concurrent.TimeUnit;

public class JaFeiShuAlarm extends JaAlarmWebhook {

    private final static String bodyPrefix = "{\"msg_type\":\"text\",\"content\":{\"text\":\"";

    private final static String bodySuffix = "\"}}";

    static {
        // Runs once, when the class is loaded. sendAlarm starts immediately and then runs again
        // one second after each run finishes, so runs from this schedule never overlap.
        scheduledThreadPoolExecutor.scheduleWithFixedDelay(JaAlarmWebhook::sendAlarm, 0, 1, TimeUnit.SECONDS);
    }

    public JaFeiShuAlarm(String name) {
        super(name);
    }

    @Override
    protected String wrapMessage(String queueMessage) {
        return bodyPrefix + queueMessage + bodySuffix;
    }

    public static void main(String[] args) {
        String webhook = "https://open.feishu.cn/open-apis/bot/v2/hook/YOUR_HOOK_TOKEN";

        JaFeiShuAlarm jaFeiShuAlarm = new JaFeiShuAlarm("test");
        jaFeiShuAlarm.setUrl(webhook);
        //通知格式
        String text = "{\"msg_type\":\"text\",\"content\":{\"text\":\"服务名称: atmc\\n环境名称: paas告警类型: 超时接口类型: db接口方法: com.drarenor.athena.atmc.dao.ConfigMapper.selectAllConfigs请求时间: 2024-04-24 10:25:41执行时长: 116 > 100ms异常信息: -TraceId: nul内部调用: 0次服务IP: 192.168.15.221请求IP: -\"}}";
        jaFeiShuAlarm.alarm(text);
        String card = "{\n" +
                "        \"msg_type\": \"interactive\",\n" +
                "        \"card\": {\n" +
                "                \"elements\": [{\n" +
                "                        \"tag\": \"div\",\n" +
                "                        \"text\": {\n" +
                "                                \"content\": \"at所有人<at id=all></at> \\n \", //取值须使用 open_id 或 user_id 来 @ 指定人\n" +
                "                                \"tag\": \"lark_md\"\n" +
                "                        }\n" +
                "                }]\n" +
                "        }\n" +
                "}";
    }
}
