/*
 * Declares the three ways backlog items are closed: by backlog id with an action id, by BPM step
 * id returning the affected workitems, and as data-uniformity backlogs.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.List;

public interface CloseBacklogService {
    /**
     * 关闭待办并设置actionId
     *
     * @param actionDTO 关闭待办DTO实体类
     */
    int closeAndSetActionId(CloseBacklogActionDTO actionDTO);

    /**
     * 根据bpmStepId关闭流程引擎待办
     *
     * @param stepId bpmStepId
     */
    List<BpmActivityWorkitem> closeSingOrWorkitemByBpmStepId(long stepId);

    /**
     * 关闭数据一致性待办
     *
     * @param actionDTO 关闭待办DTO实体类
     */
    int closeDataUniformityBacklog(CloseBacklogActionDTO actionDTO);
}
