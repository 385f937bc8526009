/*
 * Carries a backlog change message: the inherited message fields plus a payload that pairs one
 * backlog record with a change type string. Excel content in a Backlog is laid out by
 * excelSettingDTO columns, with per-field names in languageDTO.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

@Data
public class PtmBacklogMessageDTO extends PtmMqMessageDTO {
    /**
     * Payload under the inherited message fields; it stays null until it is set.
     */
    private MqData data;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class MqData {
        private Backlog backlog;
        private String changeType;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Backlog {
        private Long backlogId;
        private String tenantId;
        private Long projectCardId;
        private Long projectId;
        private Long taskId;
        private Long activityId;
        private Long workItemId;
        private String performerId;
        private String performerName;
        private Boolean closed;
        private LocalDateTime planEndTime;
        private String taskDefCode;
        private String taskDefName;
        private String taskName;
        private LocalDateTime createTime;
        private LocalDateTime closedTime;
        private LocalDateTime startTime;
        private Boolean merge;
        private Integer type;
        private String sourceType;
        private List<String> channel;
        private Boolean hidden;
        private String locale;
        private Boolean uploadAttachmentFlag = Boolean.FALSE; // 是否上传附件
        private List<excelSettingDTO> excelStrucSetting; // excel表头结构
        private List<JSONObject> excelSourceData; // excel内容源数据(ID与Name,无多语言处理,内容保存为一个JSONObject)
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class excelSettingDTO{
        private String field;
        /**
         * Column position for the Excel header; nothing here enforces order or uniqueness.
         */
        private Integer sequence;
        private String fieldName;
        private languageDTO language;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class languageDTO{
        /**
         * A single JSON object for the field's name; this class fixes no key layout.
         */
        private JSONObject fieldName;
    }
}
