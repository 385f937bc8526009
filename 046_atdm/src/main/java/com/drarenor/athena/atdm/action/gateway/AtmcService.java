package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.action.dto.ActivityData;
import com.drarenor.athena.atdm.action.dto.ApiErrorInlfoDTO;
import com.drarenor.athena.atdm.action.dto.CacheDto;
import com.drarenor.athena.atdm.action.dto.ManualTaskConsistencyResp;
import com.drarenor.athena.atdm.datasource.domain.Action;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;

import java.util.List;
import java.util.Map;

/***
 * ATMC gateway service interface class
 */
public interface AtmcService {
    /***
     * Task data is sent by task backlog Id
     * @param backlogId
     * @param cacheData
     */
    void backlogSetaction(String backlogId, String cacheData);

    /***
     * Clear activity data
     * @param params: Backlog ID
     */
    void emptyActivityData(Map params);

    /***
     * Reset activity data
     * @param params: Backlog ID
     */
    void resetActivityData(Map params);

    /***
     *Set the workItem BPM activity trace data object
     * @param backlogId
     * @param topActivityId
     * @param traceId
     * @param bpmFormPanelBlock
     */
    void setBpmActivityTraceData(String backlogId, String topActivityId, String traceId, Map bpmFormPanelBlock);

    /***
     * Set the workItem BPM active state object
     * @param backlogId
     * @param params
     */
    void setBpmActivityStateData(String backlogId, Map params);

    /***
     * Revoke tasks based on the task backlogId
     * @param backlogId
     */
    public void abortTask(Long backlogId, String backlogDefId, String backlogDesc);

    /***
     * Close the BPM process instance based on the backlog
     * @param backlogId
     */
    public void closeBpmActivityByBacklog(Long backlogId);

    /***
     * Update the approval status field of the task card
     * @param updateObj
     */
    public void updateBacklogApprovalState( Map<String, Object> updateObj);

    /***
     *  Gets a list of changes associated with the backlog of the task
     * @param queryObj
     * @return
     */
    List<Map> getChangeTaskDataSource(Map queryObj);

    /***
     *   Gets the list of tasks for which the specified backlog has expired
     * @param queryObj
     * @return
     */
    List<Map> getOverdueTaskDataSource(Map queryObj);

    /***
     *  Gets a list of tasks with a specified backlog number; Returns a list of tasks to be processed after the update
     * @param queryObj：{"backlogNos":[1,2]}
     * @return
     */
    List<Map> saveOverdueTaskDataSource(Map queryObj);

    /***
     *  Gets a list of all tasks that are overdue
     * @param queryObj
     * @return
     */
    List<Map> getOverdueTaskListDataSource(Map queryObj);

    /***
     * Je: Email API exception
     * @param contentNodeId
     * @param errorInfoList
     */
    void sendEmailToHandleApiExecuteError(String contentNodeId, Object errorInfoList);

    /***
     * Je: Batch query configuration list
     * @param key <String>
     * @return
     */
    List<Map> getConfig(List<String> key);

    /***
     *   Batch close the interface execution failure of the Je service worksheet
     * @param functionNames <String>
     */
    void closeApiExecuteErrorWorkItem(String functionNames);

    /***
     * Notify atmc of the integration task status change, which is triggered only for manual tasks
     *
     * @param params [
     actionCode: Transaction ID
     params {
     backlogId: backlog Id
     targetGroupId: Group Id
     },
     syncResult: true,
     msg: Message
     ]
     */
    BaseResultDTO manualTaskStateChanged(List<Map<String, Object>> params);

    /**
     * includeAll switches between all cards and a narrower set for the backlog, using bkInfos as
     * extra backlog info.
     */
    List<Map> queryCardListByBk(String backlogId, Long tenantId, List<Map> bkInfos, boolean includeAll);

    List<Map> queryBacklogListByGroupId(String groupId);

    /**
     * Runs the data source query of an action in the given context; extParams carry extra query
     * inputs.
     */
    List<Object> executeDataSourceDataQuery(ExecuteContext executeContext, Action action, Map<String, Object> extParams);

    /**
     * Reads the PTM-side data for a backlog.
     */
    Map getPtmData(Long backlogId);

    /*** Query bpm workItem data Obtains the bpmInstanceId in workItem*/
    Map getBpmWorkItemById(Long backlogId);

    /***
     * Close the data consistency backlog and sub-task backlog
     *
     * @param backlogId
     * @param backlogDefId
     * @param backlogDesc
     */
    void closeDataUniformityBacklog(Long backlogId, String backlogDefId, String backlogDesc);

    /***
     *  Insert execution log
     * @param execuLog
     */
    void insertExecuteLog(Map execuLog);

    /***
     * Query the activity name based on the activity Id and the original activity Id
     * @param activityId
     * @param originActivityId
     * @return
     */
    Map<String,String> queryActivityNameById(List<String> activityId, List<String> originActivityId);

    /***
     * Send api exception information to the mq queue of Atmc appapi
     * @param entity Exception information
     */
    void sendApiErrorInfoMq(ApiErrorInlfoDTO entity);
     /***
         * Configure operations
         *
         * @param refKey
         * @param operation
         * @param item
         */
    Boolean operationConfig(String refKey, Integer operation, String item);

    /**
     * Two getTaskData overloads: this one returns typed activity data for an execute context; the
     * one below returns a raw map.
     */
    ActivityData getTaskData(String backlogId, ExecuteContext executeContext);

    /**
     * A Boolean, not boolean, parameter, so a null value is possible; AsaCallbackService passes
     * false.
     */
    Map getTaskData(String backlogId, Boolean includeAll);

    /**
     * noticeType selects the kind of sign notice sent to the listed users.
     */
    void signNotice(Integer noticeType, Long backlogId, List<Map<String, Object>> users);

    /**
     * Check if the workitem status is consistent
     */
    ManualTaskConsistencyResp checkConsistency(Long backlogId, Long workItemId);

    /**
     * Caches BI data for a submit action together with its paras and returns the cache descriptor.
     */
    CacheDto setBICache(SubmitAction submitAction, Map<String,Object> paras);

}
