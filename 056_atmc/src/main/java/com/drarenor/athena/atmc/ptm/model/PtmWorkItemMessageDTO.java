/*
 * Models a queue message that carries one work item. The outer DTO extends the shared PTM MQ
 * message base and wraps MqData, which holds a WorkItem with project and task codes, performer,
 * deadline, notices and identities. Lombok generates accessors, equality and toString, and the
 * nested classes also get builders and both constructors.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqMessageDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.time.LocalDateTime;
import java.util.List;

/**
 * With callSuper false, equals and hashCode ignore fields inherited from PtmMqMessageDTO, so
 * messages with equal data compare equal.
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@Data
public class PtmWorkItemMessageDTO extends PtmMqMessageDTO {

    private MqData data;


    @Data
    @EqualsAndHashCode
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NoticeIdentity {
        private String performerType;
        private String companyId;
        private String performerValue;
    }

    @Data
    @EqualsAndHashCode
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NoticeInfo {
        private String type;
    }


    @Data
    @EqualsAndHashCode
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class WorkItem {
        private String projectCode;
        private String taskCode;
        private String performerId;
        private String performerName;
        private Long backlogId;
        private Long workItemId;
        @LanguageMark
        private String taskName;
        private String projectName;
        private String tenantId;
        /**
         * Holds no time zone.
         */
        private LocalDateTime planEndTime;
        private String source;
        /**
         * Builders leave this list, and identities, null unless set.
         */
        private List<NoticeInfo> notices;
        private String personInCharge;
        private String personInChargeName;
        private String timing;
        private List<NoticeIdentity> identities;
    }

    @Data
    @EqualsAndHashCode
    @ToString
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MqData {
        private WorkItem workItem;
    }

}
