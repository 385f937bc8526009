package com.drarenor.athena.uibot.api.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 工作提交撤回功能请求参数
 */
@Data
public class TaskWithdrawReqDTO {
    /**
     * 交办单id
     */
    private Long backlogId;

    /**
     * 工作项id
     */
    private Long workItemId;

    /**
     * 交办单来源(任务定义id)
     */
    private String taskDefCode;

    /**
     * 项目定义id
     */
    private String projectDefCode;

    /**
     * 原交办单信息
     */
    private List<Map<String,Object>> bkList;
    /**
     * 工作项任务状态
     */
    private Integer state;

    /**
     * 撤回时是否检查完成状态
     */
    private boolean checkCompleted;
}
