package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 实例服务整合变更的部分表的DTO对象
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ActivityEventDTO implements Serializable {

    /**
     * 节点实例DTO
     */
    private Activity activity;

    /**
     * 工作项实例DTO
     */
    private BpmActivity bpmActivity;

    /**
     * 活动步骤
     */
    private BpmActivityStep bpmActivityStep;

    /**
     * 流程实例DTO
     */
    private BpmProcess bpmProcess;

    /**
     * 任务DTO
     */
    private Task task;

    /**
     * 待办单
     */
    private Backlog backlog;

    /**
     * 活动定义
     */
    private ActivityDefine activityDefine;

    /**
     * 并行网关的下层节点集合
     */
    private List<BpmActivityWorkitem> addWorkitemList;
}
