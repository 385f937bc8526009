/*
 * Response describing one work item, its state, related task IDs and following work items as
 * nested Task entries, with Lombok @Data accessors.
 */
package com.drarenor.athena.atdm.action.dto.ptm;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.List;
import java.util.Set;

@Data
public class PtmWithdrawRespDTO {

    //当前工作项ID
    private Long workItemId;

    //工作任务ID
    private Set<Long> taskIds;

    private List<Task> nextWorkItems;

    //状态
    private Integer state;

    @Data
    public static class Task {
        //工作项ID
        private Long workItemId;

        //工作项编码
        private String taskDefCode;

        //来源工作任务编码
        private String projectDefCode;

        //工作项状态
        private Integer state;

        //最新一次工作任务ID
        private Long taskId;

        //是否在同一个工作任务内
        @JsonIgnore
        private Boolean inSameTask;
    }
}
