/*
 * Turns a theme-map operation's open-window definition into the OpenWindowDefineDTO used by the
 * page. Settings are copied field by field; each query action becomes a read-only PageDefine with
 * its own copied ExecuteContext, a data source from ActionDataSourceAnalysisService and optional
 * paging. The suggest and all actions are merged so that at most one "all" page remains. Button
 * actions and window submit actions become SubmitAction objects through one of three creation
 * services, chosen by whether the context holds project data and a task with backlog, and by the
 * flow-engine flag.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.OpenWindowDefineButtonDTO;
import com.drarenor.athena.uibot.activity.domain.OpenWindowDefineDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmOperationOpenWindowDefineButton;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.ActionDataSourceAnalysisService;
import com.drarenor.athena.uibot.activity.service.NewTaskSubmitActionCreateService;
import com.drarenor.athena.uibot.activity.service.SubmitActionCreateService;
import com.drarenor.athena.uibot.activity.service.TaskSubmitActionCreateService;
import com.drarenor.athena.uibot.constant.ActivityConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenWindowDefineAnalyzer {

    /**
     * Resolves a query action, by name, into the DataSourceDTO that createPage wraps in a data
     * source set.
     */
    @Autowired
    private ActionDataSourceAnalysisService tmActionDataSourceService;

    /**
     * Generic submit action creator, used when the context has no project or task backlog, and
     * always for the window's own submit actions.
     */
    @Autowired
    SubmitActionCreateService submitActionCreateService;
    /**
     * Used for button actions on a task with backlog when isFlowEngine is true.
     */
    @Autowired
    TaskSubmitActionCreateService taskSubmitActionCreateService;
    /**
     * Used for button actions on a task with backlog when isFlowEngine is false.
     */
    @Autowired
    NewTaskSubmitActionCreateService newTaskSubmitActionCreateService;

    /**
     * getOpenWindowDefine() is dereferenced throughout without a check, so the operation must
     * carry a definition. The optional Boolean flags are copied only when set, otherwise leaving
     * the DTO's own value.
     */
    public OpenWindowDefineDTO analysis(ExecuteContext executeContext, TmOperation tmOperation,Boolean isFlowEngine) {
        OpenWindowDefineDTO openwindowDefineDTO = new OpenWindowDefineDTO();
        if (tmOperation.getOpenWindowDefine().getUseHasNext() != null) {
            openwindowDefineDTO.setUseHasNext(tmOperation.getOpenWindowDefine().getUseHasNext());
        }
        if (tmOperation.getOpenWindowDefine().getEnableAdvancedSearch() != null) {
            openwindowDefineDTO.setEnableAdvancedSearch(tmOperation.getOpenWindowDefine().getEnableAdvancedSearch());
        }
        if (tmOperation.getOpenWindowDefine().getEnableSearchByApi() != null) {
            openwindowDefineDTO.setEnableSearchByApi(tmOperation.getOpenWindowDefine().getEnableSearchByApi());
        }
        openwindowDefineDTO.setParameterType(tmOperation.getOpenWindowDefine().getParameterType());
        openwindowDefineDTO.setTitle(tmOperation.getOpenWindowDefine().getTitle());
        openwindowDefineDTO.setCategory(tmOperation.getOpenWindowDefine().getCategory());
        openwindowDefineDTO.setStyle(tmOperation.getOpenWindowDefine().getStyle());
        openwindowDefineDTO.setReturnFields(tmOperation.getOpenWindowDefine().getReturnFields());
        openwindowDefineDTO.setMultipleSelect(tmOperation.getOpenWindowDefine().getMultipleSelect());
        // 针对主卡片编辑支持更新字段配置返回结果，和界面标记是否选中一条字段分别添加openWindowDefineDto
        openwindowDefineDTO.setMergeKey(tmOperation.getOpenWindowDefine().getMergeKey());
        openwindowDefineDTO.setSelectedFirstRow(tmOperation.getOpenWindowDefine().getSelectedFirstRow());
        // createPage returns null when the definition has no such action, so the DTO field is then
        // left null.
        openwindowDefineDTO.setGetDataAction(createPage(executeContext, tmOperation.getOpenWindowDefine().getGetDataAction(), new HashMap<>(),
                tmOperation.getOpenWindowDefine().getUseHasNext()));

        // The source actions are renamed in place on the operation before createPage runs, and
        // createPage passes these fixed names to the data source analysis.
        if(tmOperation.getOpenWindowDefine().getSuggestAction()!=null)tmOperation.getOpenWindowDefine().getSuggestAction().setName("suggestActionName");
        if(tmOperation.getOpenWindowDefine().getAllAction()!=null)tmOperation.getOpenWindowDefine().getAllAction().setName("allActionName");
        openwindowDefineDTO.setAllAction(createPage(executeContext, tmOperation.getOpenWindowDefine().getAllAction(), new HashMap<>(),
                tmOperation.getOpenWindowDefine().getUseHasNext()));

        openwindowDefineDTO.setSuggestAction(createPage(executeContext, tmOperation.getOpenWindowDefine().getSuggestAction(), new HashMap<>(),
                tmOperation.getOpenWindowDefine().getUseHasNext()));

        openwindowDefineDTO.setSupportBatch(false);
        //将建议数据源合并到全部数据源中
        if(openwindowDefineDTO.getSuggestAction() != null && openwindowDefineDTO.getAllAction() != null ){
            openwindowDefineDTO.getAllAction().getDataSourceSet().getDataSourceList().addAll(openwindowDefineDTO.getSuggestAction().getDataSourceSet().getDataSourceList());
            openwindowDefineDTO.setSuggestAction(null);
        }
        // With only a suggest action present, it is promoted to the all action rather than
        // dropped.
        if (openwindowDefineDTO.getAllAction() == null && openwindowDefineDTO.getSuggestAction() != null) {
            openwindowDefineDTO.setAllAction(openwindowDefineDTO.getSuggestAction());
            openwindowDefineDTO.setSuggestAction(null);
        }

        // A null supportBatch in the definition means false.
        if (tmOperation.getOpenWindowDefine().getSupportBatch() != null) {
            openwindowDefineDTO.setSupportBatch(tmOperation.getOpenWindowDefine().getSupportBatch());
        }else{
            openwindowDefineDTO.setSupportBatch(false);
        }

        // Each configured query action gets its batch flag from multipleSelect; see
        // createActivityQueryDTOS for the fallbacks.
        openwindowDefineDTO.setGetDataActions(this.createActivityQueryDTOS(executeContext, tmOperation, tmOperation.getOpenWindowDefine().getMultipleSelect(),
                tmOperation.getOpenWindowDefine().getUseHasNext()));
        openwindowDefineDTO.setButtons(this.createButtons(executeContext, tmOperation,isFlowEngine));
        openwindowDefineDTO.setApplyToArray(tmOperation.getOpenWindowDefine().getApplyToArray());
        // Window-level submit actions use the generic service only, unlike button actions, which
        // may use the task services.
        openwindowDefineDTO.setSubmitActions(this.createSubmitAction(executeContext, tmOperation, tmOperation.getOpenWindowDefine().getSubmitActions()));
        openwindowDefineDTO.setIsCustomize(tmOperation.getOpenWindowDefine().getIsCustomize());
        openwindowDefineDTO.setRoleAttention(tmOperation.getOpenWindowDefine().getRoleAttention());
        openwindowDefineDTO.setPrimaryField(tmOperation.getOpenWindowDefine().getPrimaryField());
        // A null or empty layout leaves the DTO's layout unset instead of replacing it with an
        // empty list.
        if (CollectionUtils.isNotEmpty(tmOperation.getOpenWindowDefine().getLayout())) {
            openwindowDefineDTO.setLayout(tmOperation.getOpenWindowDefine().getLayout());
        }
        return openwindowDefineDTO;
    }

    /**
     * Branches are tried in order: configured getDataActions each become a page; else, when
     * isCustomize is true, one page without a data source; else, for a category in
     * ActivityConstants.CATEGORYS on "browse-page" with isCustomize set, which here can only be
     * false, one page whose category is forced to "DOUBLE-DOCUMENT"; otherwise the list is empty.
     * Every page gets a SubmitType whose isBatch is multipleSelect and carries the operation's
     * operate value as openWindowType.
     */
    private List<PageDefine> createActivityQueryDTOS(ExecuteContext executeContext, TmOperation tmOperation, Boolean multipleSelect, Boolean useHasNext) {
        List<PageDefine> pageDefines = new ArrayList<>();
        List<TmQueryAction> getDataActions = tmOperation.getOpenWindowDefine().getGetDataActions();
        if (CollectionUtils.isNotEmpty(getDataActions)) {
            getDataActions.forEach(getDataAction -> {
                PageDefine pageDefine = this.createPage(executeContext, getDataAction, new HashMap<>(), useHasNext);
                // Set on the page's copied context, so the caller's context keeps its own
                // openWindowType.
                pageDefine.getExecuteContext().setOpenWindowType(tmOperation.getOperate());
                SubmitType submitType = new SubmitType();
                submitType.setIsBatch(multipleSelect);
                pageDefine.setSubmitType(submitType);
                pageDefines.add(pageDefine);
            });
        } else if (null != tmOperation.getOpenWindowDefine()
                && tmOperation.getOpenWindowDefine().getIsCustomize() != null
                && tmOperation.getOpenWindowDefine().getIsCustomize()) {
            // No data source set is attached; the page only carries a context copy, canEdit false
            // and the submit type.
            PageDefine pageDefine = new PageDefine();
            ExecuteContext newExecuteContext = this.getActionExecuteContext(executeContext);
            pageDefine.setExecuteContext(newExecuteContext);
            newExecuteContext.setOpenWindowType(tmOperation.getOperate());
            SubmitType submitType = new SubmitType();
            submitType.setIsBatch(multipleSelect);
            pageDefine.setCanEdit(false);
            pageDefine.setSubmitType(submitType);
            pageDefines.add(pageDefine);
        } else if (ActivityConstants.CATEGORYS.contains(executeContext.getCategory())
                && "browse-page".equals(executeContext.getPageCode())
                && null != tmOperation.getOpenWindowDefine()
                && tmOperation.getOpenWindowDefine().getIsCustomize() != null) {
            PageDefine pageDefine = new PageDefine();
            ExecuteContext newExecuteContext = this.getActionExecuteContext(executeContext);
            // Only the copy's category changes; the caller's context keeps its own category.
            newExecuteContext.setCategory("DOUBLE-DOCUMENT");
            pageDefine.setExecuteContext(newExecuteContext);
            pageDefine.setCanEdit(false);
            newExecuteContext.setOpenWindowType(tmOperation.getOperate());
            SubmitType submitType = new SubmitType();
            submitType.setIsBatch(multipleSelect);
            pageDefine.setSubmitType(submitType);
            pageDefines.add(pageDefine);
        }
        return pageDefines;
    }

    /**
     * A null action gives null, which analysis stores as it is. Data source analysis receives the
     * caller's context, while the page gets a fresh copy on which openWindow is set to true, so
     * that flag does not reach the caller's context.
     */
    private PageDefine createPage(ExecuteContext executeContext, TmQueryAction tmAction, Map paras, Boolean useHasNext) {

        if (null == tmAction) {
            return null;
        }
        PageDefine pageDefine = new PageDefine();

        DataSourceDTO dataSourceBase;
        ExecuteContext newExecuteContext = this.getActionExecuteContext(executeContext);
        pageDefine.setExecuteContext(newExecuteContext);

        dataSourceBase = this.tmActionDataSourceService.analysis(executeContext, tmAction.getName(), tmAction, paras);
        appendPageParas(useHasNext, pageDefine);

        DataSourceSetDTO dataSourceSet = DataSourceSetDTO.create(dataSourceBase);
        pageDefine.setDataSourceSet(dataSourceSet);

        pageDefine.setTitle(tmAction.getTitle());
        pageDefine.setCanEdit(false);
        pageDefine.getExecuteContext().setOpenWindow(true);
        pageDefine.setUseHasNext(useHasNext);

        // dataSourceBase from the analysis service must be non-null, since appendSearchInfos reads
        // its action.
        appendSearchInfos(dataSourceBase, tmAction);
        pageDefine.setRelationTag(executeContext.getRelationTag()); // 这里处理子行项目的关联ID
        return pageDefine;
    }

    /**
     * Paging is added only when useHasNext is true: page 1 with 20 rows; null or false leaves
     * pageInfo unset.
     */
    private void appendPageParas(Boolean useHasNext, PageDefine pageDefine) {
        if (useHasNext != null && useHasNext) {
            PageInfo pageInfo = new PageInfo();
            pageDefine.setPageInfo(pageInfo);
            pageInfo.setPageNo(1);
            pageInfo.setPageSize(20);
        }
    }

    /**
     * Copies the query action's search infos onto the data source's action only when both exist;
     * otherwise the action is left unchanged.
     */
    private void appendSearchInfos(DataSourceDTO dataSourceBase, TmQueryAction tmAction) {
        if (tmAction.getSearchInfos() != null && dataSourceBase.getAction() != null) {
            dataSourceBase.getAction().setSearchInfos(tmAction.getSearchInfos());
        }
    }

    /**
     * Each button keeps its id and title, and each of its actions becomes a SubmitAction that
     * takes the window's submitType. getActions() is iterated without a null check, so every
     * button must have an action list. A null button list gives an empty list.
     */
    private List<OpenWindowDefineButtonDTO> createButtons(ExecuteContext executeContext, TmOperation tmOperation,Boolean isFlowEngine) {
        List<OpenWindowDefineButtonDTO> newButtons = new ArrayList<>();
        List<TmOperationOpenWindowDefineButton> buttons = tmOperation.getOpenWindowDefine().getButtons();
        if (CollectionUtils.isNotEmpty(buttons)) {
            buttons.forEach(tmOperationOpenWindowDefineButton -> {
                OpenWindowDefineButtonDTO openWindowDefineButtonDTO = new OpenWindowDefineButtonDTO();
                openWindowDefineButtonDTO.setId(tmOperationOpenWindowDefineButton.getId());
                openWindowDefineButtonDTO.setTitle(tmOperationOpenWindowDefineButton.getTitle());
                List<SubmitAction> submitActionList = new ArrayList<>();
                for (TmAction tmSubmitAction : tmOperationOpenWindowDefineButton.getActions()) {
                    SubmitAction submitAction = createSubmitAction(executeContext, tmSubmitAction,isFlowEngine);
                    // Actions outside the "UI" category get a SubmitExecuteContext from the
                    // caller's context and single task only when the creating service left none;
                    // UI actions always have their context removed.
                    if (!"UI".equals(submitAction.getCategory())) {
                        if (submitAction.getExecuteContext() == null) {
                            submitAction.setExecuteContext(SubmitExecuteContext.create(executeContext, executeContext.getTaskWithBacklogData()));
                        }
                    } else {
                        submitAction.setExecuteContext(null);
                    }
                    submitAction.setSubmitType(tmOperation.getOpenWindowDefine().getSubmitType());
                    submitActionList.add(submitAction);
                }
                openWindowDefineButtonDTO.setActions(submitActionList);
                newButtons.add(openWindowDefineButtonDTO);
            });
        }

        return newButtons;
    }

    /**
     * A null or empty list gives an empty list. Each action is built by the generic service, then
     * its execute context is replaced with one built without task data, and it takes the window's
     * submitType.
     */
    private List<SubmitAction> createSubmitAction(ExecuteContext executeContext, TmOperation tmOperation, List<TmAction> tmSubmitActions) {
        List<SubmitAction> submitActions = new ArrayList<>();
        if (CollectionUtils.isEmpty(tmSubmitActions)) {
            return submitActions;
        }
        for (TmAction tmSubmitAction : tmSubmitActions) {
            SubmitAction submitAction = submitActionCreateService.createSubmitAction(tmSubmitAction, executeContext.getTenantId(), executeContext.getBusinessUnit(), executeContext);
            submitAction.setExecuteContext(SubmitExecuteContext.create(executeContext, null));
            submitAction.setSubmitType(tmOperation.getOpenWindowDefine().getSubmitType());
            if (null != submitAction) {
                submitActions.add(submitAction);
            }
        }

        return submitActions;
    }

    /**
     * Builds a fresh context holding only the fields set here, so changes to the copy such as
     * openWindow, openWindowType or category stay off the caller's context. tenantId comes from
     * the authored user, not from getTenantId(), so getAuthoredUser() must be non-null.
     */
    private ExecuteContext getActionExecuteContext(ExecuteContext executeContext) {
        return ExecuteContext.builder()
                .projectData(executeContext.getProjectData())
                .taskWithBacklogDataList(executeContext.getTaskWithBacklogDataList())
                .pageCode(executeContext.getPageCode())
                .dataStateCode(executeContext.getDataStateCode())
                .pattern(executeContext.getPattern())
                .category(executeContext.getCategory())
                .relationTag(executeContext.getRelationTag())
                .identity(executeContext.getIdentity())
                .tmActivityId(executeContext.getTmActivityId())
                .tmProjectId(executeContext.getTmProjectId())
                .locale(executeContext.getLocale())
                .clientAgent(executeContext.getClientAgent())
                .deviceType(executeContext.getDeviceType())
                .deviceValue(executeContext.getDeviceValue())
                .authoredUser(executeContext.getAuthoredUser())
                .tenantId(executeContext.getAuthoredUser().getTenantId())
                .openWindow(executeContext.getOpenWindow())
                .openWindowType(executeContext.getOpenWindowType())
                .businessUnit(executeContext.getBusinessUnit())
                .activityParameter(executeContext.getActivityParameter())
                .build();
    }

    /**
     * The task services are used only when the context has project data, a single task with
     * backlog data and a non-empty backlog; isFlowEngine is unboxed there, so it must be non-null.
     * Example: a task with one backlog and isFlowEngine false goes to
     * newTaskSubmitActionCreateService with a null last argument; with no project data the generic
     * service is used.
     */
    private SubmitAction createSubmitAction(ExecuteContext executeContext, TmAction tmSubmitAction,Boolean isFlowEngine) {

        if( null != executeContext.getProjectData() && null != executeContext.getTaskWithBacklogData() && !CollectionUtils.isEmpty(executeContext.getTaskWithBacklogData().getBacklog())){
            if (isFlowEngine) {
                return this.taskSubmitActionCreateService.create(executeContext, executeContext.getProjectData(), executeContext.getTaskWithBacklogData(), tmSubmitAction);
            } else {
                return this.newTaskSubmitActionCreateService.create(executeContext, executeContext.getProjectData(), executeContext.getTaskWithBacklogData(), tmSubmitAction, null);
            }
        } else{
            return submitActionCreateService.createSubmitAction(tmSubmitAction, executeContext.getTenantId(), executeContext.getBusinessUnit(), executeContext);
        }

    }
}
