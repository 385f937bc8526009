package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

/**
 * 模型服务使用实例服务重构整合变更的部分表的DTO对象
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ActivityUniformityEventDTO implements Serializable {

    /**
     * 活动步骤
     */
    private BpmActivityStep bpmActivityStep;

    /**
     * 任务DTO
     */
    private Task task;

    /**
     * 活动定义
     */
    private ActivityDefine activityDefine;

    /**
     * 工作项实例DTO
     */
    private BpmActivity bpmActivity;

    /**
     * 类型 pt任务 wa节点实例
     */
    private String type;

    /**
     * 业务数据
     */
    private JSONObject bpmData;

    /**
     * 当前节点
     */
    private BpmActivityWorkitem bpmActivityWorkitem;

    /**
     * 当前节点是否已经是最后一步，下一步为结束节点
     */
    private Boolean closed;

}
