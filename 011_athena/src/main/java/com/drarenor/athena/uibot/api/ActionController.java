/*
 * Turns a reassign action description from the request body into the list of query actions
 * produced by data-source analysis, for either a project card or a task. Both endpoints build an
 * ExecuteContext from the servlet request and attach page info and optional activity data. They
 * then wrap the optional action under the key "action", run the matching analysis service and
 * reduce its result with getActions. They differ in the page role, whether an activity id is set,
 * which analysis service runs and what activity object it receives.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.QueryAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.ProjectDataSourceAnalysisService;
import com.drarenor.athena.uibot.activity.service.TaskDataSourceAnalysisService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ai/v1/bot/action")
public class ActionController {

    /**
     * Runs the task-level analysis used by task/reassign.
     */
    @Autowired
    private TaskDataSourceAnalysisService taskDataSourceAnalysisService;

    /**
     * Runs the project-level analysis used by project/reassign.
     */
    @Autowired
    private ProjectDataSourceAnalysisService projectDataSourceAnalysisService;


    /**
     *
     * @param request
     * @param data
     * 参数：
     * {
     *     "tmTaskId":"TM_TASK_0119531",
     *     "activityData":{
     *         "plans":null,
     *         "completedPlans":null,
     *         "subordinates":null,
     *         "attendances":null,
     *         "chainMonitors":null,
     *         "projectMonitors":null,
     *         "parentTaskInfo":null,
     *         "handleAfters":null
     *     },
     *     "action":{
     *         "oper": "reassign",
     *         "params": {
     *             "calls": [
     *                 {
     *                     "path": "@agent/TmTaskFlow/reassign",
     *                     "params": {
     *                         "manager": "#tm_personnel_staff.id",
     *                         "managerIsDataRoot": false,
     *                         "members": [],
     *                         "memberIsDataRoot": false,
     *                         "@dataRoot": "@params.tasks.#(status='待执行')",
     *                         "id": "#calls_reassign_member.id",
     *                         "@before": "calls_reassign_member",
     *                         "rootId": "#_root_.id"
     *                     }
     *                 }
     *             ],
     *             "params": {
     *                 "staff": [
     *                     "#tm_personnel_position.staff_id"
     *                 ],
     *                 "task": "#tm_task.id"
     *             }
     *         }
     *     }
     * }
     * @return
     */
    @PostMapping("project/reassign")
    public ResponseEntity<?> generateProjectReassignAction(HttpServletRequest request, @RequestBody Map data){
        // MapUtils.getString returns null when the key is missing, so a body without tmTaskId
        // yields page info with a null task id instead of an error.
        String tmTaskId = MapUtils.getString(data,"tmTaskId");
        // The context starts from the servlet request and is then enriched in place; the analysis
        // receives this same instance.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // Project cards are registered with role "charge" and no activity id, unlike the task
        // endpoint, which uses "performer" and an activity id.
        executeContext.appendPageInfo("project-card",tmTaskId,null,"charge",false);
        if(data.containsKey("activityData")){
            // The untyped map value is serialized back to JSON and parsed as ActivityData, turning
            // the nested maps into the typed object in one step; without activityData the context
            // gets no task data.
            ActivityData activityData = JsonUtils.jsonToObject(JsonUtils.objectToString(data.get("activityData")),ActivityData.class);
            executeContext.appendTaskData(activityData);
        }

        // dataSources is keyed by source name; with no action in the body it stays empty and is
        // still passed to the analysis.
        Map<String,TmQueryAction> dataSources = new HashMap<>();
        if(data.containsKey("action")){
            TmQueryAction action = JsonUtils.jsonToObject(JsonUtils.objectToString(data.get("action")),TmQueryAction.class);
            dataSources.put("action",action);
        }

        // The analysis is given a blank activity whose only setting is a page with merged queries
        // turned on; the task endpoint passes null instead.
        TmActivity tmActivity = new TmActivity();
        TmPage page = new TmPage();
        page.setMergeQuery(true);
        tmActivity.setPages(page);
        DataSourceSetDTO dataSourceSetDTO = projectDataSourceAnalysisService.analysis(executeContext, tmActivity, dataSources,null);
        // getActions never returns null, so the response body is an empty list when the analysis
        // yields nothing.
        return ResponseEntityWrapper.wrapperOk(getActions(dataSourceSetDTO));
    }

    /**
     * 参数
     * {
     *     "tmTaskId":"TM_TASK_0119600",
     *     "tmActivityId":"ACT_TM_TASK_0119547_2",
     *     "activityData":{
     *         "plans":[
     *
     *         ],
     *         "completedPlans":{
     *             "value":[
     *
     *             ]
     *         },
     *         "subordinates":{
     *             "value":[
     *
     *             ]
     *         },
     *         "attendances":[
     *             {
     *                 "user":{
     *                     "CURRENT_USER_ID":"00000000-0000-0000-0000-000000000000"
     *                 },
     *                 "rank":4,
     *                 "state":"nonparticipating"
     *             }
     *         ],
     *         "chainMonitors":[
     *             {
     *                 "actId":"ACT_TM_TASK_0119547_1",
     *                 "isMonitor":true
     *             }
     *         ],
     *         "projectMonitors":[
     *             {
     *                 "actId":"ACT_TM_TASK_0119547_1",
     *                 "isMonitor":true
     *             }
     *         ],
     *         "parentTaskInfo":{
     *             "@act_id":"ACT_TM_TASK_0119547_1"
     *         },
     *         "handleAfters":[
     *             {
     *                 "start_time":{
     *                     "@before":"timeAfter1",
     *                     "@add_days":1,
     *                     "@set_time":[
     *                         "(8,0,0,0)",
     *                         "#start_date"
     *                     ]
     *                 },
     *                 "end_time":{
     *                     "@before":"timeAfter1",
     *                     "@add_days":1,
     *                     "@set_time":[
     *                         "(18,0,0,0)",
     *                         "#end_date"
     *                     ]
     *                 }
     *             }
     *         ]
     *     },
     *     "action":{
     *         "mname":null,
     *         "tMAiRootId":null,
     *         "tMSearchCollection":{
     *
     *         },
     *         "oper":"reassign",
     *         "getOperName":null,
     *         "searchVo":null,
     *         "params":{
     *             "calls":[
     *                 {
     *                     "path":"@agent/TmTaskFlow/reassign",
     *                     "params":{
     *                         "manager":"#calls_manager.value.staff_id",
     *                         "managerIsDataRoot":false,
     *                         "members":"#_root_.attendances.@staff_id",
     *                         "memberIsDataRoot":false,
     *                         "@dataRoot":"@params.tasks.#(status=\"待执行\")",
     *                         "id":"#calls_reassign_member.id",
     *                         "@before":"calls_reassign_member",
     *                         "rootId":"#_root_.id"
     *                     }
     *                 }
     *             ],
     *             "params":{
     *                 "tasks":{
     *                     "level":">1",
     *                     "toplevelid":"#tm_task.rootid"
     *                 },
     *                 "manager":{
     *                     "@manager":"#tm_task_attendance.@staff_id"
     *                 }
     *             }
     *         },
     *         "responseAttrs":null,
     *         "defaultConditionValue":null
     *     }
     * }
     * @param request
     * @param data
     * @return
     */
    @PostMapping("task/reassign")
    public ResponseEntity<?> generateTaskReassignAction(HttpServletRequest request, @RequestBody Map data){
        // Either id may be null when missing from the body, as MapUtils.getString returns null for
        // absent keys.
        String tmTaskId = MapUtils.getString(data,"tmTaskId");
        String tmActivityId = MapUtils.getString(data,"tmActivityId");
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // Unlike the project endpoint, both the task id and the activity id are recorded, with
        // role "performer".
        executeContext.appendPageInfo("project-card",tmTaskId,tmActivityId,"performer",false);
        if(data.containsKey("activityData")){
            // Same JSON round trip as the project endpoint to turn the nested map into
            // ActivityData.
            ActivityData activityData = JsonUtils.jsonToObject(JsonUtils.objectToString(data.get("activityData")),ActivityData.class);
            executeContext.appendTaskData(activityData);
        }

        Map<String,TmQueryAction> dataSources = new HashMap<>();
        if(data.containsKey("action")){
            // The whole action object, including its nested calls and params, is parsed as one
            // TmQueryAction and stored under "action".
            TmQueryAction action = JsonUtils.jsonToObject(JsonUtils.objectToString(data.get("action")),TmQueryAction.class);
            dataSources.put("action",action);
        }

        // No activity is passed to the task analysis, so its input is the context and the action
        // map.
        DataSourceSetDTO dataSourceSetDTO = taskDataSourceAnalysisService.analysis(executeContext, null, dataSources,null);
        return ResponseEntityWrapper.wrapperOk(getActions(dataSourceSetDTO));
    }

    /**
     * Collects the action of each data source in list order, skipping sources without one; e.g.
     * three sources whose actions are a, null and b give [a, b]. A null DTO or a null or empty
     * source list gives an empty list, never null.
     */
    private List<QueryAction> getActions(DataSourceSetDTO dataSourceSetDTO){
        List<QueryAction> list = new ArrayList<>();
        if(dataSourceSetDTO != null && CollectionUtils.isNotEmpty(dataSourceSetDTO.getDataSourceList())){
            dataSourceSetDTO.getDataSourceList().forEach(dataSourceDTO -> {
                if(dataSourceDTO.getAction() != null){
                    list.add(dataSourceDTO.getAction());
                }
            });
        }

        return list;
    }
}
