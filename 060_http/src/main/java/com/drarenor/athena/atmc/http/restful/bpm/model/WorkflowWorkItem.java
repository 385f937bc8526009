/*
 * Data holder for one work item inside a workflow activity, recording performer and agent ids,
 * timing, comment, state codes and attachments; Lombok @Data generates its accessors.
 */
package com.drarenor.athena.atmc.http.restful.bpm.model;

import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovelAttachmentDTO;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;

@Data
public class WorkflowWorkItem {


    private String performerId;

    private String agentPerformerId;

    private Integer performerType;

    private LocalDateTime createTime;

    private LocalDateTime closedTime;

    private String comment;

    private Integer state;

    private Integer subState;

    private Integer createType;

    private Integer completeState;

    private String workitemId;
    private List<ApprovelAttachmentDTO> attachments;
}
