/*
 * Builds DynamicForm page descriptions and card summary maps from task, project and manual-task
 * activity data. At startup, afterPropertiesSet indexes every injected TemplateService and
 * PageBuilder by its supportKey. Requests then look them up by lowercase keys built from the
 * ExecuteContext's client agent, pattern, category, relation identity and page version. The usual
 * path fetches activity data through atmcService, lets an analyzer turn it into one or more
 * TaskPageDefine objects, queries their data through dataQueryService, and hands both to the
 * chosen builder or template. The two lookup maps are filled once and then only read, while the
 * ExecuteContext passed in is changed in place by several methods.
 */
package com.drarenor.athena.uibot.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.ManuaTaskPageAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.OverdueTaskPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.ProjectCardDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.TaskCardDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.TaskPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmDataProcess;
import com.drarenor.athena.uibot.builder.CustomPatternBuilder;
import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.builder.StaticDataTagBuilder;
import com.drarenor.athena.uibot.builder.TagBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.designer.service.DesignerTaskPageService;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.TaskDataQueryService;
import com.drarenor.athena.uibot.service.TaskPageService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.BpmActivityWorkitem;
import com.drarenor.athena.uibot.support.atmc.domain.TaskExecuteLog;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.support.audc.AudcService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.template.ManuaTaskGeneralPageTemplate;
import com.drarenor.athena.uibot.template.TemplateService;
import com.drarenor.athena.uibot.util.SubmitActionUtil;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton service; InitializingBean makes Spring call afterPropertiesSet after injection,
 * so both lookup maps are filled before any page method can use them.
 */
@Slf4j
@Service
public class TaskPageServiceImpl implements TaskPageService, InitializingBean {

    /**
     * Every TemplateService bean Spring finds; it is read only in afterPropertiesSet to fill
     * templateContainer.
     */
    @Autowired
    private List<TemplateService> templateList;

    /**
     * Maps supportKey to template. getTemplate looks keys up only in lowercase form, so a template
     * whose supportKey contains upper-case letters can never be found.
     */
    private final Map<String, TemplateService> templateContainer = new HashMap<>();

    /**
     * Every PageBuilder bean; also used as an emptiness check by both page-building entry points.
     */
    @Autowired
    private List<PageBuilder> pageBuilders;

    /**
     * Maps supportKey to builder for exact-key selection in createPage and createPageWithData;
     * like templates, only lowercase keys can match.
     */
    private Map<String, PageBuilder> builderContainer = new HashMap<>();

    /**
     * Builder for project and task cards and their summaries; it is called directly, not chosen by
     * key.
     */
    @Autowired
    private StaticDataTagBuilder staticDataTagBuilder;

    /**
     * Last-resort builder used when no exact key matches and the pattern is not CUSTOM.
     */
    @Autowired
    private TagBuilder tagBuilder;

    /**
     * Builder used for the CUSTOM pattern when no exact key match exists.
     */
    @Autowired
    private CustomPatternBuilder customPatternBuilder;

    /**
     * Resolves page definitions for manual tasks and simple pages, and reports whether a manual
     * task is finished.
     */
    @Autowired
    private ManuaTaskPageAnalyzer manuaTaskPageAnalyzer;

    @Autowired
    private ManuaTaskGeneralPageTemplate manuaTaskGeneralPageTemplate;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private DesignerTaskPageService designerTaskPageService;

    /**
     * Resolves the localized abnormal-task state labels in analysisDataUniformityHistory.
     */
    @Autowired
    MessageUtils messageUtils;

    /**
     * Used only by getUpToDateTaskCardAbstractStr to read the full task page data.
     */
    @Autowired
    TaskDataQueryService taskDataQueryService;

    @Autowired
    private ProjectCardDefineAnalyzer projectCardDefineAnalyzer;

    @Autowired
    private TaskPageDefineAnalyzer taskPageDefineAnalyzer;

    @Autowired
    private TaskCardDefineAnalyzer taskCardDefineAnalyzer;

    /**
     * Supplies task activity data, execution logs and submitted data for abnormal cards.
     */
    @Autowired
    private AtmcService atmcService;

    /**
     * Runs the queries described by a page definition and returns the results together with
     * metadata.
     */
    @Autowired
    private DataQueryService dataQueryService;

    /**
     * Used instead of taskPageDefineAnalyzer when the activity id is uibot_overdue_task.
     */
    @Autowired
    private OverdueTaskPageDefineAnalyzer overdueTaskPageDefineAnalyzer;

    /**
     * Source of the per-user sort settings read in appendUserOrderConditions.
     */
    @Autowired
    protected AudcService audcService;

    /**
     * Registers templates and builders under their supportKey. A second bean with the same key
     * throws IllegalStateException, which aborts context startup. Without the check, the later
     * bean would silently replace the earlier one.
     */
    @Override
    public void afterPropertiesSet() throws Exception {

        // A null list simply leaves the container empty; createPage then returns empty forms.
        if(templateList!=null){
            for(TemplateService template:templateList){
                // Checked before put so a duplicate key is reported, not overwritten; the message
                // names the clashing key.
                if(templateContainer.containsKey(template.supportKey())){
                    throw new IllegalStateException("存在重复的模板，请重修改代码："+template.supportKey());
                }
                templateContainer.put(template.supportKey(),template);
            }
        }

        // Same duplicate rule for builders; keys are shared by createPage and createPageWithData.
        if(pageBuilders!=null){
            for(PageBuilder pageBuilder:pageBuilders){
                if(builderContainer.containsKey(pageBuilder.supportKey())){
                    throw new IllegalStateException("存在重复的builder，请重修改代码："+pageBuilder.supportKey());
                }
                builderContainer.put(pageBuilder.supportKey(),pageBuilder);
            }

        }

    }


