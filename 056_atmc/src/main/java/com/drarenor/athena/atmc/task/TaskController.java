/*
 * Spring REST controller under /api/atmc/v1/task that serves task and backlog reads and updates
 * for web and mobile clients. Most handlers take the authenticated user from the
 * "digi-middleware-auth-user-data" request attribute, check it, and pass the work to
 * BpmTaskHandleService, TaskHandleService, TaskQueryService, EocService or the mappers directly.
 * Each endpoint that returns ResponseEntity wraps its result through ResponseEntityWrapper; a few
 * return null instead when the user is missing. Updates keyed by task id use
 * AnalysisEngineTypeUtils.isPtm to choose between the PTM path and the flow path, and some list
 * endpoints merge results from both services. The controller holds no state of its own beyond the
 * injected beans.
 */
package com.drarenor.athena.atmc.task;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.QueryTaskVO;
import com.drarenor.athena.atmc.common.domain.task.TaskListReqDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.model.CompletionRateParameter;
import com.drarenor.athena.atmc.task.model.QueryTaskParameter;
import com.drarenor.athena.atmc.task.model.taskActivityReport.TaskDataQueryDTO;
import com.drarenor.athena.atmc.task.service.BpmTaskHandleService;
import com.drarenor.athena.atmc.task.service.TaskHandleService;
import com.drarenor.athena.atmc.task.service.TaskQueryService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/task")
public class TaskController {

    @Autowired
    TaskMapper taskMapper;

    @Autowired
    BacklogMapper backlogMapper;

    @Autowired
    ActivityMapper activityMapper;

    @Autowired
    BpmTaskHandleService bpmTaskHandleService;

    @Autowired
    TaskHandleService taskHandleService;


    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private BacklogRemindService backlogRemindService;

    @Autowired
    UserService userService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private TaskQueryService taskQueryService;

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    protected EocService eocService;


    /**
     * Sets a task's importance. A PTM task id stores the value as the favorite flag of its project
     * card; any other id updates the importance column through TaskMapper.
     */
    @PostMapping(value = "/{taskId}/importance/{importance}")
    ResponseEntity<?> updateImportance(@PathVariable("taskId") String taskId, @PathVariable("importance") int importance) {
        // taskId arrives as a string, so a non-numeric value throws NumberFormatException here,
        // before either store is touched.
        Long taskSid = Long.parseLong(taskId);
        // The same numeric id decides the engine, so the favorite update and the mapper update
        // never both run for one request.
        if (AnalysisEngineTypeUtils.isPtm(taskSid, FlowEngineTableEnum.task)){
            ptmTransformService.updateProjectCardFavorite(taskSid,importance);
        }else{
            taskMapper.updateImportance(Task.builder().id(taskSid).importance(importance).build());
        }
        return ResponseEntityWrapper.wrapperOk();
    }


    /**
     * 依target查詢任務和待辦
     *
     * @param targetIdDTO
     * @return
     */
    @PostMapping(value = "/by/target")
    ResponseEntity<?> getAllTaskByTarget(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody JSONObject targetIdDTO) {
        // Stays empty when "targets" is absent or has no elements, and the empty list is still
        // passed to the query below.
        List<String> targetIds = new ArrayList<>();
        // The containsKey test means a body without "targets" never reaches the array read and
        // just produces an empty list.
        if (targetIdDTO.containsKey("targets") && targetIdDTO.getJSONArray("targets") instanceof JSONArray){
            JSONArray jsonArray = targetIdDTO.getJSONArray("targets");
            if (null != jsonArray && jsonArray.size() > 0) {
                // Each element is turned into a string with toString, so numeric ids in the JSON
                // array become their text form, e.g. 42 becomes "42".
                jsonArray.forEach(item -> targetIds.add(item.toString()));
            }
        }

        // A null businessUnit asks for results across units; the same call with a business unit
        // backs the /by/target/{businessUnit} endpoint below.
        return ResponseEntityWrapper.wrapperOk(bpmTaskHandleService.queryByTargetAndBusinessUnit(user, null, targetIds, true));
    }

