/*
 * Holds one approval work item, covering its performer, its agent, the review comment, its state
 * and any reassignment. The static factory builds it from a stored BpmActivityWorkitem by copying
 * that row's fields and then marking reassigned items. The nested From type records who held the
 * node before it was reassigned.
 */
package com.drarenor.athena.atmc.common.domain.approval;

import com.drarenor.athena.atmc.common.enums.WorkitemCreateType;
import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovelAttachmentDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.sf.json.JSONArray;

import org.springframework.util.CollectionUtils;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ApprovalWorkItemDTO {

    private Long id; //主鍵（整型）

    private LocalDateTime createTime;//节点开始时间

    private LocalDateTime closedTime; //节点结束时间

    private String performerId;//节点的执行者

    private String performerName;//节点的执行者

    private String workitemId;//实例id

    private String comment;//审核意见

    private Integer state;//工作项状态

    private String agentPerformerId;//代理人员编号

    private String agentPerformerName;//代理人员名称

    /**
     * The no-argument constructor starts this at 0, as it does createType and reassign, but the
     * Lombok builder ignores these initializers, so objects built with it hold null unless the
     * field is set.
     */
    private Integer performerType = 0;//执行者类型

    private Integer subState;//工作项表示状态

    private Integer createType = 0;//创建类型

    private JSONArray reassign = new JSONArray();   //存节点的重分配

    private From from;//重新分配来源

    private String signaturePicture;//跟人签核意見檔案id

    private String agentSignaturePicture;//代人签核意見檔案id

    private List<ApprovelAttachmentDTO> attachments;//簽核意見附件

    public static ApprovalWorkItemDTO fromBpmActivityWorkitem(BpmActivityWorkitem workitem){
        // Copies the plain fields. Reassign gets a new empty array instead of the workitem's
        // entries, and from, both signature pictures and attachments stay null.
        ApprovalWorkItemDTO dto = ApprovalWorkItemDTO.builder().id(workitem.getId()).createTime(workitem.getCreateTime()).closedTime(workitem.getClosedTime())
                .performerId(workitem.getPerformerId()).performerName(workitem.getPerformerName()).workitemId(workitem.getWorkitemId())
                .comment(workitem.getComment()).state(workitem.getState()).agentPerformerId(workitem.getAgentPerformerId())
                .agentPerformerName(workitem.getAgentPerformerName()).performerType(workitem.getPerformerType()).subState(workitem.getSubState())
                .createType(workitem.getCreateType()).reassign(new JSONArray()).build();
        // A null or empty reassign list keeps the copied createType, while any entry replaces it
        // with the REASSIGN value.
        if(!CollectionUtils.isEmpty(workitem.getReassign())){
            dto.setCreateType(WorkitemCreateType.REASSIGN.getValue());  //重分配
        }
        return dto;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class From {
        private String performerId; //原节点执行者编号
        private String performerName; //原节点执行者名称
        private String comment; //原节点执行者操作意见
    }
}