    /**
     * Returns null, not an empty form, when the analyzer yields no definition. The query and the
     * page both use the context carried by the definition, not the argument.
     */
    @Override
    public DynamicForm generateProjectCard(ExecuteContext executeContext, ActivityData activityData) {

        TaskPageDefine pageDefine = projectCardDefineAnalyzer.analysis(executeContext, activityData);
        if (pageDefine == null) {
            return null;
        }

        // The analyzer's definition carries its own ExecuteContext, and that context drives the
        // query.
        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(),pageDefine);

        DynamicForm dynamicForm = staticDataTagBuilder.createPage(pageDefine.getExecuteContext(), queryResultSet, pageDefine);

        return dynamicForm;
    }


    /**
     * Same flow as generateProjectCard, using the task-card analyzer; a null definition again
     * gives null.
     */
    @Override
    public DynamicForm generateTaskCard(ExecuteContext executeContext, ActivityData activityData) {

        TaskPageDefine pageDefine = taskCardDefineAnalyzer.analysis(executeContext, activityData);
        if (pageDefine == null) {
            return null;
        }

        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(),pageDefine);

        DynamicForm dynamicForm = staticDataTagBuilder.createPage(pageDefine.getExecuteContext(), queryResultSet, pageDefine);

        return dynamicForm;
    }


    /**
     * Builds one page from a ready definition. It applies designer analysis and user sorting,
     * picks a builder, queries data, trims submit actions for shared or completed cases, builds
     * the form and flags its layout components.
     */
    @Override
    public DynamicForm createPage(ExecuteContext executeContext, TaskPageDefine pageDefine) {

        if(pageDefine == null){
            return new DynamicForm();
        }

        // This returns an empty form even though the CUSTOM and tag fallbacks below exist; those
        // fallbacks are only reached when at least one builder bean is registered.
        if(pageBuilders==null || pageBuilders.size()==0){
            return new DynamicForm();
        }

        // 设计态html赋值
        designerTaskPageService.analysis(executeContext, pageDefine);

        // 设置用户指定排序
        appendUserOrderConditions(executeContext, pageDefine);

        // Prefix marking design-time lookups; it stays empty unless isDesigner is TRUE.
        String designerStr = "";

        if(executeContext.getIsDesigner()!=null && BooleanUtils.isTrue(executeContext.getIsDesigner())){
            designerStr = "designer-";
        }

        // Example: designer TRUE, agent "Web", pattern "P", category "C", version "2" gives
        // "designer-web-p-c-2". A null part becomes the text "null", so a missing version gives
        // "...-c-null".
        String builderName = StringUtils.lowerCase(designerStr+executeContext.getClientAgent() + "-" + executeContext.getPattern() + "-"
                + executeContext.getCategory() + "-" + pageDefine.getVersion());

        // Selection order is exact key, then customPatternBuilder for CUSTOM, then tagBuilder, so
        // findPageBuilder is never null when createPage is called on it.
        PageBuilder findPageBuilder=null;

        if(builderContainer.containsKey(builderName)){
            //查找精确匹配
            findPageBuilder = builderContainer.get(builderName);
        }

        // Compared with the raw pattern, not the lowercased key, so only the exact upper-case
        // value CUSTOM qualifies.
        if(findPageBuilder==null && "CUSTOM".equals(executeContext.getPattern())){
            //自定义编排的，匹配自行编排builder
            findPageBuilder=customPatternBuilder;
        }


        if(findPageBuilder==null){
            findPageBuilder=tagBuilder;
        }

        // The query runs after designer analysis and user ordering have updated pageDefine, so any
        // sort info set above is on the definition the query receives.
        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);

        //如果主要数据源分页，则使用hasNext
        if(queryResultSet.getMainQueryResult()!=null && pageDefine.getPageInfo()!=null && queryResultSet.getMainQueryResult().isHasNext()){
            // Set only when a main result exists, the definition has page info, and the result
            // reports another page; it is never reset to false here.
            pageDefine.setUseHasNext(true);
        }

        // All four conditions must hold: the project-detail page code, existing submit actions, a
        // shared task, and a backlog that is not the caller's own. Only then are the actions
        // emptied.
        if("project-detail".equals(executeContext.getPageCode())
                && CollectionUtils.isNotEmpty(pageDefine.getSubmitActions())
                && executeContext.isShared() && !executeContext.isOwnerBacklog()  ){
            // 共享的项目任务且非本人待办时，隐藏提交按钮
            pageDefine.setSubmitActions(new ArrayList<>());
            // The submit type is cleared with the actions, so the page keeps no submit
            // configuration.
            pageDefine.setSubmitType(null);
        }
        //已处理任务，仅能撤回
        if(pageDefine.getFinished()!=null && !pageDefine.getFinished() && "completed".equals(pageDefine.getDataStateCode())){
            // Applies when finished is explicitly false but the data state is completed; only
            // withdraw actions from the existing list are kept.
            pageDefine.setSubmitActions(SubmitActionUtil.onlyKeepWithdrawAction(pageDefine.getSubmitActions()));
        }

        // The builder receives the definition's own context, which may differ from the
        // executeContext argument.
        DynamicForm dynamicForm = findPageBuilder.createPage(pageDefine.getExecuteContext(), queryResultSet, pageDefine);

        //所有组件默认支持在最大化窗口中显示
        if(CollectionUtils.isNotEmpty(dynamicForm.getLayout())){
            // Only the top-level entries of the layout list are flagged by this loop.
            for(AbstractComponent component:dynamicForm.getLayout()){
                component.setSupportShowInMaxedWindow(true);
            }
        }

        return dynamicForm;
    }

    /*
    设置用户指定排序的功能
     */
    private void appendUserOrderConditions(ExecuteContext executeContext, TaskPageDefine pageDefine){
            // 设计态屏蔽用户指定排序
            try {
                // Design-time pages never get user ordering.
                if (executeContext.getIsDesigner() != null && executeContext.getIsDesigner()) {
                    return;
                }
                // Returns only when getOpenWindow() is Boolean.TRUE; null and false both continue
                // to the lookup.
                if (executeContext.getOpenWindow() != null && (executeContext.getOpenWindow() == null || executeContext.getOpenWindow())) {
                    return;
                }
                // The activity id is part of the lookup key, so without it there is nothing to
                // look up.
                if (StringUtils.isEmpty(executeContext.getTmActivityId())) {
                    return;
                }
                // The schema is the main data source name. A null definition, data source set or
                // main data source skips user ordering.
                Optional<String> schemaOpt = Optional.ofNullable(pageDefine).map(PageDefine::getDataSourceSet).map(DataSourceSetDTO::getMainDatasource);
                if (!schemaOpt.isPresent()) {
                    return;
                }
                String schema = schemaOpt.get();
                // Insertion order is kept: pageCode, tmProjectId, tmActivityId.
                Map<String, Object> paramMap = new LinkedHashMap<>();
                paramMap.put("pageCode", executeContext.getPageCode());
                if (org.springframework.util.StringUtils.hasText(executeContext.getTmProjectId())) {
                    paramMap.put("tmProjectId", executeContext.getTmProjectId());
                } else {
                    // Used when the project id is null, empty or whitespace only, because hasText
                    // rejects all three.
                    paramMap.put("tmProjectId", "__uibot__");
                }
                paramMap.put("tmActivityId", executeContext.getTmActivityId());
                // No stored setting leaves the definition's sort info and userSetting untouched.
                JSONObject userSetting = audcService.getOrderConditionsByUser(paramMap, executeContext);
                if (userSetting == null || userSetting.isEmpty()) {
                    return;
                }
                // Normalizes a flat reply to the schema-keyed form. Example: schema "s1" and reply
                // {"order":{"options":[...]}} becomes {"s1":{"order":{"options":[...]}}}; a reply
                // already keyed by "s1" stays as is.
                if (userSetting.containsKey("order") &&
                        !userSetting.containsKey(schema)) {
                    JSONObject setting = new JSONObject();
                    setting.put(schema, userSetting);
                    userSetting = setting;
                }
                if (userSetting != null && !userSetting.isEmpty()) {
                    // Sort info comes from order.options inside the schema entry.
                    JSONObject orderSetting = userSetting.getJSONObject(schema);
                    if (orderSetting.containsKey("order")) {
                        pageDefine.setSortInfo(orderSetting.getJSONObject("order").getJSONArray("options"));
                    }
                }
                // The normalized setting is stored even when it has no order entry.
                pageDefine.setUserSetting(userSetting);
            }catch (Exception e){
                log.error(e.getMessage(),e);
            }

    }


    /**
     * Builds the task page for a backlog entry. It fetches activity data, analyzes it into one or
     * more definitions (tabs), reorders and filters them, picks a template by the first
     * definition's version, then adjusts retrieve and withdraw state.
     */
    @Override
    public DynamicForm createPage(ExecuteContext executeContext, String backlogId) {

        // Stays null when no definition or template is found, which leads to the empty-form return
        // below.
        DynamicForm dynamicForm = null;

        // 重置设计态标识
        executeContext.setIsDesigner(null);

        long start=System.currentTimeMillis();
        ActivityData activityData = atmcService.getTaskData(backlogId, executeContext);
        log.info("[{}]获取任务数据，cost：{} ms",backlogId,(System.currentTimeMillis()-start));

        start=System.currentTimeMillis();
        // Fills the context from the activity data; getTaskWithBacklogData, read later here and in
        // setFinishedValue, depends on this step.
        executeContext.appendTaskData(activityData);

        List<TaskPageDefine> taskPageDefines;

        if("uibot_overdue_task".equals(executeContext.getTmActivityId())) {
            taskPageDefines = overdueTaskPageDefineAnalyzer.analysis(executeContext, activityData);
        }else {
            taskPageDefines = taskPageDefineAnalyzer.analysis(executeContext, activityData);
        }

        //所有页面均已结束时，优先显示"已处理"(completed)页面
        if(taskPageDefines.size()>1){
            // Stays true only if every definition has finished TRUE; a null finished counts as
            // open. Example: [waitting, completed, tracing], all finished, becomes [completed,
            // waitting, tracing].
            boolean isClosed=true;
            for(TaskPageDefine taskPageDefine:taskPageDefines){
                if(taskPageDefine.getFinished()==null || Boolean.FALSE.equals(taskPageDefine.getFinished())){
                    isClosed=false;
                    break;
                }
            }
            if(isClosed){
                TaskPageDefine completedTaskPageDefine=null;
                // Keeps the last completed definition when several exist.
                for(TaskPageDefine taskPageDefine:taskPageDefines){
                    if("completed".equals(taskPageDefine.getDataStateCode())){
                        completedTaskPageDefine=taskPageDefine;
                    }
                }
                if(completedTaskPageDefine!=null){
                    // Mutates the analyzer's returned list in place, so that list must be
                    // modifiable.
                    taskPageDefines.remove(completedTaskPageDefine);
                    taskPageDefines.add(0,completedTaskPageDefine);
                }
            }
        }
        List<TaskPageDefine> taskPageDefineNews = new ArrayList<>();
        // Example: bpmData codes ["tracing"] with [completed, waitting, tracing] keeps [tracing],
        // in the original order.
        if (CollectionUtils.isNotEmpty(taskPageDefines)){
            //1.bpmData中有dataStateCodes时，根据该列表里的dataStateCode筛选taskPageDefines
            if(executeContext.getTaskWithBacklogData()!=null
                    && executeContext.getTaskWithBacklogData().getBpmData()!=null
                    && executeContext.getTaskWithBacklogData().getBpmData().containsKey("uibot__dataStateCodes")){
                // JSONArray.fromObject accepts an array, a collection or JSON text, so the bpmData
                // value may be stored in any of those forms.
                JSONArray dataStateCodes = JSONArray.fromObject(executeContext.getTaskWithBacklogData().getBpmData().get("uibot__dataStateCodes"));
                for (TaskPageDefine taskPageDefine:taskPageDefines){
                    if(dataStateCodes.contains(taskPageDefine.getDataStateCode())){
                        taskPageDefineNews.add(taskPageDefine);
                    }
                }
            }else{
                // Without the key the filtered list is the same list object, not a copy.
                taskPageDefineNews = taskPageDefines;
            }

            //2.当taskPageDefineNews没取到值，直接赋值为taskPageDefines
            if(CollectionUtils.isEmpty(taskPageDefineNews)){
                // If no definition matches the listed codes, filtering is dropped and all
                // definitions are used.
                taskPageDefineNews = taskPageDefines;
            }
        }

        log.info("[{}]解析页面定义，cost：{} ms",backlogId,(System.currentTimeMillis()-start));

        start=System.currentTimeMillis();

        if(CollectionUtils.isNotEmpty(taskPageDefineNews)) {
            // Only the first definition's version picks the template; the whole list is passed so
            // the template can build every tab.
            TemplateService templateService = getTemplate(executeContext, taskPageDefineNews.get(0).getVersion());
            if (templateService != null) {
                dynamicForm = templateService.createTaskPage(executeContext, taskPageDefineNews.get(0), taskPageDefineNews);

                //存在多个页面
                if (taskPageDefineNews.size() > 1) {
                    TaskPageDefine taskPageDefineFirst = taskPageDefineNews.get(0);
                    //第一个tabs指示已处理，处理撤回逻辑
                    if (BooleanUtils.isTrue(taskPageDefineFirst.getFinished())
                            && "completed".equals(taskPageDefineFirst.getDataStateCode())) {
                        setFinishedValue(executeContext, taskPageDefineNews, dynamicForm);
                    }
                }else{
                    //单个页面且已结束时，处理撤回逻辑
                    if(CollectionUtils.isNotEmpty(taskPageDefineNews) && BooleanUtils.isTrue(taskPageDefineNews.get(0).getFinished())){
                        // With one tab, retrieve handling runs whenever it is finished, whatever
                        // its data state.
                        setFinishedValue(executeContext, taskPageDefineNews, dynamicForm);
                    }
                }
            }
        }

        log.info("[{}]创建页面，cost：{} ms",backlogId,(System.currentTimeMillis()-start));


        if(dynamicForm==null){
            // Reached when there are no definitions or no template matched.
            return new DynamicForm();
        }

        // Definitions are detached from the context only on this successful path; later readers of
        // getExecuteContext() on them get null.
        if (CollectionUtils.isNotEmpty(taskPageDefineNews)){
            for (TaskPageDefine taskPageDefineNew:taskPageDefineNews){
                taskPageDefineNew.setExecuteContext(null);
            }
        }
        return dynamicForm;
    }

    /**
     * Looks only at the first definition's submit actions. A retrieve action, found at any nesting
     * depth, reopens the form and receives work-item parameters; a task withdraw action reopens
     * the form and clears its finished title. The context must carry task backlog data and an
     * authored user.
     */
    private void setFinishedValue(ExecuteContext executeContext, List<TaskPageDefine> taskPageDefineNews, DynamicForm dynamicForm) {
        if(taskPageDefineNews.get(0).getSubmitActions()!=null){
            for(SubmitAction submitAction:taskPageDefineNews.get(0).getSubmitActions()){
                if(isRetriveAction(submitAction)){
                    SubmitAction retriveAction = getRetriveAction(submitAction);
                    if(retriveAction!=null){
                        dynamicForm.setFinished(false);
                        Map<String, Object> map = new HashMap<>();
                        // A null or empty backlog gives an empty id list and a null performerId.
                        List<BacklogData> backlog = CollectionUtils.isEmpty(executeContext.getTaskWithBacklogData().getBacklog())?Collections.EMPTY_LIST:executeContext.getTaskWithBacklogData().getBacklog();
                        List<Long> backlogIds = backlog.stream().map(backlogData->backlogData.getBacklogId()).collect(Collectors.toList());
                        map.put("workItemIdList", backlogIds);

                        String performerId = backlog.isEmpty() ? null : backlog.get(0).getPerformerId();
                        map.put("performerId", performerId);
                        map.put("performerType",0);
                        map.put("agentPerformerId","");
                        // 加上登录人判断
                        if (!Objects.equals(performerId, executeContext.getAuthoredUser().getUserId())) {
                            map.put("performerType",1);
                            map.put("agentPerformerId",executeContext.getAuthoredUser().getUserId());
                        }


                        retriveAction.setParas(map);
                    }
                }else if(SubmitActionUtil.isTaskWithdrawAction(submitAction)){
                    dynamicForm.setFinished(false);
                    dynamicForm.setFinishedTitle(null);
                }
            }
        }
    }



    /**
     * Depth-first search through attachActions for actionId uibot_retrive; true if any level
     * matches.
     */
    private boolean isRetriveAction(SubmitAction tmAction){
        if(tmAction==null){
            return false;
        }

        if("uibot_retrive".equals(tmAction.getActionId())){
            return true;
        }

        if(CollectionUtils.isNotEmpty(tmAction.getAttachActions())){
            for(SubmitAction attachAction:tmAction.getAttachActions()){
                if(isRetriveAction(attachAction)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same pre-order search as isRetriveAction but returns the first match. It therefore finds an
     * action whenever isRetriveAction is true, and only that first match gets parameters.
     */
    private SubmitAction getRetriveAction(SubmitAction tmAction){
        if(tmAction==null){
            return null;
        }

        if("uibot_retrive".equals(tmAction.getActionId())){
            return tmAction;
        }

        if(CollectionUtils.isNotEmpty(tmAction.getAttachActions())){
            for(SubmitAction attachAction:tmAction.getAttachActions()){
                SubmitAction retriveAction=getRetriveAction(attachAction);
                if(retriveAction!=null){
                    return retriveAction;
                }
            }
        }

        return null;
    }

    /**
     * Like createPage with a definition, but the caller supplies the query result. It skips
     * designer analysis, user ordering, submit-action trimming and the maximized-window flag, and
     * the key never gets the designer prefix.
     */
    @Override
    public DynamicForm createPageWithData(ExecuteContext executeContext, TaskPageDefine pageDefine, QueryResultSet queryResultSet) {

        if(pageDefine == null){
            return new DynamicForm();
        }

        if(pageBuilders==null || pageBuilders.size()==0){
            return new DynamicForm();
        }

        // Example: agent "Web", pattern "P", category "C", version "2" gives "web-p-c-2", even in
        // designer mode.
        String builderName = StringUtils.lowerCase(executeContext.getClientAgent() + "-" + executeContext.getPattern() + "-"
                + executeContext.getCategory() + "-" + pageDefine.getVersion());

        PageBuilder findPageBuilder=null;

        if(builderContainer.containsKey(builderName)){
            //查找精确匹配
            findPageBuilder = builderContainer.get(builderName);
        }

        if(findPageBuilder==null && "CUSTOM".equals(executeContext.getPattern())){
            //自定义编排的，匹配自行编排builder
            findPageBuilder=customPatternBuilder;
        }


        if(findPageBuilder==null){
            findPageBuilder=tagBuilder;
        }

        // Uses the definition's context, as createPage does.
        DynamicForm dynamicForm = findPageBuilder.createPage(pageDefine.getExecuteContext(), queryResultSet, pageDefine);

        return dynamicForm;
    }

    /**
     * Tries keys from most to least specific and returns the first registered one. Example, not
     * designer, agent "Web", pattern "P", category "C", identity "id", version "2":
     * web-data-uniformity-<taskType>, web-p-c-id-2, web-p-c-id, web-p-id, web-common-id. Null
     * means no match.
     */
    private TemplateService getTemplate(ExecuteContext executeContext, String version) {

        // Checked first and without the designer prefix, so a task-type template wins over every
        // pattern-based one.
        String templateName = StringUtils.lowerCase(executeContext.getClientAgent() + "-data-uniformity-" + executeContext.getTaskType());

        if(templateContainer.containsKey(templateName)){
            return templateContainer.get(templateName);
        }

        String designerStr = "";

        if(executeContext.getIsDesigner()!=null && BooleanUtils.isTrue(executeContext.getIsDesigner())){
            designerStr = "designer-";
        }

        //精确匹配template，client-pattern-categgory-identity-version
        templateName = StringUtils.lowerCase(designerStr+executeContext.getClientAgent()+"-"+executeContext.getPattern()
                +"-"
                +executeContext.getCategory()+"-"
                +executeContext.getRelationTag().getIdentity()+"-"
                +version
        );
        // From here on getRelationTag() is dereferenced, so the context needs a relation tag
        // whenever the first lookup misses.
        if(templateContainer.containsKey(templateName)){
            return templateContainer.get(templateName);
        }

        //匹配category的template，client-pattern-category-identity
        templateName = StringUtils.lowerCase(designerStr+executeContext.getClientAgent()+"-"+executeContext.getPattern()
                +"-"
                +executeContext.getCategory()+"-"
                +executeContext.getRelationTag().getIdentity()
        );

        if(templateContainer.containsKey(templateName)){
            return templateContainer.get(templateName);
        }

        //匹配client-pattern的template，client-pattern-identity
        templateName = StringUtils.lowerCase(designerStr+executeContext.getClientAgent()+"-"+executeContext.getPattern()
                +"-"
                +executeContext.getRelationTag().getIdentity()
        );

        if(templateContainer.containsKey(templateName)){
            return templateContainer.get(templateName);
        }

        //匹配常用template
        templateName = StringUtils.lowerCase(designerStr+executeContext.getClientAgent()+"-common-"
                +executeContext.getRelationTag().getIdentity());

        if(templateContainer.containsKey(templateName)){
            return templateContainer.get(templateName);
        }

        return null;
    }

    /**
     * 任务卡片获取摘要
     * @param executeContext
     * @param activityData
     * @return
     */
    @Override
    public Map getTaskCardAbstractStr(ExecuteContext executeContext, ActivityData activityData) {

        if(activityData==null || CollectionUtils.isEmpty(activityData.getTasks())){
            return null;
        }

        TaskPageDefine pageDefine = taskCardDefineAnalyzer.analysisAbstract(executeContext, activityData);

        if (pageDefine == null || CollectionUtils.isEmpty(pageDefine.getDataTags())) {
            return null;
        }

        //兼容异常数据
        if(activityData.getType()!=null && activityData.getType()==89){
            DataSourceDTO dataSourceDTO = pageDefine.getDataSourceSet().getDataSourceList().get(0);
            if(dataSourceDTO.getDataSourceProcessors()==null){
                dataSourceDTO.setDataSourceProcessors(new ArrayList<>());
            }
            TmDataProcess tmDataProcess=new TmDataProcess();
            tmDataProcess.setType("service");
            tmDataProcess.setParas(executeContext.getAbnormalData());
            tmDataProcess.setServiceName("retainAbnormalDataService");
            dataSourceDTO.getDataSourceProcessors().add(tmDataProcess);
        }

        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);

        // A null needHistoryInfo is treated as false.
        Map cardMap = staticDataTagBuilder.getDataTagsData(pageDefine.getExecuteContext(), queryResultSet,
                pageDefine, false, activityData.getNeedHistoryInfo()==null?false:activityData.getNeedHistoryInfo());

        if(MapUtils.isEmpty(cardMap)){
            cardMap = new HashMap<>();
        }

        //卡片新增单据状态、提交人、提交时间信息
        cardMap.putAll(staticDataTagBuilder.getStatesData(queryResultSet,pageDefine));

        return cardMap;

    }

    /**
     * 任务卡片获取租户级标题
     * @param executeContext
     * @param activityData
     * @return
     */
    @Override
    public Map<String,Object> getCardTitle(ExecuteContext executeContext, ActivityData activityData) {
        if(activityData == null || CollectionUtils.isEmpty(activityData.getTasks())){
            log.info("Task 参数为空");
            return Maps.newHashMap();
        }

        TaskPageDefine pageDefine = taskCardDefineAnalyzer.analysisCardTitle(executeContext, activityData);

        if (pageDefine == null || pageDefine.getTenantCardTitleDefinition() == null) {
            log.info("租户级定义为空");
            return Maps.newHashMap();
        }

        log.info("租户级定义参数:{}",JsonUtils.objectToString(pageDefine.getTenantCardTitleDefinition()));
        //兼容异常数据
        if(activityData.getType()!=null && activityData.getType()==89){
            DataSourceDTO dataSourceDTO = pageDefine.getDataSourceSet().getDataSourceList().get(0);
            if(dataSourceDTO.getDataSourceProcessors()==null){
                dataSourceDTO.setDataSourceProcessors(new ArrayList<>());
            }
            TmDataProcess tmDataProcess=new TmDataProcess();
            tmDataProcess.setType("service");
            tmDataProcess.setParas(executeContext.getAbnormalData());
            tmDataProcess.setServiceName("retainAbnormalDataService");
            dataSourceDTO.getDataSourceProcessors().add(tmDataProcess);
        }

        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);

        return staticDataTagBuilder.getCardTitle(queryResultSet, pageDefine);
    }


    /**
     * Has no activityData null check and passes true where the task-card methods pass false;
     * needHistoryInfo is passed without null defaulting.
     */
    @Override
    public Map getProjectCardAbstractStr(ExecuteContext executeContext, ActivityData activityData) {

        TaskPageDefine pageDefine = projectCardDefineAnalyzer.analysisAbstract(executeContext, activityData);

        if (pageDefine == null || CollectionUtils.isEmpty(pageDefine.getDataTags())) {
            return null;
        }

        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);

        Map map = staticDataTagBuilder.getDataTagsData(pageDefine.getExecuteContext(), queryResultSet, pageDefine, true, activityData.getNeedHistoryInfo());

        return map;

    }

    /**
     * An empty backlogId or missing activity data gives the template's empty page. Missing tasks
     * or bpmData give a bare DynamicForm. Otherwise the general page is built, then manual-task
     * parts are added when bpmData holds a non-blank taskCode.
     */
    @Override
    public DynamicForm createManuaTaskPage(ExecuteContext executeContext, String backlogId) {
        if(StringUtils.isEmpty(backlogId)){
            return manuaTaskGeneralPageTemplate.createEmptyPage(executeContext);
        }
        ActivityData activityData = atmcService.getTaskData(backlogId, executeContext);
        // The execution log is fetched before the null check below, so it is requested even when
        // activity data is missing.
        List<TaskExecuteLog> taskExecuteLog = atmcService.getTaskExecuteLog(backlogId,executeContext);

        if (activityData == null) {
            return manuaTaskGeneralPageTemplate.createEmptyPage(executeContext);
        }
        executeContext.appendTaskData(activityData);

        if(CollectionUtils.isEmpty(activityData.getTasks()) || activityData.getTasks().size() <= 0|| (activityData.getTasks().get(0).getBpmData()==null)){
            return new DynamicForm();
        }
        DynamicForm dynamicForm = new DynamicForm();
        // A mutable list is set first because both template calls add components to this same
        // form.
        List layout = new ArrayList();
        dynamicForm.setLayout(layout);
        manuaTaskGeneralPageTemplate.createPage(executeContext, activityData, dynamicForm, taskExecuteLog);
        if(activityData.getTasks().get(0).getBpmData().get("taskCode")!=null){

            String tmActivityId = activityData.getTasks().get(0).getBpmData().get("taskCode").toString();
            if (StringUtils.isNotBlank(tmActivityId)) {
                // The activity id is put on the context before analysis, which receives only the
                // context.
                executeContext.setTmActivityId(tmActivityId);
                // The cast assumes the analyzer returns a TaskPageDefine in this case.
                TaskPageDefine pageDefine = (TaskPageDefine) manuaTaskPageAnalyzer.analysis(executeContext);
                if (pageDefine != null) {
                    pageDefine.setFinished(manuaTaskPageAnalyzer.isManualTaskFinished(executeContext.getTaskWithBacklogDataList()));
                    manuaTaskGeneralPageTemplate.createManualTaskPage(executeContext,pageDefine,dynamicForm);
                }
            }

        }
        return dynamicForm;

    }

    @Override
    public DynamicForm createSimplePage(ExecuteContext executeContext, Map<String,Object> parameter) {
        PageDefine pageDefine = manuaTaskPageAnalyzer.analysis(executeContext);

        // Parameters are attached only when both they and the definition exist.
        if(parameter!=null && pageDefine!=null){
            pageDefine.setParameter(parameter);
        }

        if(null != pageDefine){
            return manuaTaskGeneralPageTemplate.createTaskPage(executeContext,pageDefine,null);
        } else {
            return new DynamicForm();
        }

    }



    /**
     * Returns at most two definitions: one waiting or default-shown, then the tracing one, or null
     * when there are none. Example: [tracing1, waitting1, tracing2] gives [waitting1, tracing2].
     */
    @Override
    public List<PageDefine> analysisDataUniformityPageDefine(ExecuteContext executeContext, String backlogId) {

        ActivityData activityData = atmcService.getTaskData(backlogId, executeContext);
        executeContext.appendTaskData(activityData);

        List<TaskPageDefine> actionVOS = taskPageDefineAnalyzer.analysis(executeContext, activityData);
        if (actionVOS.size() == 0) {
            return null;
        }
        PageDefine waittingPageDefine = null;
        PageDefine tracingPageDefine = null;
        for (TaskPageDefine taskPageDefine : actionVOS) {

            // The first state starting with "waitting" is kept; later ones do not replace it.
            if(taskPageDefine.getDataStateCode()!=null && taskPageDefine.getDataStateCode().startsWith("waitting")){
                if (waittingPageDefine==null){
                    waittingPageDefine = taskPageDefine;
                }
            } else if(taskPageDefine.isDefaultShow()) {
                waittingPageDefine = taskPageDefine;
                break;
            }

            // The last tracing definition seen before any break wins.
            if(taskPageDefine.getDataStateCode()!=null && taskPageDefine.getDataStateCode().startsWith("tracing")){
                tracingPageDefine =  taskPageDefine;
            }
        }

        //如果未找到待提交或默认展开页面，则展示第一个页面
        if(waittingPageDefine==null){
            // Example: [tracing1] alone gives waitting = tracing1 and tracing = tracing1, so the
            // same object appears twice in the result.
            waittingPageDefine=actionVOS.get(0);
        }


        //待提交页面只取一个
        List<PageDefine> resultList = new ArrayList<>();
        // waittingPageDefine is non-null by this point, so it is always added.
        if(null != waittingPageDefine){
            resultList.add(waittingPageDefine);
        }
        if (null != tracingPageDefine){
            resultList.add(tracingPageDefine);
        }

        return resultList;
    }

    /**
     * Builds one form per abnormal card of the backlog. Each card gets a copied context, its own
     * task data, task-detail page info, a state label, any submitted data and the card itself
     * attached, in abnormal-card order.
     */
    @Override
    public List<DynamicForm> analysisDataUniformityHistory(ExecuteContext executeContext, String backlogId) {

        List<DynamicForm> resultList = new ArrayList<>();

        ActivityData activityData = atmcService.getTaskData(backlogId, executeContext);

        // 获取异常任务
        List<BpmActivityWorkitem> exceptionBacklogIds = activityData.getAbnormalCards();

        // Card ids drive one batch query of submitted data for all cards.
        List<Long> backlogIds = exceptionBacklogIds.stream().map(exceptionBacklogId -> exceptionBacklogId.getId()).collect(Collectors.toList());
        // 获取 task 对应的提交记录
        List<Map> pageData = atmcService.queryDataUniformifyTaskSubmitData(backlogIds);

        for(BpmActivityWorkitem bpmActivityWorkitem : exceptionBacklogIds){

            // 获取任务对应的数据
            ExecuteContext newExecuteContext = new ExecuteContext();
            // Spring's copyProperties copies property values by reference, so nested objects stay
            // shared with the caller's context.
            BeanUtils.copyProperties(executeContext,newExecuteContext);
            ActivityData exceptionActivityData = atmcService.getTaskData(bpmActivityWorkitem.getId().toString(), newExecuteContext);

            newExecuteContext.appendTaskData(exceptionActivityData);
            // Requires the card's activity data to contain at least one task whose bpmData has
            // taskId.
            TaskWithBacklogData taskWithBacklogData = exceptionActivityData.getTasks().get(0);
            // 手动设置pageCode为task-detail
            newExecuteContext.appendPageInfoAndHistory("task-detail",taskWithBacklogData.getBpmData().get("taskId").toString(), taskWithBacklogData.getTmActivityId(),"performer" ,false, false);

            // 获取 task 对应数据的 form
            DynamicForm dynamicForm  = createPage(newExecuteContext, bpmActivityWorkitem.getId().toString());

            // A null closed time means the card was never submitted, so it only gets the unsubmit
            // label.
            if(bpmActivityWorkitem.getClosedTime()  == null){
                bpmActivityWorkitem.setAbnormalTaskState(messageUtils.getMessage("uibot.activity.abnormal.state.unsubmit"));
            }else{
                bpmActivityWorkitem.setAbnormalTaskState(messageUtils.getMessage("uibot.activity.abnormal.state.submit"));
                if(CollectionUtils.isEmpty(pageData))
                    log.info("主任务：{},的异常任务提交记录查询为空",backlogId);

                // 对于每一个 bpmActivityWorkitem，去找他对应的数据
                for(Map map: pageData ){
                    // Equality needs cardId to hold a Long like getId(); the last matching record
                    // wins.
                    if(map.get("cardId").equals(bpmActivityWorkitem.getId())){
                        dynamicForm.setPageData( (Map)map.get("data"));
                    }
                }
            }

            // Forms without a context, such as the empty form from createPage, do not get the card
            // attached.
            if(dynamicForm.getExecuteContext()!=null)
            dynamicForm.getExecuteContext().getTaskWithBacklogData().setAbnormalTaskInfo(bpmActivityWorkitem);

            resultList.add(dynamicForm);
        }

        return resultList;
    }

    /**
     * With two or more forms, clears scroll type on each form's context and on every top-level
     * GridComponent. A single form or an empty list is left unchanged.
     */
    private void assignScrollType(List<DynamicForm> resultList) {
        if (CollectionUtils.isEmpty(resultList))
            return;

        if (resultList.size() > 1) {
            for (DynamicForm dynamicForm : resultList) {
                if(dynamicForm.getExecuteContext()!=null){
                    dynamicForm.getExecuteContext().setScrollType(null);
                }
                if (CollectionUtils.isEmpty(dynamicForm.getLayout()))
                    continue;

                List<AbstractComponent> layout = dynamicForm.getLayout();
                layout.stream()
                        .filter(abstractComponent -> abstractComponent instanceof GridComponent)
                        .forEach(abstractComponent -> {
                            ((GridComponent) abstractComponent).setScrollType(null);
                        });
            }
        }
    }

    /**
     * Like getTaskCardAbstractStr, but it also loads the full task page data. Rows under the
     * activity's dataVariableKey are passed along so the builder can produce up-to-date tag
     * values.
     */
    @Override
    public Map getUpToDateTaskCardAbstractStr(ExecuteContext executeContext, ActivityData activityData, String backlogId) {
        if(activityData==null||CollectionUtils.isEmpty(activityData.getTasks())){
            return null;
        }
        TaskPageDefine pageDefine = taskCardDefineAnalyzer.analysisAbstract(executeContext, activityData);
        if (pageDefine == null || CollectionUtils.isEmpty(pageDefine.getDataTags())) {
            return null;
        }

        //兼容异常数据
        if(activityData.getType()!=null && activityData.getType()==89){
            DataSourceDTO dataSourceDTO = pageDefine.getDataSourceSet().getDataSourceList().get(0);
            if(dataSourceDTO.getDataSourceProcessors()==null){
                dataSourceDTO.setDataSourceProcessors(new ArrayList<>());
            }
            TmDataProcess tmDataProcess=new TmDataProcess();
            tmDataProcess.setType("service");
            tmDataProcess.setParas(executeContext.getAbnormalData());
            tmDataProcess.setServiceName("retainAbnormalDataService");
            dataSourceDTO.getDataSourceProcessors().add(tmDataProcess);
        }

        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);

        // Forces the task-detail page code on the caller's context before the query, and it stays
        // set afterwards.
        executeContext.setPageCode("task-detail");
        Map taskPageData = taskDataQueryService.queryTaskAllPageData(executeContext, backlogId);

        List<Map<String, Object>> dataKeyVaribles = new ArrayList<>();
        if(StringUtils.isNotEmpty(activityData.getDataVariableKey())) {
            try {
                // An absent key yields null here, since casting null succeeds. A non-list value is
                // logged and the empty list is kept.
                dataKeyVaribles = (List<Map<String, Object>>)taskPageData.get(activityData.getDataVariableKey());
            } catch (ClassCastException e) {
                log.error("【TaskPageServiceImpl.getUpToDateTaskCardAbstractStr】 dataKeyVaribles get from pageData is not list ,dataVariableKey :{}",activityData.getDataVariableKey());
            }
        }


        // 获取最新数据
        Map cardMap = staticDataTagBuilder.getUpToDateDataTagsData(pageDefine.getExecuteContext(),queryResultSet,
                pageDefine, false,
                activityData.getNeedHistoryInfo() == null ? false : activityData.getNeedHistoryInfo(),
                dataKeyVaribles);


        if(MapUtils.isEmpty(cardMap)){
            cardMap = new HashMap<>();
        }

        //卡片新增单据状态、提交人、提交时间信息
        cardMap.putAll(staticDataTagBuilder.getStatesData(queryResultSet,pageDefine));

        return cardMap;
    }
}
