package com.drarenor.athena.atmc.http.restful.bpm;

import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskApproveActivityDTO;
import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskApprovePreviousActivityDTO;
import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskApproveRequestDTO;
import com.drarenor.athena.atmc.http.restful.bpm.model.BpmTaskPreApproveRequestDTO;

import java.util.List;
import java.util.Map;

/**
 * Task-level operations on workflow instances keyed by process and task UIDs. The two reassign
 * methods add replaceUser as a handler and then remove originalUser, so both users must refer to
 * the same task; they differ only in whether the task is manual or an approval. The batch methods
 * act on package task instance UIDs. batchChangePersonInCharge also needs the owning process
 * instance UID and an spiUid, so every UID in the list must belong to that process instance.
 */
public interface TaskEngineService {

    /**
     * 工作流待办任务预测
     * @param userId
     * @return
     */
    List<Map> getForeCastTask(String userId);

    /**
     * 工作流待办任务预测(指定预计完成时间)
     * @param userId
     * @param planCompleteDate
     * @return
     */
    List<Map> getForeCastTaskAndPlanEndTime(String userId, String planCompleteDate);

    /**
     * 增加待办人员并且删除之前的一个待办人员(人工任务)
     * @param processUid
     * @param taskUid
     * @param originalUser
     * @param replaceUser
     */
    void reassignManualTask(String processUid, String taskUid, String originalUser, String replaceUser);

    /**
     * 增加待办人员并且删除之前的一个待办人员(审核任务)
     * @param processUid
     * @param taskUid
     * @param originalUser
     * @param replaceUser
     */
    void reassignApproveTask(String processUid, String taskUid, String originalUser, String replaceUser);

    /**
     * 派遣待办人员
     * @param processUid
     * @param taskUid
     * @param userId
     */
    void dispatchTask(String processUid, String taskUid, String userId);

    /**
     * 增加待办人员(任务拆分)
     * @param processUid
     * @param taskUid
     */
    void addWorkitem(String processUid, String taskUid);

    /**
     * 查询任務実例審核歷程
     * @param request
     * @return
     */
    List<BpmTaskApproveActivityDTO> queryApproveByTaskUid(BpmTaskApproveRequestDTO request);

    /**
     * 查询哪一任務審核者同意
     * @param request
     * @return
     */
    BpmTaskApprovePreviousActivityDTO queryPreApprove(BpmTaskPreApproveRequestDTO request);

    /**
     * 通过packageTaskInstanceUID批量终止任务
     * @param packageTaskInstanceUID
     */
    void batchTerminateTask(List<String> packageTaskInstanceUID);

    /**
     * 通过packageTaskInstanceUID批量变更任务负责人
     * @param packageTaskInstanceUID
     */
    void batchChangePersonInCharge(String processInstanceUID, String spiUid, List<String> packageTaskInstanceUID);
}