    /**
     * 依target和BU查詢任務和待辦
     *
     * @param targetIdDTO
     * @return
     */
    @PostMapping(value = "/by/target/{businessUnit}")
    ResponseEntity<?> getAllTaskByTargetAndBusinessUnit(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @PathVariable String businessUnit, @RequestBody JSONObject targetIdDTO) {
        JSONArray jsonArray = targetIdDTO.getJSONArray("targets");
        List<String> targetIds = new ArrayList<>();
        if (null != jsonArray && jsonArray.size() > 0) {
            jsonArray.forEach(item -> targetIds.add(item.toString()));
        }

        // Same query as /by/target, but limited to the business unit taken from the path.
        return ResponseEntityWrapper.wrapperOk(bpmTaskHandleService.queryByTargetAndBusinessUnit(user, businessUnit, targetIds, true));
    }

    /**
     * 查询任务列表
     * @param reqDTO
     * @return
     */
    @PostMapping(value = "/list")
    JSONObject getAllTaskList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody TaskListReqDTO reqDTO) {
        // A request with no authenticated user gets a null result rather than a failure code.
        if(user == null)
            return null;

        // The tenant always comes from the authenticated user, so any tenantId sent in the body is
        // overwritten before the query runs.
        reqDTO.setTenantId(user.getTenantId());
        return bpmTaskHandleService.getTaskList(reqDTO);
    }

    /** task緊急程度
     *
     * @param taskId
     * @param emergency
     * @return
     */
    @GetMapping(value = "/{taskId}/emergency/{emergency}")
    ResponseEntity<?> updateEmergency(@PathVariable("taskId") long taskId, @PathVariable("emergency") int emergency) {
        // Unlike importance, emergency is written straight through TaskMapper for any id, with no
        // PTM check, and the update is triggered by a GET request.
        taskMapper.updateEmergency(taskId, emergency);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 待辦提醒
     * @param id
     * @return
     */
    @GetMapping(value = "{id}/notice")
    ResponseEntity<?> remind(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser, @PathVariable Long id) {
        // The id must name an existing backlog row; a missing row leaves backlog null and the next
        // line throws NullPointerException.
        Backlog backlog = backlogMapper.selectById(id);
        Task task = taskMapper.selectById(backlog.getTaskId());
        // The reminder is sent to the charger of the backlog's parent task, with the calling user
        // passed along as sender context.
        backlogRemindService.sendTaskChargerNewBacklog(backlog, task, authoredUser);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 查詢用戶的任務列表
     * @param user
     */
    @GetMapping("tenantid/tasks")
    public ResponseEntity<?> getTasksByTenantId(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        // A missing user or blank tenant yields a null body instead of a wrapped failure.
        if(user == null || StringUtils.isBlank(user.getTenantId()))
            return null;
        List<Task> flowTasks = bpmTaskHandleService.getTasksByTenantId(user);
        List<Task> ptmTasks = taskHandleService.getTasksByTenantId(user);
        // Flow-engine tasks are added first and PTM tasks second; null or empty lists are skipped,
        // and a task present in both lists appears twice.
        List<Task> tasks = new ArrayList<>();
        if(!CollectionUtils.isEmpty(flowTasks))
            tasks.addAll(flowTasks);
        if(!CollectionUtils.isEmpty(ptmTasks))
            tasks.addAll(ptmTasks);
        return ResponseEntityWrapper.wrapperOk(tasks);
    }

    /**
     * 查詢EOC任務的人員清單
     * @param user
     */
    @GetMapping("/tasksuser")
    public ResponseEntity<?> getEOCTasksUser(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        // Without a user the endpoint returns null; otherwise the user's id and token are
        // forwarded so EocService can look up the related people.
        if(user == null)
            return null;
        return ResponseEntityWrapper.wrapperOk(eocService.getEocUserListByUserId(user.getUserId(), user.getToken()));
    }


    /**
     * 依類別查詢任務
     *
     * @param queryTaskParameter
     * @return
     */
    @PostMapping("/query/tasks")
    public ResponseEntity<?> queryTasks(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody QueryTaskParameter queryTaskParameter) {
        // Code 9998 marks a missing user or tenant, and 9997 marks a request without timeInterval,
        // personInCharges or tmTaskIds; all three parameters are required together.
        if(user == null || StringUtils.isBlank(user.getTenantId()))
            return ResponseEntityWrapper.wrapperFail(9998, messageUtils.getMessage("common.jurisdiction.token"));
        if(StringUtils.isBlank(queryTaskParameter.getTimeInterval()) ||
            CollectionUtils.isEmpty(queryTaskParameter.getPersonInCharges()) ||
            CollectionUtils.isEmpty(queryTaskParameter.getTmTaskIds()))
            return ResponseEntityWrapper.wrapperFail(9997, messageUtils.getMessage("common.check.parameter"));
        // Results from both engines are merged, flow first, and the combined list is then handed
        // with the timeInterval to handleTimeInterval, whose output becomes the response data.
        List<QueryTaskVO> queryTaskList = new ArrayList<>();
        queryTaskList.addAll(bpmTaskHandleService.queryTasks(user, queryTaskParameter));
        queryTaskList.addAll(taskHandleService.queryTasks(user, queryTaskParameter));
        return ResponseEntityWrapper.wrapperOk(taskHandleService.handleTimeInterval(queryTaskParameter.getTimeInterval(), queryTaskList));
    }

    /**
     * 運營概覽-項目完成進度
     *
     * @param completionRateParameter
     * @return
     */
    @PostMapping("/operating/completion/rate")
    public ResponseEntity<?> operatingCompletionRate(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody CompletionRateParameter completionRateParameter) {
        // The dates are only checked for null, so empty strings pass this check, while the tenant
        // id must also be non-blank.
        String startDate = completionRateParameter.getDatetime_s();
        String endDate = completionRateParameter.getDatetime_e();
        String tenantId = completionRateParameter.getTenantId();
        String taskId = completionRateParameter.getTaskId();
        if(startDate == null || endDate == null || StringUtils.isBlank(tenantId))
            return ResponseEntityWrapper.wrapperFail(9998, messageUtils.getMessage("common.jurisdiction.token"));
        // The tenant in the body must equal the caller's tenant; a mismatch returns the same 9998
        // code as missing input.
        if(user == null || !tenantId.equals(user.getTenantId()))
            return ResponseEntityWrapper.wrapperFail(9998, messageUtils.getMessage("common.jurisdiction.token"));
        // These keys are read by the mapper query; tmTaskId may be null when the body has no
        // taskId.
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("startDate", startDate);
        parameter.put("endDate", endDate);
        parameter.put("tenantId", tenantId);
        parameter.put("tmTaskId", taskId);
        return ResponseEntityWrapper.wrapperOk(taskMapper.operatingCompletionRate(parameter));
    }

    /**
     * 移動首頁-輪播
     *
     * @return
     */
    @GetMapping("/mobile/home/page/carousel")
    public ResponseEntity<?> mobileHomePageCarousel(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        if(user == null || StringUtils.isBlank(user.getTenantId()))
            return ResponseEntityWrapper.wrapperFail(9998, messageUtils.getMessage("common.jurisdiction.token"));
        Map<String, Object> parameter = new HashMap<>();
        // Today's bounds are built as text and parsed back, e.g. a day D becomes "D 00:00:00" and
        // "D 23:59:59", covering the whole calendar day.
        String startTime = TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd") + " 00:00:00";
        String endTime = TimeUtils.format(LocalDateTime.now(), "yyyy-MM-dd") + " 23:59:59";
        parameter.put("todayStartTime", TimeUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss"));
        parameter.put("todayEndTime", TimeUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss"));
        // The week interval comes back as one string holding two timestamps in the same pattern,
        // separated by a comma; index 0 is the week start and index 1 the week end.
        String timeStr = TimeUtils.getThisWeekTimeInterval("yyyy-MM-dd HH:mm:ss");
        parameter.put("weekStartTime", TimeUtils.parseDate(StringUtils.split(timeStr, ",")[0], "yyyy-MM-dd HH:mm:ss"));
        parameter.put("weekEndTime", TimeUtils.parseDate(StringUtils.split(timeStr, ",")[1], "yyyy-MM-dd HH:mm:ss"));
        parameter.put("tenantId", user.getTenantId());
        // Unlike queryTasks, personInCharges holds just the caller's own user id here.
        parameter.put("personInCharges", user.getUserId());
        // The response has two parts: "summary" with counts from TaskMapper and "tasks" with the
        // carousel task list from BpmTaskHandleService.
        final Map<String, Object> result = new HashMap<>();
        result.put("summary", taskMapper.mobileHomePageCarousel(parameter));
        result.put("tasks", bpmTaskHandleService.queryTaskForCarousel(user.getUserId(), user.getTenantId()));

        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * 移動首頁-專案圖表秀
     *
     * @return
     */
    @GetMapping("/mobile/home/page/project/classify")
    public ResponseEntity<?> mobileHomePageProjectClassify(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Builds the caller's project counts, then adds the counts of every user the caller acts
        // as proxy for.
        if(user == null || StringUtils.isBlank(user.getTenantId()))
            return ResponseEntityWrapper.wrapperFail(9998, messageUtils.getMessage("common.jurisdiction.token"));
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("tenantId", user.getTenantId());
        parameter.put("personInCharges", user.getUserId());
        // The same parameter map is reused below, with personInCharges overwritten for each proxy
        // before each query.
        Map<String, Object> myProject = taskMapper.mobileHomePageProjectClassify(parameter);
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        for (ProxyUserResp proxyUserResp : proxyUserResps) {
            // Proxy entries whose userId is null or blank are skipped and add nothing to the
            // totals.
            if (org.springframework.util.StringUtils.hasText(proxyUserResp.getUserId())) {
                parameter.put("tenantId", user.getTenantId());
                parameter.put("personInCharges", proxyUserResp.getUserId());
                Map<String, Object> proxyProject = taskMapper.mobileHomePageProjectClassify(parameter);
                // Each count is read through toString and Integer.parseInt, so a numeric column of
                // any type works, and a missing key counts as 0.
                int exception = myProject.get("exception") == null ? 0 : Integer.parseInt(myProject.get("exception").toString());
                int allData = myProject.get("allData") == null ? 0 : Integer.parseInt(myProject.get("allData").toString());
                int importance = myProject.get("importance") == null ? 0 : Integer.parseInt(myProject.get("importance").toString());
                int emergency = myProject.get("emergency") == null ? 0 : Integer.parseInt(myProject.get("emergency").toString());
                int proxyException = proxyProject.get("exception") == null ? 0 : Integer.parseInt(proxyProject.get("exception").toString());
                int proxyAllData = proxyProject.get("allData") == null ? 0 : Integer.parseInt(proxyProject.get("allData").toString());
                int proxyImportance = proxyProject.get("importance") == null ? 0 : Integer.parseInt(proxyProject.get("importance").toString());
                int proxyEmergency = proxyProject.get("emergency") == null ? 0 : Integer.parseInt(proxyProject.get("emergency").toString());
                // Totals are written back into myProject, so each proxy adds onto the running sum,
                // e.g. own exception 2 plus proxies with 3 and 1 gives 6.
                myProject.put("exception",exception + proxyException);
                myProject.put("allData",allData + proxyAllData);
                myProject.put("importance",importance + proxyImportance);
                myProject.put("emergency",emergency + proxyEmergency);
            }
        }
        return ResponseEntityWrapper.wrapperOk(myProject);
    }

    /**
     * 依target查詢任務和待辦-移動專用
     *
     * @param targetIdDTO
     * @return
     */
    @PostMapping(value = "mobile/by/target/{type}")
    ResponseEntity<?> getTaskByTarget(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @PathVariable String type, @RequestBody JSONObject targetIdDTO) {
        // Builds the target list the same way as /by/target/{businessUnit}, then passes the path
        // type to a type-specific query with no business unit.
        JSONArray jsonArray = targetIdDTO.getJSONArray("targets");
        List<String> targetIds = new ArrayList<>();
        if (null != jsonArray && jsonArray.size() > 0) {
            jsonArray.forEach(item -> targetIds.add(item.toString()));
        }

        return ResponseEntityWrapper.wrapperOk(bpmTaskHandleService.queryByTargetAndBusinessUnitByType(user, null, targetIds, type));
    }

    /**
     * 依target查詢任務和待辦-移動專用
     *
     * @param condition
     * @return
     */
    @PostMapping(value = "/mobile/by/target")
    ResponseEntity<?> getAllTaskByTargetForMobile(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody Map<String, Object> condition) {
        // The body map is passed to the service as is; its keys are interpreted there.
        return ResponseEntityWrapper.wrapperOk(bpmTaskHandleService.getAllTaskByTargetForMobile(user, condition));
    }

    /**
     * 记录已读量
     *
     * @param taskId
     * @param user
     * @return
     */
    @GetMapping(value = "/readCount/{taskId}")
    ResponseEntity<?> readCount(@PathVariable("taskId") long taskId, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {

        // PTM task ids have their read count raised by TaskHandleService and all other ids by
        // BpmTaskHandleService; only the id decides which.
        if (AnalysisEngineTypeUtils.isPtm(taskId, FlowEngineTableEnum.task)) {
            taskHandleService.increaseReadCount(taskId);
        } else {
            bpmTaskHandleService.increaseReadCount(taskId);

        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * task輸入id
     * @param id
     * @return
     */
    @GetMapping(value = "/getById")
    ResponseEntity<?> getById(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, long id) {
        // The id is bound from a request parameter of the same name, since it has no path
        // annotation.
        Task task = taskMapper.selectById(id);
        // A task from another tenant is hidden by returning null data in an OK response; when the
        // task exists, the user must be non-null because its tenant is read.
        return ResponseEntityWrapper.wrapperOk(null != task && user.getTenantId().equals(task.getTenantId()) ? task : null);
    }
    /**
     * 活动报表-查询功能
     */
    @PostMapping(value = {"/getTaskActivityData", "/open/getTaskActivityData"}, produces = "application/json;charset=UTF-8")
    ResponseEntity<?> getTaskActivityData(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody TaskDataQueryDTO taskActivityDataDTO) {
        // Both the normal and the /open path map to this handler, and the user is optional here,
        // so the service receives whatever user attribute is present.
        return ResponseEntityWrapper.wrapperOk(taskQueryService.getTaskActivityData(user, taskActivityDataDTO));
    }

    /**
     * 移动报表-业务单（专案）群组
     */

    @PostMapping(value = "/mobile/depart/project/group",produces = "application/json;charset=UTF-8")
    ResponseEntity<?> getDepartProjectGroup(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody Map<String,String> paramMap) {
        // Mobile report endpoints from here to the end all pass the caller and the raw string map
        // to TaskQueryService, which holds the grouping and filter logic.
        return ResponseEntityWrapper.wrapperOk(taskQueryService.getDepartProjectGroups(user,paramMap));
    }
    /**
     * 移动报表-行动（待辦）群组
     */
    @PostMapping(value = "/mobile/depart/backlog/group",produces = "application/json;charset=UTF-8")
    ResponseEntity<?> getDepartBacklogGroup(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody Map<String,String> paramMap) {
        return ResponseEntityWrapper.wrapperOk(taskQueryService.getDepartBacklogGroups(user,paramMap));
    }

    /**
     * 移动报表-业务单（专案）群组详细信息
     */

    @PostMapping(value = "/mobile/depart/project/group/list",produces = "application/json;charset=UTF-8")
    ResponseEntity<?> findDepartProjectGroupList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody Map<String,String> paramMap) {
        // Returns the detail rows behind one project group, selected by the keys in paramMap.
        return ResponseEntityWrapper.wrapperOk(taskQueryService.findDepartProjectGroupList(user,paramMap));
    }

    /**
     * 移动报表-行动（待辦）群组详细信息
     */
    @PostMapping(value = "/mobile/depart/backlog/group/list",produces = "application/json;charset=UTF-8")
    ResponseEntity<?> findDepartBacklogGroupList(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody Map<String,String> paramMap) {
        // Returns the detail rows behind one backlog group, selected by the keys in paramMap.
        return ResponseEntityWrapper.wrapperOk(taskQueryService.findDepartBacklogGroupList(user,paramMap));
    }


    /**
     * 移動首頁-依條件查詢行動列表
     *
     * @return
     */
    @PostMapping("/mobile/search/backlog/by/param")
    ResponseEntity<?> searchBacklogByParam(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,@RequestBody Map<String,String> paramMap) {
        // Search conditions for the mobile backlog list come only from paramMap; nothing is
        // checked or defaulted in the controller.
        return ResponseEntityWrapper.wrapperOk(taskQueryService.searchBacklogByParam(user,paramMap));
    }
}
