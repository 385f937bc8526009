/*
 * Event names of a chat stream, each with a Chinese description. Two nested enums go with them:
 * the data types an event can carry, with a lookup by type string, and the kinds of message inside
 * event data.
 */
package com.drarenor.athena.ania.common.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum SseEventlEnum {
    CHAT_CREATED("chat.created","对话开始"),
    CHAT_IN_PROGRESS("chat.in_progress","服务端检查数据结构通过后正在处理对话"),
    MESSAGE_DELTA("message.delta","消息数据"),
    MESSAGE_COMPLETED("message.completed","某一处理过程完成，type!=verbose时仅显示处理过程，type=verbose时代表当下轮次message.delta回答完成。"),
    CHAT_COMPLETED("chat.completed","服务端处理完成。收到此标记后前端取消显示\"终止回答\""),
    CHAT_FAILED("chat.failed","此事件用于标识对话失败。 收到此标记后前端取消显示\"终止回答\""),
    CHAT_DONE("chat.done","本次会话的流式返回正常结束"),
    ;

    private final String event;
    private final String desc;

    SseEventlEnum(String event,String desc) {
        this.event = event;
        this.desc = desc;
    }

    public String getEvent() {
        return event;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Each constant holds its type string, an optional default value that is null for most, and a
     * description; the default for VERBOSE is a JSON text.
     */
    public static enum SseEventDataTypeEnum {
        INTENT_RECOGNITION("intent_recognition","intent_recognition_finish","意图识别完成"),
        ANSWER("answer",null,"意图识别完成"),
        VERBOSE("verbose","{\"msg_type\":\"generate_answer_finish\"}","阶段消息类型"),
        FUNCTION_CALL("function_call",null,"处理过程开始"),
        FUNCTION_ANSWER("function_answer",null,"处理过程内容"),
        TOOL_RESPONSE("tool_response",null,"处理过程结果"),
        FOLLOW_UP("follow_up",null,"推荐问题"),
        ;

        private final String type;
        private final String defaultValue;
        private final String desc;


        SseEventDataTypeEnum(String type, String defaultValue, String desc) {
            this.type = type;
            this.defaultValue = defaultValue;
            this.desc = desc;
        }

        /**
         * A linear scan with an exact, case-sensitive match. Blank or unknown types give null; for
         * example "verbose" finds VERBOSE while "Verbose" finds nothing.
         */
        public static SseEventDataTypeEnum getEventDataType(String type){
            if(StringUtils.isNotBlank(type)){
                for (SseEventDataTypeEnum eventDataType : SseEventDataTypeEnum.values()) {
                    if(eventDataType.getType().equals(type)){
                        return eventDataType;
                    }
                }
            }
            return null;
        }
        /**
         * True only when getEventDataType finds a constant, so blank input gives false.
         */
        public static boolean isContainType(String type){
            return Objects.nonNull(getEventDataType(type));
        }

        public String getType() {
            return type;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * The kinds of message inside event data (text, file or card), each with its type string and a
     * Chinese description.
     */
    public static enum EventDataMessageEnum {
        TEXT("text","文本消息"),
        FILE("file","附件消息"),
        CARD("card","卡片消息"),
        ;

        private final String messageType;
        private final String desc;


        EventDataMessageEnum(String messageType, String desc) {
            this.messageType = messageType;
            this.desc = desc;
        }

        public String getMessageType() {
            return messageType;
        }

        public String getDesc() {
            return desc;
        }
    }

}
