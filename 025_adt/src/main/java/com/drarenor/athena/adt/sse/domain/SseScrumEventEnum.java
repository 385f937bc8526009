/*
 * Lists the event names sent on the scrum analysis stream, each with a Chinese description, plus
 * nested tables of data types and message kinds. A raw type string is resolved to a
 * SseEventDataTypeEnum by getEventDataType, and isContainType turns that lookup into a yes/no
 * check.
 */
package com.drarenor.athena.adt.sse.domain;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum SseScrumEventEnum {
    SCRUMBI_ANALYSIS("scrumbi.analysis","解题步骤"),
    MESSAGE_DETAIL("message.detail","语义过程消息"),
    SCRUMBI_RESULT("scrumbi.result","解析结果"),
    SCRUMBI_COMPLEATE("scrumbi.compleate","当前步骤执行结束"),
    SCRUMBI_DONE("scrumbi.done","解析完成"),
    ;

    /**
     * Wire name of the event, such as scrumbi.analysis, kept separate from desc.
     */
    private final String event;
    private final String desc;

    SseScrumEventEnum(String event,String desc) {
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
     * Data types for scrum event payloads; every constant here uses its own type string as
     * defaultValue.
     */
    public static enum SseEventDataTypeEnum {
        ANALYSIS("analysis","analysis","解题步骤"),
        QUESTION_WAY("questionWay","questionWay","解题思路"),
        RESULT("result","result","解析结果"),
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
         * Exact, case-sensitive scan over all constants. A blank argument returns null without
         * scanning, and an unknown value returns null after the scan; for example, "questionWay"
         * returns QUESTION_WAY but "questionway" returns null.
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
         * False for blank or unmatched strings, true only for one of the three type values.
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
     * Only TEXT messages are defined for this stream.
     */
    public static enum EventDataMessageEnum {
        TEXT("text","文本消息"),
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
