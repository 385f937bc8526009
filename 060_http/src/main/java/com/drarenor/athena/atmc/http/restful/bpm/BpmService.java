package com.drarenor.athena.atmc.http.restful.bpm;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.domain.misc.DemoCreateDTO;
import com.drarenor.athena.atmc.http.domain.misc.DemoItemResultDTO;
import com.drarenor.athena.atmc.http.restful.bpm.model.ForecatedUserTaskDTO;

import java.util.List;
import java.util.Map;

/**
 * Client contract for the workflow (BPM) engine's process and task operations. Calls that take
 * only ids and a user act on the process identified by processId and the task identified by
 * taskId. Only reassignWorkitem takes an explicit accessToken; its userId names the caller, while
 * fromUserId and toUserId name the handover pair. The bpm*Data methods are the record hooks a
 * process calls back into, so their DTO types belong to that callback contract.
 */
public interface BpmService {
    /**
     * 派遣任务
     * @param processId
     * @param taskId
     * @param userId
     */
    void dispatch(String processId, String taskId, String userId);

    /**
     * 终止流程
     * @param processId
     * @param taskId
     * @param userId
     */
    void terminateProcess(String processId, String taskId, String userId);

    /**
     * 工作流待办任务预测
     * @param userId
     * @param tenantId
     * @return
     */
    BaseResultDTO<List<ForecatedUserTaskDTO>> getForecastedUsertask(String userId, String tenantId);

    /**
     * 转交待办
     * @param userId
     * @param accessToken
     * @param processId
     * @param taskId
     * @param fromUserId
     * @param toUserId
     */
    void reassignWorkitem(String userId, String accessToken, String processId, String taskId, String fromUserId, String toUserId);

    /**
     * 恢复实例数据
     * @param appId
     * @return
     */
    BaseResultDTO resetTenantData(String appId);

    /**
     * 变更责任人
     * @param request
     * @return
     */
    BaseResultDTO<Map> updatePerformer(Map request);

    /**
     * 根据id查询一条数据
     * @param id
     * @return
     */
    DemoItemResultDTO bpmRecordData(String id);

    /**
     * bpm 回调删除数据
     * @param id
     * @return
     */
    DemoItemResultDTO bpmDeleteData(String id);

    /**
     * 流程调用创建一条数据
     * @param demoCreateDTO
     * @return
     */
    DemoItemResultDTO bpmCreateData(DemoCreateDTO demoCreateDTO);
}
