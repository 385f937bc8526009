package com.drarenor.athena.adt.agileReport.constant.event;

/**
 * Holds message-queue exchange, queue and routing names as string constants. Several queue and
 * routing names share the same value, so renaming one of them does not rename its partner.
 */
public class EventMqConstants {

    /**
     * The constant EVENT_MQ_EXCHANGE_NAME.
     */
    public static final String EVENT_MQ_EXCHANGE_NAME = "athena.event.message";


    /**
     * The constant EVENT_MQ_QUEUE_NAME.
     */
    public static final String EVENT_MQ_QUEUE_NAME = "athena.event.message.adt";

    /**
     * The constant EVENT_MQ_QUEUE_SUBSCRIBE.
     */
    public static final String EVENT_MQ_QUEUE_SUBSCRIBE = "athena.event.message.adt.subscribe";

    /**
     * The constant EVENT_MQ_ROUTING_NAME.
     */
    public static final String EVENT_MQ_ROUTING_NAME = "athena.event.message.adt";

    /**
     * The constant EVENT_MQ_ROUTING_SUBSCRIBE.
     */
    public static final String EVENT_MQ_ROUTING_SUBSCRIBE = "athena.event.message.adt.subscribe";

    /**
     * The constant EVENT_MQ_BUSINESS_MESSAGE_QUEUE.
     */
//事件服务
    public static final String EVENT_MQ_BUSINESS_MESSAGE_QUEUE = "athena.event.business.message";

    /**
     * The constant EVENT_MQ_BUSINESS_MESSAGE_ROUTING.
     */
    public static final String EVENT_MQ_BUSINESS_MESSAGE_ROUTING = "athena.event.business.message";

    /**
     * The constant EVENT_MQ_BUSINESS_KEY_QUEUE.
     */
    public static final String EVENT_MQ_BUSINESS_KEY_QUEUE = "athena.event.business.key";

    /**
     * The constant EVENT_MQ_BUSINESS_KEY_ROUTING.
     */
    public static final String EVENT_MQ_BUSINESS_KEY_ROUTING = "athena.event.business.key";

    /**
     * The constant EVENT_MQ_GROUP_TEAM_QUEUE.
     */
    public static final String EVENT_MQ_GROUP_TEAM_QUEUE = "athena.event.group.team";

    /**
     * The constant EVENT_MQ_GROUP_TEAM_ROUTING.
     */
    public static final String EVENT_MQ_GROUP_TEAM_ROUTING = "athena.event.group.team";


    /**
     * The constant EVENT_MQ_TASK_OPERATE_SEND_MSG_QUEUE.
     */
    public static final String EVENT_MQ_TASK_OPERATE_SEND_MSG_QUEUE = "athena.event.task.operate.send.msg";


    /**
     * The constant EVENT_MQ_TASK_OPREATE_SEND_MSG_ROUTING.
     */
    public static final String EVENT_MQ_TASK_OPREATE_SEND_MSG_ROUTING = "athena.event.task.operate.send.msg";


    /**
     * A private constructor prevents instantiation, since the class holds only constants.
     */
    private EventMqConstants() {
    }
}
