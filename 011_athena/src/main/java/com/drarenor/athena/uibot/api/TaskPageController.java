/*
 * Exposes the HTTP endpoints that build task and project cards, card abstracts and titles, detail
 * and preview forms, submit actions, data sizes and page definitions for the bot UI. Most handlers
 * follow the same path: create an ExecuteContext from the servlet request, record the page code,
 * task and activity ids and viewer identity on it, attach activity data, and pass the context to a
 * page service, query service or page-define analyzer. The activity data comes either from the
 * request body or from AtmcService by id. The controller keeps no per-request state in fields;
 * each call builds its own context. Handlers that look up theme-map metadata read the ids back
 * from that context, so the append calls must come first.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.ProjectPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.RetrieveDataPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.TaskPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.TerminateDataPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.api.domain.TaskWithdrawReqDTO;
import com.drarenor.athena.uibot.constant.ActivityConstants;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.service.TaskDataQueryService;
import com.drarenor.athena.uibot.service.TaskPageService;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.iam.RoleService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Mounted under /api/ai/v1/bot/. Every handler returns its result through
 * ResponseEntityWrapper.wrapperOk, except the failed calendar team check in templateManuaTaskShow,
 * which returns the check result itself through ResponseEntity.ok.
 */
@RestController
@RequestMapping("/api/ai/v1/bot/")
public class TaskPageController  {
    private static final Logger log = LoggerFactory.getLogger(TaskPageController.class);
    /**
     * Supplies activity data when a request carries only an id: getTaskData takes a backlog or
     * work item id and getProjectData takes a project task id. It also runs the calendar team
     * membership check used by the form preview.
     */
    @Autowired
    private AtmcService atmcService;

    @Autowired
    private TaskPageDefineAnalyzer taskPageDefineAnalyzer;

    @Autowired
    private TerminateDataPageDefineAnalyzer terminateDataPageDefineAnalyzer;

    @Autowired
    private RetrieveDataPageDefineAnalyzer retrieveDataPageDefineAnalyzer;

    @Autowired
    private ProjectPageDefineAnalyzer projectPageDefineAnalyzer;

    @Autowired
    private TaskPageService taskPageService;

    @Resource
    private TaskDataQueryService taskDataQueryService;

    @Autowired
    private ThemeMapService themeMapService;

    /**
     * Consulted only by templateActivityShow, and only for shared views, to set the super admin
     * flag.
     */
    @Autowired
    private RoleService roleService;

