package com.drarenor.athena.bpm.mq;

/**
 * 发送消息 : 100 (初始化100,待发送)->101 (发送失败) | 200 (发送成功-确认)
 * 生产者确认 : 501 (确认失败)<->502 (返回失败)
 */
public class MQConstants {
    /* mongoDB collection name */
    public static final String        MQ_MESSAGES           = "mq_messages";

    /* header */
    public static final String        MESSAGE_TRACE_ID      = "message-trace-id";

    /* producer status */
    public static final int STATUS_SENDING        = 100;// 待发送
    /**
     * 101 is written when publishing throws locally. 501 and 502 come from broker feedback after
     * the message has left.
     */
    public static final int STATUS_FAILURE_SENDING= 101;// 发送失败
    public static final int STATUS_SUCCESS        = 200;// 发送成功-确认
    public static final int STATUS_FAILURE_CONFIRM= 501;// 确认失败
    public static final int STATUS_FAILURE_RETURN = 502;// 返回失败
}
