/*
 * Lombok data object describing one approval activity, with its BPM identity, state, steps and
 * work items.
 */
package com.drarenor.athena.atmc.common.domain.approval;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ApprovalActivityDTO {

    /**
     * 活动 id
     */
    private Long id;

    /**
     * BPM 活动 id
     */
    private String bpmActivityId;

    /**
     * BPM活动名稱
     */
    @LanguageMark
    private String bpmActivityName;

    /**
     * 活动状态
     */
    private Integer state;

    /**
     * 步骤
     */
    private List<ApprovalStepDTO> steps;
    /**
     * 工作项清单
     */
    private List<ApprovalWorkItemDTO> workitemList;
    /**
     * 是否重新執行
     */
    private Boolean isReexecute = false;

    /**
     * 是否流程中止
     */
    private Boolean isAbortTask = false;
}
