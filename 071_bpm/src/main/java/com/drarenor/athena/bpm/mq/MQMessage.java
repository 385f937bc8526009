package com.drarenor.athena.bpm.mq;

import com.drarenor.athena.bpm.common.domain.BaseDoc;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * mq_messages 中的一条消息记录，状态见 MQConstants
 */
@Getter
@Setter
public class MQMessage extends BaseDoc {
    private String traceId;
    private String exchangeName;
    private String routingKey;
    private String queueName;
    private int status;
    private Object message;
    private Map<String, String> headers = new HashMap<>();
    private String confirmMessage;
    private int retryTimes;
    private int consumeTimes;
    private String consumeMessage;

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    /**
     * 重试：次数加一，回到待发送
     */
    public void doRetry() {
        this.retryTimes++;
        this.status = MQConstants.STATUS_SENDING;
    }
}
