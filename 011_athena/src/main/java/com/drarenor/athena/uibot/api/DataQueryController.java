/*
 * Exposes REST endpoints that resolve task or action definitions into page definitions and run
 * their data queries. The task handlers build an ExecuteContext from the HTTP request and attach
 * task data, taken either from the request body or from AtmcService by backlog id.
 * TaskPageDefineAnalyzer then turns that data into a list of TaskPageDefine entries. One define is
 * picked from the list: the first whose data state code starts with waitting or that is
 * default-shown, else the first entry, or one matching a requested state prefix. DataQueryService
 * runs that define's query and only page data or result rows are returned. analysisQueryAction
 * runs no query and returns the analysed PageDefine itself.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.TaskPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.ActionDataSourceAnalysisService;
import com.drarenor.athena.uibot.api.domain.QueryActionAnalysisReq;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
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

@RestController
@RequestMapping("/api/ai/v1/data/")
public class DataQueryController {
    @Autowired
    private DataQueryService dataQueryService;

    @Autowired
    private ActionDataSourceAnalysisService tmActionDataSourceService;

    /**
     * Turns a context and activity data into the ordered TaskPageDefine list that every task
     * endpoint below selects from.
     */
    @Autowired
    TaskPageDefineAnalyzer taskPageAnalysisService;

    @Autowired
    private AtmcService atmcService;


    /**
     * 解析 tm action，返回数据查询 action 的 pageDefine
     */
    @PostMapping("query/action")
    public ResponseEntity<?> analysisQueryAction( HttpServletRequest request ,
                                          @RequestBody QueryActionAnalysisReq queryActionAnalysisReq)
    {
        // A context sent in the body wins and only has the current request added to it; otherwise
        // a context is built from the request alone.
        ExecuteContext executeContext = queryActionAnalysisReq.getExecuteContext();
        if(executeContext == null){
            executeContext = ExecuteContext.createByHttpRequest(request);
        } else {
            executeContext.appendHttpRequest(request);
        }
        // The tm action is turned into a string and parsed as JSON into a TmQueryAction, whose
        // name, parameters and title feed the steps below.
        TmQueryAction tmQueryAction = JsonUtils.jsonToObject( queryActionAnalysisReq.getTmAction().toString() , TmQueryAction.class );
        //操作者赋值
        executeContext.setAuthoredUser(AppAuthContextHolder.getContext().getAuthoredUser());
        
        PageDefine pageDefine = new PageDefine();
        pageDefine.setExecuteContext(executeContext);
        //pageDefine 定义
        DataSourceDTO dataSourceBase = tmActionDataSourceService.analysis(executeContext, tmQueryAction.getName(), tmQueryAction, tmQueryAction.getParas());
        // The single data source from the action analysis is wrapped in a set, because that set is
        // what the page define carries.
        DataSourceSetDTO dataSourceSet = DataSourceSetDTO.create(dataSourceBase);
        pageDefine.setDataSourceSet(dataSourceSet);
        pageDefine.setTitle(tmQueryAction.getTitle());
        pageDefine.setRelationTag(executeContext.getRelationTag());

        // The caller receives the page define, with its context, data source set, title and
        // relation tag, and can execute it later.
        return ResponseEntityWrapper.wrapperOk(pageDefine);
    }

    /**
     * 根据传递的activity 相关参数，进行action数据查询
     */
    @PostMapping("query/by/activity")
    public ResponseEntity<?> queryByActivity( HttpServletRequest request ,
                                              @RequestBody ActivityData activityData)
    {
        // Only the request is read here. The page code defaults to task-detail when the request
        // supplies none.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        if (StringUtils.isEmpty(executeContext.getPageCode())) {
            executeContext.setPageCode("task-detail");
        }
        //如果tmProject/tmActivity未从request获取，从task表头数据获取
        if (StringUtils.isEmpty(executeContext.getTmProjectId())) {
            // Body fallback, used only when the request carries no project id; it requires
            // getProject() to be non-null.
            executeContext.setTmProjectId(activityData.getProject().getTmProjectId());
        }
        if (StringUtils.isEmpty(executeContext.getTmActivityId())) {
            // Takes the activity id from the first task. If the request has no activity id and the
            // task list is empty, this throws IndexOutOfBoundsException.
            executeContext.setTmActivityId(activityData.getTasks().get(0).getTmActivityId());
        }
        executeContext.appendTaskData(activityData);
         //pageDefine List 定义, 取第一条pageDefine
        List<TaskPageDefine> actionVOS = taskPageAnalysisService.analysis(executeContext , activityData);
        // An empty analysis result yields an OK response with no body data.
        if(actionVOS.size() == 0) {
            return ResponseEntityWrapper.wrapperOk();
        }
        // Fallback used when no entry matches in the loop below: the first page define.
        PageDefine actionVO = actionVOS.get(0);
        // Scans in order and stops at the first entry that either has a state code starting with
        // waitting or is default-shown. Both checks run on each entry before moving on, so in a
        // list [default-shown, waitting] the first entry is picked.
        for(TaskPageDefine taskPageDefine : actionVOS){
            //如果当前为待办数据，优先执行待办组件的字段查询
            if( taskPageDefine.getDataStateCode()!=null &&
                    taskPageDefine.getDataStateCode().startsWith("waitting") ) {
                actionVO = taskPageDefine;
                //找到第一个即可
                break;
            }
            if(taskPageDefine.isDefaultShow() ){
                actionVO = taskPageDefine;
                //找到第一个即可
                break;
            }
        }
        // Runs the single-result query with the chosen define's own context, passing null as the
        // third argument, and returns only the page data.
        QueryResult queryResult = dataQueryService.querySingleResultByActivityQueryDTO( actionVO.getExecuteContext(), actionVO,
                null );
        return ResponseEntityWrapper.wrapperOk(queryResult.getPageData());
    }


    /**
     * 根据 atmc 返回的任务数据，进行action数据查询
     */
    @GetMapping("query/task/data/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> templateActivityShow(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                  @PathVariable("tmActivityId") String tmActivityId, @PathVariable("backlogId") String backlogId,
                                                  @RequestParam(value = "isShared", required = false) Boolean isShared,
                                                  @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user) {
        // Tags the context as task-detail for the task and activity in the path, in the performer
        // role; isShared is null when the query parameter is absent.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", isShared);
        // Task data comes from AtmcService by backlog id and is appended to the context before
        // analysis, so the analyzer sees it in both places.
        ActivityData activityData = atmcService.getTaskData(backlogId, executeContext);
        executeContext.appendTaskData(activityData);

        //pageDefine List 定义, 取第一条pageDefine
        List<TaskPageDefine> actionVOS = taskPageAnalysisService.analysis(executeContext , activityData);
        if(actionVOS.size() == 0) {
            return ResponseEntityWrapper.wrapperOk();
        }
        // The define is chosen exactly as in queryByActivity: the first waitting or default-shown
        // entry, else the first entry.
        PageDefine pageDefine = actionVOS.get(0);
        for(TaskPageDefine taskPageDefine : actionVOS){
            //如果当前为待办数据，优先执行待办组件的字段查询
            if( taskPageDefine.getDataStateCode()!=null &&
                    taskPageDefine.getDataStateCode().startsWith("waitting") ) {
                pageDefine = taskPageDefine;
                //找到第一个即可
                break;
            }
            if(taskPageDefine.isDefaultShow() ){
                pageDefine = taskPageDefine;
                //找到第一个即可
                break;
            }
        }
        // Unlike queryByActivity, this uses the metadata-aware result set query and returns that
        // set's page data.
        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData( pageDefine.getExecuteContext(), pageDefine );
        return ResponseEntityWrapper.wrapperOk(queryResultSet.getPageData());
    }

    /**
     * 根据 atmc 返回的任务数据，进行对应状态action数据查询，以传递的状态进行区分
     */
    @GetMapping("query/task/dataByState/{tmTaskId}/{tmActivityId}/{backlogId}/{dataStateCode}")
    public ResponseEntity<?> templateActivityShowByState(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId,
                                                         @PathVariable("tmActivityId") String tmActivityId,
                                                         @PathVariable("backlogId") String backlogId,
                                                         @PathVariable("dataStateCode") String dataStateCode) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // Sharing is always true here, whereas the other task endpoints take it from an optional
        // isShared parameter.
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", true);
        ActivityData activityData = atmcService.getTaskData(backlogId, executeContext);
        executeContext.appendTaskData(activityData);

        //pageDefine List 定义
        List<TaskPageDefine> actionVOS = taskPageAnalysisService.analysis(executeContext , activityData);

        // The first define whose state code starts with the path's dataStateCode wins; for
        // example, a code of tracing matches tracing followed by any suffix. If nothing matches or
        // the list is empty, an OK response with no data is returned.
        if(actionVOS.size() > 0) {
            for(TaskPageDefine pageDefine : actionVOS){
                //根据dataStateCode匹配对应组件，进行对应组件的action数据返回
                if( null != pageDefine.getDataStateCode() && pageDefine.getDataStateCode().startsWith(dataStateCode)  ){
                    QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);
                    return ResponseEntityWrapper.wrapperOk(queryResultSet.getPageData());
                }
            }
        }

        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 根据 atmc 返回的主任务数据，进行action数据查询
     * 1. 第一个查询为 待办或默认显示的action
     * 2. 第二个查询为 进行中 tracing action
     * 以list的方式返回上述查询返回action数据
     */
    @GetMapping("query/unfinished/task/data/{tmTaskId}/{tmActivityId}/{backlogId}")
    public ResponseEntity<?> getUnfinishedData(HttpServletRequest request, @PathVariable("tmTaskId") String tmTaskId, @PathVariable("tmActivityId") String tmActivityId, @PathVariable("backlogId") String backlogId,
                                               @RequestParam(value = "isShared", required = false) Boolean isShared,
                                               @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user) {
        // Collects rows from up to two queries in a fixed order: the waitting or default-shown
        // define first, then the tracing define.
        List<Map<String, Object>> resultDataList = new ArrayList<>();
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-detail", tmTaskId, tmActivityId, "performer", isShared);
        // Uses the main task data for the backlog, not the plain task data the other endpoints
        // fetch.
        ActivityData activityData = atmcService.getMainTaskData(backlogId, executeContext);
        executeContext.appendTaskData(activityData);

        //pageDefine List 定义, 取第一条pageDefine
        List<TaskPageDefine> actionVOS = taskPageAnalysisService.analysis(executeContext , activityData);
        if(actionVOS.size() == 0) {
            return ResponseEntityWrapper.wrapperOk();
        }
        // The define for the first query is chosen the same way as in the other task endpoints.
        PageDefine pageDefine = actionVOS.get(0);
        for(TaskPageDefine taskPageDefine : actionVOS){
            //如果当前为待办数据，优先执行待办组件的字段查询
            if( taskPageDefine.getDataStateCode()!=null &&
                    taskPageDefine.getDataStateCode().startsWith("waitting") ) {
                pageDefine = taskPageDefine;
                //找到第一个即可
                break;
            }
            if(taskPageDefine.isDefaultShow() ){
                pageDefine = taskPageDefine;
                //找到第一个即可
                break;
            }
        }
        QueryResultSet wattingResultSet = dataQueryService.queryByPagedefineWithMetaData( pageDefine.getExecuteContext(), pageDefine );
        // Result rows, not page data, are collected so that both queries can be merged into one
        // list.
        resultDataList.addAll(wattingResultSet.getQueryResultData());

        // Stays null until a define whose state code starts with tracing is found; only the first
        // such entry is used.
        PageDefine tracingPageDefine = null;
        for(TaskPageDefine taskPageDefine : actionVOS){
            if( taskPageDefine.getDataStateCode()!=null &&
                    taskPageDefine.getDataStateCode().startsWith("tracing") ) {
                tracingPageDefine = taskPageDefine;
                //找到第一个即可
                break;
            }
        }
        // Without a tracing define, only the first query's rows are returned.
        if(tracingPageDefine != null){
            QueryResultSet tracingResultSet = dataQueryService.queryByPagedefineWithMetaData(tracingPageDefine.getExecuteContext(), tracingPageDefine );
            resultDataList.addAll(tracingResultSet.getQueryResultData());
        }

        return ResponseEntityWrapper.wrapperOk(resultDataList);
    }
}
