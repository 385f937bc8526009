/*
 * Defines the body of an MQ message that syncs PTM data. It extends the shared PTM message type
 * and wraps a payload holding a work item, a project, or both. Each nested class is a Lombok bean
 * with accessors, a builder and both constructors.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqMessageDTO;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ptm数据同步mq消息
 */
@Data
public class PtmDataConsistencyMessageDTO extends PtmMqMessageDTO {

    /**
     * Payload of the message; it stays null until set, since the outer class has only its default
     * constructor.
     */
    private MqData data;

    /**
     * 推送mq数据主体
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class MqData {
        /**
         * Either part may be null; nothing here requires both to be present.
         */
        private WorkItem workItem;
        private Project project;
    }

    /**
     * 推送的工作项数据体
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class WorkItem {
        private Long backlogId;
        private Long activityId;
        /**
         * Raw Map, so its keys and values carry no type checks and hold whatever the sender puts
         * in.
         */
        private Map data;
        private Long id;
        private Long projectCardId;
        private Long projectId;
        private Long taskId;
        private Integer state;
        private Integer subState;
        private String locale;
        /**
         * Starts as false when the object is made through the no-args constructor.
         */
        private Boolean uploadAttachmentFlag = false;
    }

    /**
     * 推送的项目数据体
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class Project {
        /**
         * Untyped project fields, read the same way as the work item's data map.
         */
        private Map data;
        private Long id;
        private Long projectCardId;
    }
}
