/*
 * Carries one approval activity and its nested work items as plain data; Lombok generates
 * accessors, equals, hashCode, toString, a builder and both constructors.
 */
package com.drarenor.athena.atmc.http.restful.bpm.model;

import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovelAttachmentDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class BpmTaskApproveActivityDTO {

    private String bpmActivityOID;

    private String activityId;

    private String activityName;

    private String signType;

    private LocalDateTime startTime;

    /**
     * Kept as text, unlike startTime, so no date parsing happens here.
     */
    private String completedTime;

    /**
     * Raw Map with no key or value types, so reads need casts.
     */
    private Map informer;

    /**
     * Primitive, so an unset state reads as 0; WorkItem's Integer fields stay null instead.
     */
    private int state;

    private int subState;

    private List<WorkItem> workitemList;

    @Data
    @AllArgsConstructor
    @Builder
    @ToString
    @NoArgsConstructor
    public static class WorkItem {

        private String workitemId;

        private String agentPerformerId;

        private Integer subState;

        private LocalDateTime createTime;

        private LocalDateTime closedTime;

        private Integer createType;

        private String comment;

        private Integer state;

        private String performerId;

        private Integer performerType;

        private List<ApprovelAttachmentDTO> attachments;

    }

}
