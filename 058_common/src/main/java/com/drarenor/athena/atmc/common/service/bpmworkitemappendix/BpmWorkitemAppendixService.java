package com.drarenor.athena.atmc.common.service.bpmworkitemappendix;

import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;

import java.util.List;
import java.util.Map;

/**
 * 工作项附加信息（添加同母项任务卡片）
 */
public interface BpmWorkitemAppendixService {

    /**
     * 通过bpmWorkItemID新增工作项附加信息
     * @param type 类型
     * @param bpmWorkItemId 工作项ID
     * @param message 工作项消息
     * @param executor 发送人
     */
    BpmWorkitemAppendix addReplyTaskByBpmWorkItemId(WorkitemAppendixType type, Long bpmWorkItemId, String message, String executor);

    /**
     * 通过ptmBacklogId新增工作项附加信息
     * @param type 类型
     * @param ptmBacklogId 母项卡片ID
     * @param message 工作项消息
     * @param executor 发送人
     */
    BpmWorkitemAppendix addReplyTaskByPtmBacklogId(WorkitemAppendixType type, Long ptmBacklogId, String message, String executor);

    /**
     * 通过backlogId获取工作项附加信息
     * @param backlogId 现阶段backlogId 对应 bpmWorkitemId
     */
    BpmWorkitemAppendix getByBacklogId(Long backlogId);

    /**
     * 通过ptmBacklogId获取ATMC工作项附加信息
     * @param ptmBacklogId 母项卡片ID
     */
    BpmWorkitemAppendix getByPtmBacklogId(Long ptmBacklogId);

    /**
     * 通过backlogId获取回复任务消息体
     * @param backlogId 现阶段backlogId 对应 bpmWorkitemId
     */
    ReplyTaskMessageDTO getReplyTaskMessage(Long backlogId);

    /**
     * 通过backlogId集合批量获取工作项附加信息
     * @param ids 卡片id集合
     */
    List<BpmWorkitemAppendix> getByBacklogIdBatch(List<Long> ids);

    /**
     * 通过卡片Id获取添加同母项任务消息
     * @return Map<Long : bpmWorkItemId, String : appendixMessage>
     */
    Map<Long, String> getTaskCardAppendixMessage(List<Long> ids);
}
