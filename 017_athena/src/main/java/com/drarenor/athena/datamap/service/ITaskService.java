/*
 * Declares the task REST endpoints. These cover lookups of tasks, activities, flows, data
 * descriptions, data states and feature sets by code, and definition and configuration queries
 * that return loose Map<String, Object> structures. They also cover per-app task listing, manual
 * page reads and clearing a field across tenants. Most single-code lookups use GET with
 * @DWRequestParam, while richer inputs such as BasicQuery, DataRequest or OperationUnit go through
 * POST. Three paths are declared twice, once for GET with a plain string and once for POST with a
 * request object, and each pair differs only by HTTP method.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRequestParam;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.FindTaskFromUserRequest;
import com.drarenor.athena.datamap.povo.OperationUnit;
import com.drarenor.athena.datamap.povo.ProjectVo;
import com.drarenor.athena.datamap.povo.TaskDTO;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.customBizTask.CustBizTaskConfigDTO;
import com.drarenor.athena.domain.definition.features.DataFeatureSet;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.dto.DataStateVO;
import com.drarenor.athena.dto.TaskAndActivity;
import com.drarenor.athena.dto.TaskPathResp;
import com.drarenor.athena.dto.TaskSchedule;
import com.drarenor.athena.kmservice.povo.DataRequest;

import java.util.List;
import java.util.Map;

@DWRestfulService
public interface ITaskService extends DWService {

    /**
     * postTasks and postTask both take a BasicQuery; the first returns a list and the second a
     * single Task.
     */
    @DWRequestMapping(path = "/task/tasks",method = DWRequestMethod.POST)
    List<Task> postTasks(BasicQuery basicQuery) throws DWException;

    @DWRequestMapping(path = "/task/task",method = DWRequestMethod.POST)
    Task postTask(BasicQuery query) throws DWException;

    /**
     * This takes the DataRequest imported from the kmservice package. The POST lookups below spell
     * out the datamap package's DataRequest in full because the simple name is already bound by
     * that import.
     */
    @DWRequestMapping(path = "/task/executePath",method = DWRequestMethod.POST)
    TaskPathResp postExecutePath(DataRequest request) throws DWException;

    /**
     * The GET form takes the code as a request parameter, and the POST form below takes it wrapped
     * in a datamap DataRequest.
     */
    @DWRequestMapping(path = "/task/activityByCode",method = DWRequestMethod.GET)
    Activity getActivityByCode(@DWRequestParam String activityCode) throws DWException;

    @DWRequestMapping(path = "/task/activityByCode",method = DWRequestMethod.POST)
    Activity postActivityByCode(com.drarenor.athena.datamap.povo.DataRequest activityCode) throws DWException;

    /**
     * Takes its code through a request parameter named activityCode and returns a single Task. A
     * POST variant at the same path takes a datamap DataRequest instead.
     */
    @DWRequestMapping(path = "/task/taskByCode",method = DWRequestMethod.GET)
    Task getTaskByCode(@DWRequestParam String activityCode) throws DWException;

    @DWRequestMapping(path = "/task/taskSchedule",method = DWRequestMethod.GET)
    List<TaskSchedule> getTaskSchedule(@DWRequestParam String taskCode) throws DWException;

    @DWRequestMapping(path = "/task/taskByCode",method = DWRequestMethod.POST)
    Task postTaskByCode(com.drarenor.athena.datamap.povo.DataRequest activityCode) throws DWException;

    @DWRequestMapping(path = "/task/taskAndMilestoneActivity",method = DWRequestMethod.GET)
    TaskAndActivity getTaskAndMilestoneActivity(@DWRequestParam String taskCode) throws DWException;

    @DWRequestMapping(path = "/task/flowByCode",method = DWRequestMethod.GET)
    FlowGraph getFlowByCode(@DWRequestParam String activityCode) throws DWException;

    /**
     * A DataDescription can be reached two ways: by entity code here, or by state code on the next
     * endpoint.
     */
    @DWRequestMapping(path = "/task/dataDescription",method = DWRequestMethod.GET)
    DataDescription getDataDescription(@DWRequestParam String entityCode) throws DWException;

    @DWRequestMapping(path = "/task/dataDescriptionByStateCode",method = DWRequestMethod.GET)
    DataDescription getDataDescriptionByStateCode(@DWRequestParam String stateCode) throws DWException;

    /**
     * Three GET variants resolve a state code: a bare DataState here, and DataStateVO forms for
     * the described and tagged views below. The POST near variant returns a list of DataStateVO
     * from a datamap DataRequest.
     */
    @DWRequestMapping(path = "/task/dataState",method = DWRequestMethod.GET)
    DataState getDataState(@DWRequestParam String stateCode) throws DWException;


    @DWRequestMapping(path = "/task/dataStateWithDesc",method = DWRequestMethod.GET)
    DataStateVO getDataStateWithDesc(@DWRequestParam String stateCode) throws DWException;

    @DWRequestMapping(path = "/task/dataStateTagged",method = DWRequestMethod.GET)
    DataStateVO getDataStateTagged(@DWRequestParam String stateCode) throws DWException;

    @DWRequestMapping(path = "/task/dataStateNear",method = DWRequestMethod.POST)
    List<DataStateVO> postDataStateNear(com.drarenor.athena.datamap.povo.DataRequest request) throws DWException;

    @DWRequestMapping(path = "/task/dataFeatureSet",method = DWRequestMethod.GET)
    DataFeatureSet getDataFeatureSet(@DWRequestParam String nodeId) throws DWException;

    /**
     * Takes its inputs as separate arguments rather than as a request object, including a list of
     * tenant ids, and returns an untyped Object.
     */
    @DWRequestMapping(path = "/task/clearTenantTaskField",method = DWRequestMethod.POST)
    Object clearTenantTaskField(String userId, String language, String field, List<String> tenantIds) throws DWException;

    /**
     * From here on, most definition and activity lookups return Map<String, Object> and declare
     * Exception, so the compiler does not check the keys a caller reads.
     */
    @DWRequestMapping(path = "/task/getDefinition",method = DWRequestMethod.GET)
    Map<String, Object> getDefinition(@DWRequestParam String tenantId) throws Exception;

    @DWRequestMapping(path = "/task/definitionByTaskId",method = DWRequestMethod.GET)
    Map<String, Object> getDefinitionByTaskId(@DWRequestParam String taskId) throws Exception;

    @DWRequestMapping(path = "/task/definitionWithMultiLanguage",method = DWRequestMethod.GET)
    Map<String, Object> getDefinitionWithMultiLanguage(@DWRequestParam String code, @DWRequestParam String language) throws Exception;

    /**
     * Scopes a task definition by an OperationUnit. The POST activity definition below does the
     * same with a task id, an activity id and a language.
     */
    @DWRequestMapping(path = "/task/definitionByTaskIdAndOperationUnit",method = DWRequestMethod.POST)
    Object postDefinitionByTaskIdAndOperationUnit(String taskId, OperationUnit operationUnit) throws Exception;

    @Deprecated
    @DWRequestMapping(path = "/task/activities",method = DWRequestMethod.GET)
    Map<String, Object> getActivities(@DWRequestParam String tenantId) throws Exception;

    @DWRequestMapping(path = "/task/activitiesWithMultiLanguage",method = DWRequestMethod.GET)
    Map<String, Object> getActivitiesWithMultiLanguage(@DWRequestParam String code) throws Exception;

    /**
     * Takes the same activity id and language as the plain definition; the next variant adds a
     * mergeRule string parameter.
     */
    @DWRequestMapping(path = "/task/activityDefinition",method = DWRequestMethod.GET)
    Map<String, Object> getActivityDefinition(@DWRequestParam String activityId, @DWRequestParam String language) throws Exception;

    @DWRequestMapping(path = "/task/activityDefinitionWithMergeRule",method = DWRequestMethod.GET)
    Map<String, Object> getActivityDefinitionWithMergeRule(@DWRequestParam String activityId, @DWRequestParam String language,@DWRequestParam String mergeRule) throws Exception;

    @DWRequestMapping(path = "/task/activityConfig",method = DWRequestMethod.GET)
    Map<String, Object> getActivityConfig(@DWRequestParam String activityId, @DWRequestParam String language) throws Exception;

    @DWRequestMapping(path = "/task/activityDefinition",method = DWRequestMethod.POST)
    Map<String, Object> postActivityDefinition(String taskId, String activityId, String language, OperationUnit operationUnit) throws Exception;

    @DWRequestMapping(path = "/task/activityStartTargetCode",method = DWRequestMethod.GET)
    Map<String, Object> getActivityStartTargetCode(String taskId, String language, String activityId) throws Exception;

    @DWRequestMapping(path = "/task/taskInfoFromDataMap",method = DWRequestMethod.GET)
    Map<String, Object> getTaskInfoFromDataMap(String code) throws DWException;

    @DWRequestMapping(path = "/task/detail",method = DWRequestMethod.GET)
    Map<String, Object> getDetail(String id) throws DWException;

    @DWRequestMapping(path = "/task/inputData",method = DWRequestMethod.GET)
    Map<String, Object> getInputData(String id) throws DWException;

    @Deprecated
    @DWRequestMapping(path = "/task/updateTaskConfig",method = DWRequestMethod.POST)
    String postUpdateTaskConfig(Project project) throws DWException;

    /**
     * This and the fix endpoint both take an app id with an OperationUnit, but only this one
     * returns a typed list of TaskDTO.
     */
    @DWRequestMapping(path = "/task/taskByApp",method = DWRequestMethod.POST)
    List<TaskDTO> postTaskByApp(String appId, OperationUnit operationUnit) throws Exception;

    @DWRequestMapping(path = "/task/fixTask",method = DWRequestMethod.POST)
    Object postFixTask(String appId, OperationUnit operationUnit) throws Exception;

    /**
     * Narrows UI elements by enterprise id, page id and element id, and returns each element as a
     * loose map.
     */
    @DWRequestMapping(path = "/task/pageUIElement",method = DWRequestMethod.GET)
    List<Map<String, Object>> getPageUIElement(@DWRequestParam String enterpriseId, @DWRequestParam String pageId, @DWRequestParam String elementId) throws Exception;

    /**
     * The manual list takes no parameters, and a separate path serves the mobile list with the
     * same ProjectVo element type.
     */
    @DWRequestMapping(path = "/task/manualList",method = DWRequestMethod.GET)
    List<ProjectVo> getManualList() throws Exception;

    @DWRequestMapping(path = "/task/manualListMobile",method = DWRequestMethod.GET)
    List<ProjectVo> getManualListMobile() throws Exception;

    /**
     * Reads a manual page as a map for a page id and a user id. The page-code variant returns a
     * typed PageView from the page id alone.
     */
    @DWRequestMapping(path = "/task/manualPage",method = DWRequestMethod.GET)
    Map<String, Object> getManualPage(String pageId, String userId) throws Exception;

    @DWRequestMapping(path = "/task/manualPageCode",method = DWRequestMethod.GET)
    PageView getManualPageCode(String pageId) throws Exception;

    /**
     * find the task which the relate user is related with
     * @param findTaskFromUserPovo
     */
    @DWRequestMapping(path = "/task/findTaskFromUser",method = DWRequestMethod.POST)
    Object postFindTaskFromUser(@DWRequestBody FindTaskFromUserRequest findTaskFromUserPovo) throws DWException;

    @DWRequestMapping(path = "/task/getCustBizTaskByProject", method = DWRequestMethod.GET)
    CustBizTaskConfigDTO getCustBizTaskByProject(String projectCode, String nodeId) throws DWException;
}