    /**
     * Builds the project card form from the posted activity data. The page is registered as
     * project-card with the charge identity and a null activity id, so the context identifies the
     * card by task definition alone. The projectId path variable appears only in the start and end
     * log entries.
     */
    @PostMapping("project/card/{tmTaskId}/{projectId}")
    public ResponseEntity<?> generateProjectCard(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                 @PathVariable("projectId") Long projectId,
                                                 @RequestBody ActivityData activityData) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("project-card",tmTaskId, null, "charge", false);
        executeContext.appendTaskData(activityData);
        // The log tag joins tenant and project with a semicolon. For example, tenant T1 and
        // project 42 are logged as T1;42, which lets the start and end entries of one request be
        // matched.
        LogDto logDto =new LogDto("获取项目卡上的摘要信息开始,项目id:"+ projectId, executeContext.getAuthoredUser().getTenantId()+";"+projectId);
        log.info(logDto.toString());
        DynamicForm projectCard = taskPageService.generateProjectCard(executeContext,activityData);
        LogDto logDtoEnd =new LogDto("获取项目卡上的摘要信息结束,项目id:"+ projectId, executeContext.getAuthoredUser().getTenantId()+";"+projectId);
        log.info(logDtoEnd.toString());
        return ResponseEntityWrapper.wrapperOk(projectCard);
    }

    /**
     * Generates a task card using the same service method as the task card endpoint. It registers
     * the page as project-card with the charge identity instead of task-card with performer, so
     * the service sees the task in its project context.
     */
    @PostMapping("project/card/{tmTaskId}/{tmActivityId}/{taskId}")
    public ResponseEntity<?> generateTaskCardInProject(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                               @PathVariable("tmActivityId") String tmActivityId,
                                               @PathVariable("taskId") Long taskId,
                                               @RequestBody ActivityData activityData) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("project-card", tmTaskId, tmActivityId, "charge", false);
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskPageService.generateTaskCard(executeContext,activityData));
    }

    /**
     * GET endpoint that loads no activity data. The project page define analyzer receives the raw
     * task id string and returns the list of page definitions for the project detail view.
     */
    @GetMapping("project/detail/{tmTaskId}/{tmActivityId}/{taskId}")
    public ResponseEntity<?> generateProjectDetailButton(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                 @PathVariable("tmActivityId") String tmActivityId,
                                                 @PathVariable("taskId") String taskId){
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("project-detail", tmTaskId, tmActivityId, "charge", false);
        List<TaskPageDefine> queryList = projectPageDefineAnalyzer.analysis(executeContext,taskId);
        return ResponseEntityWrapper.wrapperOk(queryList);
    }

    /**
     * Task card for the performer. The optional flag is forwarded only when it is non-empty.
     * StringUtils.isNotEmpty treats both null and "" as absent, so a request with ?flag= behaves
     * like one with no flag and uses the five-argument appendPageInfo.
     */
    @PostMapping("task/card/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> generateTaskCard(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                              @PathVariable("tmActivityId") String tmActivityId,
                                              @PathVariable("backlogId") String backlogId,
                                              @RequestParam(value = "flag", required = false) String flag,
                                              @RequestBody ActivityData activityData) {
        ExecuteContext executeContext =ExecuteContext.createByHttpRequest(request);
        if(StringUtils.isNotEmpty(flag)) {
            executeContext.appendPageInfo("task-card", tmTaskId, tmActivityId, "performer", false, flag);
        } else {
            executeContext.appendPageInfo("task-card", tmTaskId, tmActivityId, "performer", false);
        }
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskPageService.generateTaskCard(executeContext,activityData));
    }

    /**
     * Returns the data size computed by TaskDataQueryService from the posted activity data, under
     * the task-card page code and performer identity.
     */
    @PostMapping("task/{tmTaskId}/{tmActivityId}/data/size")
    public ResponseEntity<?> getTaskDataSize(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                             @PathVariable("tmActivityId") String tmActivityId,
                                             @RequestBody ActivityData activityData) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-card", tmTaskId, tmActivityId, "performer", false);
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskDataQueryService.queryTaskDataSize(executeContext,activityData));
    }

    /**
     * The POST and GET project size endpoints differ only in where the activity data comes from:
     * this one reads the body, and the GET overload fetches by task id. Both register project-card
     * with the performer identity, while the project card endpoints use charge.
     */
    @PostMapping("project/{tmTaskId}/{tmActivityId}/data/size")
    public ResponseEntity<?> getProjectDataSize(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                @PathVariable("tmActivityId") String tmActivityId,
                                                @RequestBody ActivityData activityData) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("project-card", tmTaskId, tmActivityId, "performer", false);
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskDataQueryService.queryTaskDataSize(executeContext,activityData));
    }


    /**
     * GET form of the project size query. The page info is set on the context before
     * getProjectData receives it, and the fetched data is then attached to that same context
     * before the size is queried.
     */
    @GetMapping("project/{tmTaskId}/{tmActivityId}/{taskId}/data/size")
    public ResponseEntity<?> getProjectDataSize(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                @PathVariable("tmActivityId") String tmActivityId,
                                                @PathVariable("taskId") String taskId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("project-card", tmTaskId, tmActivityId, "performer", false);
        ActivityData activityData = atmcService.getProjectData(taskId,executeContext);
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskDataQueryService.queryTaskDataSize(executeContext,activityData));
    }

    /**
     * Same as the POST task size endpoint, except that the activity data is looked up from the
     * backlog id through getTaskData instead of being read from the body.
     */
    @GetMapping("task/{tmTaskId}/{tmActivityId}/{backlogId}/data/size")
    public ResponseEntity<?> getTaskDataSizeByBacklogId(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                @PathVariable("tmActivityId") String tmActivityId,
                                                @PathVariable("backlogId") String backlogId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // This task endpoint registers the page as task-card, like the POST task size endpoint.
        executeContext.appendPageInfo("task-card", tmTaskId, tmActivityId, "performer", false);
        ActivityData activityData = atmcService.getTaskData(backlogId,executeContext);
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskDataQueryService.queryTaskDataSize(executeContext,activityData));
    }

    /**
     * Opens a task's detail form. isShared and isHistory are optional and may reach the context as
     * null. The super admin flag starts as FALSE, and RoleService is only asked when isShared is
     * TRUE; null and false both skip the role lookup and leave the flag FALSE.
     */
    @GetMapping("template/task/show/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> templateActivityShow(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                  @PathVariable("tmActivityId") String tmActivityId,
                                                  @PathVariable("backlogId") String backlogId,
                                                  @RequestParam(value = "isShared", required = false) Boolean isShared,
                                                  @RequestParam(value = "isHistory", required = false) Boolean isHistory,
                                                  @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        Boolean  isSuperAdmin  = Boolean.FALSE;
        if(isShared!=null && isShared){
            // 是否是超级管理员
            isSuperAdmin= roleService.judgeSuperAdmin(user.getUserId(),user.getToken());
        }
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // Uses appendPageInfoAndSuperAdmin because this is the only handler that carries the
        // history and super admin flags into the context; the plain appendPageInfo overloads used
        // elsewhere do not take them.
        executeContext.appendPageInfoAndSuperAdmin("task-detail", tmTaskId, tmActivityId, "performer", isShared,isHistory,isSuperAdmin);
        // Compares the activity id exactly and case-sensitively with the reserved value
        // uibotManualTask. A spelling such as UibotManualTask goes through the workflow branch
        // instead.
        if(Objects.equals(tmActivityId,"uibotManualTask")){
            //创建独立任务的表单数据
            Object templateForm = taskPageService.createManuaTaskPage(executeContext,backlogId);
            return ResponseEntityWrapper.wrapperOk(templateForm);
        }else {
            //创建工作流程任务的表单数据
            Object templateForm = taskPageService.createPage(executeContext,backlogId);
            return ResponseEntityWrapper.wrapperOk(templateForm);
        }
    }

    /**
     * Builds the page definition for terminating data on one backlog. The numeric backlog id is
     * converted back to a string for getTaskData. Order matters here: page info is set first, then
     * the fetched task data is attached, then the theme-map lookup runs, and finally the analyzer
     * combines the context, the activity action and the raw request body.
     */
    @PostMapping("terminateData/page/define/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> queryTerminateDataPageDefine(HttpServletRequest request,
                                                          @PathVariable("tmTaskId") String tmTaskId,
                                                          @PathVariable("tmActivityId") String tmActivityId,
                                                          @PathVariable("backlogId") Long backlogId,
                                                          @RequestBody Map body) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", false);
        ActivityData activityData = atmcService.getTaskData(String.valueOf(backlogId), executeContext);
        executeContext.appendTaskData(activityData);
        // Reads the page code, project id, activity id and locale back from the context, so both
        // append calls above must run before this lookup.
        TmActivity tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(), executeContext.getTmProjectId(), executeContext.getTmActivityId(), executeContext.getLocale());
        Object pageDefine = terminateDataPageDefineAnalyzer.analysis(executeContext, tmActivity, body);
        return ResponseEntityWrapper.wrapperOk(pageDefine);
    }

    /**
     * Builds page definitions for every work item in a withdraw request and returns them keyed by
     * work item id. Each item gets a fresh ExecuteContext built from its own project and task
     * definition codes, so data from one item never lands in another item's context.
     */
    @PostMapping("taskWithdraw/page/define")
    public ResponseEntity<?> queryTaskWithdrawPageDefine(HttpServletRequest request,
                                                          @RequestBody List<TaskWithdrawReqDTO> taskWithdrawReqList) {
        // Keyed by work item id. When two requests share an id, the later one's definitions
        // replace the earlier ones. For example, items with work item ids 7, 9 and 7 give a map
        // with two keys, and key 7 holds the third item's result. A null or empty request list
        // returns this map empty.
        Map<Long, Object> workItemPageDefineMap = new HashMap<>();
        if(CollectionUtils.isNotEmpty(taskWithdrawReqList)) {
            // Any failure logs the whole request list as JSON and rethrows. The caller then gets
            // the error instead of a partial map, and entries built before the failure are
            // discarded.
            try {
                for (TaskWithdrawReqDTO taskWithdrawReq : taskWithdrawReqList) {
                    log.info("[ptm-task-withdraw-{}-{}] 解析pageDefine定义, state: {}", taskWithdrawReq.getBacklogId()
                            , taskWithdrawReq.getWorkItemId(), taskWithdrawReq.getState());
                    ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
                    executeContext.appendPageInfo("task-detail", taskWithdrawReq.getProjectDefCode(),
                            taskWithdrawReq.getTaskDefCode(), "performer", false);
                    // Task data is fetched by the work item id, not the backlog id. In this loop
                    // the backlog id is only logged and passed to the analyzer.
                    ActivityData activityData = atmcService.getTaskData(String.valueOf(taskWithdrawReq.getWorkItemId()), executeContext);
                    executeContext.appendTaskData(activityData);
                    // Same context-driven activity lookup as in queryTerminateDataPageDefine, so
                    // it depends on the two append calls just above.
                    TmActivity tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(),
                            executeContext.getTmProjectId(), executeContext.getTmActivityId(), executeContext.getLocale());
                    // Besides the context and the activity action, the analyzer receives the
                    // item's backlog and work item ids, its bkList, its state and its
                    // checkCompleted flag.
                    List<TaskPageDefine> pageDefines = retrieveDataPageDefineAnalyzer.analysis(taskWithdrawReq.getBacklogId(),
                            taskWithdrawReq.getWorkItemId(), executeContext, tmActivity, taskWithdrawReq.getBkList(),
                            taskWithdrawReq.getState(),taskWithdrawReq.isCheckCompleted());
                    // Logs the resulting definitions as JSON with the same backlog and work item
                    // tag as the entry above, so each item's input and output can be paired in the
                    // log.
                    log.info("[ptm-task-withdraw-{}-{}] 解析pageDefine定义, state:{}, pageDefines: {}", taskWithdrawReq.getBacklogId(),
                            taskWithdrawReq.getWorkItemId(), taskWithdrawReq.getState(), JsonUtils.objectToString(pageDefines));
                    workItemPageDefineMap.put(taskWithdrawReq.getWorkItemId(), pageDefines);
                }
            } catch (Exception ex) {
                log.error("构造撤回后置关联任务的定义时报错：入参：{}，错误：", JsonUtils.objectToString(taskWithdrawReqList), ex);
                throw ex;
            }
        }
        return ResponseEntityWrapper.wrapperOk(workItemPageDefineMap);
    }

    /**
     * Unlike templateActivityShow, this always uses createPage, even for the uibotManualTask id,
     * and sets no super admin or history flag. isShared is passed through as given and may be
     * null.
     */
    @GetMapping("task/detail/show/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> showTaskDetail(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                  @PathVariable("tmActivityId") String tmActivityId,
                                                  @PathVariable("backlogId") String backlogId,
                                                  @RequestParam(value = "isShared", required = false) Boolean isShared,
                                                  @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", isShared);
        Object templateForm = taskPageService.createPage(executeContext,backlogId);
        return ResponseEntityWrapper.wrapperOk(templateForm);
    }

    /**
     * 查看任务所有页面的数据
     */
    @GetMapping("task/page-data/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> queryTaskAllPageData(HttpServletRequest request, @PathVariable String tmTaskId, @PathVariable String tmActivityId,
                                                        @PathVariable String backlogId, @RequestAttribute("digi-middleware-auth-user-data") AuthoredUser user){
        // The user request attribute is required here, so Spring rejects the request with a
        // binding error when the attribute is missing. The other handlers that take it declare it
        // optional. TaskDataQueryService returns the data of all pages for the backlog as a single
        // map.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", false);
        Map taskPageData = taskDataQueryService.queryTaskAllPageData(executeContext, backlogId);
        return ResponseEntityWrapper.wrapperOk(taskPageData);
    }

    /**
     * Returns the submit actions of the check-complete page definition for the posted activity.
     * When the analyzer finds no definition, it returns an empty list instead of null.
     */
    @PostMapping("task/submitactions/{tmTaskId}/{tmActivityId}")
    public ResponseEntity<?> getTaskSubmitActions(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                  @PathVariable("tmActivityId") String tmActivityId,
                                                  @RequestBody ActivityData activityData) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", false);
        executeContext.appendTaskData(activityData);
        TaskPageDefine taskPageDefine = taskPageDefineAnalyzer.analysisCheckCompleteAction(executeContext, activityData);
        if(taskPageDefine != null) {
            return ResponseEntityWrapper.wrapperOk(taskPageDefine.getSubmitActions());
        }
        return ResponseEntityWrapper.wrapperOk(new ArrayList<>());
    }

    /**
     * Returns the task card abstract from the posted activity data. It uses the same flag rule as
     * generateTaskCard. Start and end log entries bracket the service call with a tenant;backlogId
     * tag; for example, tenant T1 and backlog 100 are logged as T1;100.
     */
    @PostMapping("task/card/abstract/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> getTaskCardAbstractStr(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                    @PathVariable("tmActivityId") String tmActivityId,
                                                    @PathVariable("backlogId") String backlogId,
                                                    @RequestBody ActivityData activityData,
                                                    @RequestParam(value = "flag", required = false) String flag) {
        ExecuteContext executeContext =ExecuteContext.createByHttpRequest(request);
        if(StringUtils.isNotEmpty(flag)){
            executeContext.appendPageInfo("task-card",tmTaskId,tmActivityId,"performer",false,flag);
        }else {
            executeContext.appendPageInfo("task-card",tmTaskId,tmActivityId,"performer",false);
        }
        executeContext.appendTaskData(activityData);
        LogDto logDto =new LogDto("根据任务获取任务卡上的摘要信息开始,待办id:"+ backlogId, executeContext.getAuthoredUser().getTenantId()+";"+backlogId);
        log.info(logDto.toString());
        Map taskCardAbstract = taskPageService.getTaskCardAbstractStr(executeContext,activityData);
        LogDto logDtoEnd =new LogDto("根据任务获取任务卡上的摘要信息结束,待办id:"+ backlogId, executeContext.getAuthoredUser().getTenantId()+";"+backlogId);
        log.info(logDtoEnd.toString());
        return ResponseEntityWrapper.wrapperOk(taskCardAbstract);
    }

    /**
     * Returns the title data of a task card for the posted activity. The end log entry prints the
     * whole returned title map along with both ids.
     */
    @PostMapping("task/getCardTitle/{tmTaskId}/{tmActivityId}")
    public ResponseEntity<?> getCardTitle(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                          @PathVariable("tmActivityId") String tmActivityId,
                                          @RequestBody ActivityData activityData) {
        ExecuteContext executeContext =ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-card",tmTaskId,tmActivityId,"performer",false);
        executeContext.appendTaskData(activityData);
        log.info("根据任务获取任务卡上标题,tmTaskId:{},tmActivityId:{}",tmTaskId,tmActivityId);
        Map<String, Object> cardTitle = taskPageService.getCardTitle(executeContext, activityData);
        log.info("根据任务获取任务卡上标题结束,tmTaskId:{},tmActivityId:{},标题数据:{}",tmTaskId,tmActivityId, cardTitle);
        return ResponseEntityWrapper.wrapperOk(cardTitle);
    }

    /**
     * GET form of the task card abstract. It has no body, so the activity data is fetched by
     * backlog id with getTaskData after the page info and optional flag are set, then summarized
     * by the same service method as the POST form.
     */
    @GetMapping("task/card/abstract/{tmTaskId}/{tmActivityId}/{backlogId}/{needHistoryInfo}")
    public ResponseEntity<?> getTaskCardAbstractStr(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                  @PathVariable("tmActivityId") String tmActivityId,
                                                  @PathVariable("backlogId") String backlogId,
                                                    @RequestParam(value = "flag", required = false) String flag) {
        ExecuteContext executeContext =ExecuteContext.createByHttpRequest(request);
        if(StringUtils.isNotEmpty(flag)){
            executeContext.appendPageInfo("task-card",tmTaskId,tmActivityId,"performer",false,flag);
        }else {
            executeContext.appendPageInfo("task-card",tmTaskId,tmActivityId,"performer",false);
        }
        ActivityData activityData = atmcService.getTaskData(backlogId,executeContext);
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskPageService.getTaskCardAbstractStr(executeContext,activityData));
    }

    /**
     * Mirrors generateProjectCard: it uses project-card, the charge identity, a null activity id
     * and the same tenant;projectId log tag, but returns the abstract map instead of a form.
     */
    @PostMapping("project/card/abstract/{tmTaskId}/{projectId}")
    public ResponseEntity<?> geteProjectCardAbstractStr(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                    @PathVariable("projectId") Long projectId,
                                                    @RequestBody ActivityData activityData) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("project-card",tmTaskId, null, "charge", false);
        executeContext.appendTaskData(activityData);
        LogDto logDto =new LogDto("获取项目卡上的摘要信息开始,项目id:"+ projectId, executeContext.getAuthoredUser().getTenantId()+";"+projectId);
        log.info(logDto.toString());
        Map projectCardAbstract = taskPageService.getProjectCardAbstractStr(executeContext,activityData);
        LogDto logDtoEnd =new LogDto("获取项目卡上的摘要信息结束,项目id:"+ projectId, executeContext.getAuthoredUser().getTenantId()+";"+projectId);
        log.info(logDtoEnd.toString());
        return ResponseEntityWrapper.wrapperOk(projectCardAbstract);
    }

    /**
     * Returns the abstract of a task shown inside a project, built from the posted data under
     * project-card with the charge identity. It calls the same task abstract service method as the
     * task card endpoints.
     */
    @PostMapping("project/card/abstract/{tmTaskId}/{tmActivityId}/{taskId}")
    public ResponseEntity<?> generateTaskCardInProjectAbstractStr(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                     @PathVariable("tmActivityId") String tmActivityId,
                                                     @PathVariable("taskId") Long taskId,
                                                     @RequestBody ActivityData activityData) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("project-card", tmTaskId, tmActivityId, "charge", false);
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskPageService.getTaskCardAbstractStr(executeContext,activityData));
    }

    /**
     * GET form: the activity data comes from getProjectData using the task id, but it is still
     * summarized with getTaskCardAbstractStr, as in the POST form.
     */
    @GetMapping("project/card/abstract/{tmTaskId}/{tmActivityId}/{taskId}/{needHistoryInfo}")
    public ResponseEntity<?> generateTaskCardInProjectAbstractStr(HttpServletRequest request,
                                                                @PathVariable("tmTaskId") String tmTaskId,
                                                                @PathVariable("tmActivityId") String tmActivityId,
                                                                @PathVariable("taskId") String taskId){
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("project-card", tmTaskId, tmActivityId, "charge", false);
        ActivityData activityData = atmcService.getProjectData(taskId,executeContext);
        executeContext.appendTaskData(activityData);
        return ResponseEntityWrapper.wrapperOk(taskPageService.getTaskCardAbstractStr(executeContext,activityData));
    }

    /**
     * Renders a form from a JSON body instead of path variables. If the body has no tmActivityId
     * key, or its value prints as an empty string, an empty DynamicForm is returned and no service
     * is called.
     */
    @PostMapping("template/simple/show")
    public ResponseEntity<?> templateManuaTaskShow(HttpServletRequest request, @RequestBody Map<String,Object> body,
                                                  @RequestParam(value = "isShared", required = false) Boolean isShared,
                                                  @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        String tmActivityId = null;
        if(body.get("tmActivityId")!=null){
            tmActivityId = body.get("tmActivityId").toString();
            // These two setters are the only page info the manual task branch gets. The workflow
            // branch also calls appendPageInfo further down.
            executeContext.setTmActivityId(tmActivityId);
            executeContext.setPageCode("task-detail");
        }
        if(StringUtils.isEmpty(tmActivityId)){
            return ResponseEntityWrapper.wrapperOk(new DynamicForm());
        }
        if(Objects.equals(tmActivityId,"uibotManualTask")){
            // The body is known to be non-empty here because it held a tmActivityId. teamId is
            // parsed from its string form, so 12 and "12" both give 12L, while a non-numeric value
            // throws NumberFormatException.
            if (MapUtils.isNotEmpty(body) && null != body.get("teamId")){
                //校验用户是否在日历团队中
                Long  teamId= Long.parseLong(body.get("teamId").toString());
                BaseResultDTO baseResultDTO=atmcService.checkUserInCalendarTeam(teamId);
                // A failed membership check returns the raw BaseResultDTO with HTTP 200, not
                // wrapped like the other responses, and no form is built.
                if(!baseResultDTO.isOK()){
                    return ResponseEntity.ok(baseResultDTO);
                }
            }
            //表单预览传null
            // 新建独立任务
            Object templateForm = taskPageService.createManuaTaskPage(executeContext,null);
            return ResponseEntityWrapper.wrapperOk(templateForm);
        }else {
            // params is cast to a map without a check. If the key is absent, parameter stays null.
            Map<String, Object> parameter = null;
            if(body.get("params")!=null){
                parameter = (Map<String, Object>) body.get("params");
            }
            // No task id is available from the body, so null is passed as tmTaskId. The identity
            // is fixed to performer.
            executeContext.appendPageInfo("task-detail",null, tmActivityId, "performer", isShared);
            // The params become the single entry of the context's bpm data list, so the page
            // builder gets them both through the context and as its direct argument. When params
            // was absent, that list holds one null entry.
            List<Map<String, Object>> bpmDataList=new ArrayList<>();
            bpmDataList.add(parameter);
            executeContext.setAllBpmData(bpmDataList);
            Object templateForm = taskPageService.createSimplePage(executeContext,parameter);
            return ResponseEntityWrapper.wrapperOk(templateForm);
        }
    }

    /**
     * 构造页面信息
     */
    @GetMapping("dataUniformity/pageDefine/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> getTaskPageDefine(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId
              ,@PathVariable("tmActivityId") String tmActivityId,@PathVariable("backlogId") String backlogId
            ,@RequestParam(value = "isShared", required = false) Boolean isShared
            , @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user ) {

        // Builds the data uniformity page definition for the backlog under task-detail with the
        // performer identity. isShared may be null.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", isShared);
        return ResponseEntityWrapper.wrapperOk(taskPageService.analysisDataUniformityPageDefine(executeContext, backlogId));
    }

    /**
     * 查询数据一致性历史
     */
    @GetMapping("task/dataUniformity/history/{backlogId}")
    public ResponseEntity<?> getTaskPageDefine(HttpServletRequest request, @PathVariable("backlogId") String backlogId
            , @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Uses only the context built from the request. No page info or task data is appended
        // before the history is queried by backlog id.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        return ResponseEntityWrapper.wrapperOk(taskPageService.analysisDataUniformityHistory(executeContext,backlogId));
    }


    /**
     * Returns the latest task card abstract. It uses the same flag rule and tenant;backlogId
     * logging as getTaskCardAbstractStr, but also passes the backlog id itself to the service.
     */
    @PostMapping("task/card/abstract/up/to/date/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> getUpToDateTaskCardAbstractStr(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                    @PathVariable("tmActivityId") String tmActivityId,
                                                    @PathVariable("backlogId") String backlogId,
                                                    @RequestBody ActivityData activityData,
                                                    @RequestParam(value = "flag", required = false) String flag) {
        ExecuteContext executeContext =ExecuteContext.createByHttpRequest(request);
        if(StringUtils.isNotEmpty(flag)){
            executeContext.appendPageInfo("task-card",tmTaskId,tmActivityId,"performer",false,flag);
        }else {
            executeContext.appendPageInfo("task-card",tmTaskId,tmActivityId,"performer",false);
        }
        executeContext.appendTaskData(activityData);
        LogDto logDto =new LogDto("获取任务卡上的最新的摘要信息开始,待办id:"+ backlogId, executeContext.getAuthoredUser().getTenantId()+";"+backlogId);
        log.info(logDto.toString());
        Map taskCardAbstract = taskPageService.getUpToDateTaskCardAbstractStr(executeContext,activityData,backlogId);
        LogDto logDtoEnd =new LogDto("获取任务卡上的最新的摘要信息完成,待办id:"+ backlogId, executeContext.getAuthoredUser().getTenantId()+";"+backlogId);
        log.info(logDtoEnd.toString());
        return ResponseEntityWrapper.wrapperOk(taskCardAbstract);
    }

    /**
     * Generalizes getTaskSubmitActions to any page code. The identity is whatever
     * ActivityConstants.PAGE_CODE_TO_IDENTITY returns for the page code instead of a fixed value,
     * and the page code from the path is passed through unchanged.
     */
    @PostMapping("/submitactions/{tmTaskId}/{tmActivityId}/{pageCode}")
    public ResponseEntity<?> getSubmitActions(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                  @PathVariable("tmActivityId") String tmActivityId,
                                                  @PathVariable("pageCode") String pageCode,
                                                  @RequestBody ActivityData activityData) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo(pageCode, tmTaskId, tmActivityId, ActivityConstants.PAGE_CODE_TO_IDENTITY.get(pageCode), false);
        executeContext.appendTaskData(activityData);
        // As in getTaskSubmitActions, a missing definition yields an empty list, so both endpoints
        // return the same shape for the same outcome.
        TaskPageDefine taskPageDefine = taskPageDefineAnalyzer.analysisCheckCompleteAction(executeContext, activityData);
        if(taskPageDefine != null) {
            return ResponseEntityWrapper.wrapperOk(taskPageDefine.getSubmitActions());
        }
        return ResponseEntityWrapper.wrapperOk(new ArrayList<>());
    }

}
