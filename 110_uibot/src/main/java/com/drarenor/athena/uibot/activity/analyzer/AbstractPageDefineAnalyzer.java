/*
 * Turns one task activity into page definitions of a type the subclass chooses. The entry points
 * first run the shared attachment set-up once, then build a page per data state. The full sequence
 * is titles, summary tags, tree config, the matching data filter, data sources, operations, submit
 * actions and layout. Subclasses supply the page object and the data source analysis, and may fill
 * in the empty hooks. The base hands the caller's ExecuteContext to every page unless
 * createNewContext is overridden, so the data state code written on it is overwritten page by
 * page.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.activity.domain.TmTreeConfig;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.service.DesignerDslLayoutService;
import com.drarenor.athena.uibot.activity.service.TaskDataSourceAnalysisService;
import com.drarenor.athena.appcore.util.MessageUtils;
import java.util.LinkedHashMap;
import org.springframework.beans.factory.annotation.Autowired;
import com.drarenor.athena.uibot.support.audc.AudcService;
import com.drarenor.athena.uibot.activity.ExecuteContext;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmCustomizeTags;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.domain.TmSummaryField;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.domain.DataTag;
import com.drarenor.athena.uibot.util.AttachmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.util.StringUtils;

/**
 * designer 解析TmActivity, 返回1个或多个页面信息
 */


public abstract class AbstractPageDefineAnalyzer<T extends PageDefine> {

    /**
     * Optional bean; appendUserOrderConditions returns early when it is absent.
     */
    @Autowired(required = false)
    protected AudcService audcService;

    @Autowired
    protected MessageUtils messageUtils;

    @Autowired
    protected TaskDataSourceAnalysisService taskDataSourceAnalysisService;

    /**
     * Used by analysisLayout to turn a data state's layout into components.
     */
    @Autowired
    protected DesignerDslLayoutService designerDslLayoutService;
    /**
     * Builds only the first data state's page, and expects the activity to have pages. It answers
     * null when there are no data states, before any attachment set-up runs. Titles stay as
     * analysisBaseInfo set them.
     */
    protected T createPageDefine(ExecuteContext executeContext, TmActivity tmActivity) {
        TmPage tmPage = tmActivity.getPages();

        if (CollectionUtils.isEmpty(tmPage.getDataStates())){
            return null;
        }
        // 组装附件的流程,在所有DataState共享的,单独组装
        addDefaultConfigInfo(executeContext, tmActivity);
        // 取第一个DataState
        TmDataState dataState = tmPage.getDataStates().get(0);
        return createPageDefine(executeContext, tmActivity, tmPage, dataState);
    }

    /**
     * Answers an empty list, never null, when the activity has no page or no data states.
     * Otherwise it answers one page definition per data state, in data state order.
     */
    public List<T> createPageDefines(ExecuteContext executeContext, TmActivity tmActivity) {
        List<T> pageDefines = new ArrayList<>();
        if (tmActivity.getPages() == null) {
            return pageDefines;
        }

        TmPage tmPage = tmActivity.getPages();

        if (CollectionUtils.isEmpty(tmPage.getDataStates())) {
            return pageDefines;
        }

        // 组装附件的流程,在所有DataState共享的,单独组装
        addDefaultConfigInfo(executeContext, tmActivity);

        // 有几块数据,就输出几个PageDefine,用DataState.code进行区分
        for (TmDataState dataState : tmPage.getDataStates()) {

            // A page title, when set, wins and the activity name becomes the subtitle; otherwise
            // the activity name is both. This replaces the subtitle analysisBaseInfo took from the
            // page, and unlike there, getActivityName must be non-null here.
            T pageDefine = createPageDefine(executeContext, tmActivity, tmPage, dataState);
            if (!StringUtils.isEmpty(tmPage.getTitle())) {
                pageDefine.setTitle(tmPage.getTitle());
                pageDefine.setSubTitle(tmActivity.getActivityName().toString());
            } else {
                pageDefine.setTitle(tmActivity.getActivityName().toString());
                pageDefine.setSubTitle(tmActivity.getActivityName().toString());
            }

            // An empty description keeps the value analysisBaseInfo already copied from the page.
            if (!StringUtils.isEmpty(tmPage.getDescription())) {
                pageDefine.setDescription(tmPage.getDescription());
            }

            pageDefines.add(pageDefine);

        }
        // A single data state is always shown by default, even when its data filter said
        // otherwise. With several states, each keeps the value its filter gave.
        if (tmPage.getDataStates().size() == 1 && pageDefines.size() == 1) {
            pageDefines.get(0).setDefaultShow(true);
        }

        return pageDefines;
    }

    /**
     * Builds one data state's page. Data sources run before operations and submit actions, and the
     * submit type is cleared only after both, when no submit action resulted. Layout runs last, so
     * the tree hook inside it sees the finished page.
     */
    protected T createPageDefine(ExecuteContext executeContext, TmActivity tmActivity, TmPage tmPage, TmDataState dataState) {
        T pageDefine = this.createNewPageDefine();
        // The base returns the same context, so the data state code set next is shared by all
        // pages built from it unless a subclass returns a copy.
        ExecuteContext newExecuteContext = this.createNewContext(executeContext);
        pageDefine.setExecuteContext(newExecuteContext);

        // 同一个RestForm下的多个TmDataState可能有主子表区别
        newExecuteContext.setDataStateCode(dataState.getCode());
        pageDefine.setDataStateCode(dataState.getCode());
        pageDefine.setShowSubmitActions(tmPage.getShowSubmitActions());

        analysisBaseInfo(newExecuteContext, pageDefine, tmActivity, tmPage);
        if (CollectionUtils.isNotEmpty(dataState.getSummaryFields())) {
            analysisSummaryFields(pageDefine, dataState, dataState.getSummaryFields());
        }
        // A tree config already present on the page is not rebuilt.
        if (tmPage.getTreeConfig() != null && pageDefine.getTreeConfigDTO() == null) {
            analysisTreeConfig(newExecuteContext, pageDefine, tmPage.getTreeConfig());
        }
        pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());

        // 获取对应的过滤条件的方式
        TmDataFilter tmDataFilter = null;

        // The filter chosen is the first whose code equals the data state's filter code, and
        // Objects.equals also matches when both codes are null. A matching filter's defaultFilter
        // decides defaultShow.
        if (CollectionUtils.isNotEmpty(tmActivity.getDataFilters())) {

            Optional<TmDataFilter> tmDataFilterOptional = tmActivity.getDataFilters().stream().filter(filter ->
                    Objects.equals(filter.getCode(),
                            dataState.getDataFilterCode())).findFirst();
            tmDataFilter = tmDataFilterOptional.isPresent() ? tmDataFilterOptional.get() : null;
            if (tmDataFilter != null) {
                pageDefine.setDefaultShow(tmDataFilter.getDefaultFilter());
            }
        }

        // With no data sources, submit type and data sources stay unset and analysisDataSource is
        // not called.
        if (MapUtils.isNotEmpty(tmActivity.getDataSources())) {
            Map<String, TmQueryAction> dataSources = getDataSources(tmDataFilter, tmActivity);

            pageDefine.setSubmitType(dataState.getSubmitType());
            pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());
            pageDefine.setDataSources(dataSources);

            analysisDataSource(newExecuteContext, pageDefine, tmActivity, dataState, dataSources, tmDataFilter);
        }

        if (CollectionUtils.isNotEmpty(dataState.getOperations())) {
            analysisOperators(newExecuteContext, pageDefine, tmActivity, dataState.getOperations());

        }

        // 提交动作
        if (CollectionUtils.isNotEmpty(dataState.getSubmitActions())) {
            analysisSubmitActions(newExecuteContext, pageDefine, tmActivity, dataState, dataState.getSubmitActions());
        }

        // The submit type copied from the data state is dropped when no submit actions resulted.
        if (CollectionUtils.isEmpty(pageDefine.getSubmitActions())){
            pageDefine.setSubmitType(null);
        }
        // Layout gets both the caller's context and the new one.
        analysisLayout(executeContext, newExecuteContext, pageDefine, dataState);
        pageDefine.setExtendedFields(tmPage.getExtendedFields());
        return pageDefine;
    }

    /**
     * Picks one page's data sources in priority order: the page's named source, then the filter's
     * list, then all. If the page names orders, the result holds only orders, even when a filter
     * lists others, and a missing orders throws. With no page name and a filter listing a and b,
     * the result holds a and b in a HashMap, so the list order is not kept, and any missing name
     * throws.
     */
    protected Map<String, TmQueryAction> getDataSources(TmDataFilter tmDataFilter, TmActivity tmActivity) {
        Map<String, TmQueryAction> dataSources = new HashMap<>();
        if (tmActivity.getPages() != null && StringUtils.hasText(tmActivity.getPages().getDataSourceName())) {
            String dataSourceName = tmActivity.getPages().getDataSourceName();
            if (!tmActivity.getDataSources().containsKey(dataSourceName)) {
                // The message shows an empty filter code when no filter matched.
                throw BusinessException.create(ErrorCodeEnum.FILTER_DATA_SOURCE_NOT_EXIST.getErrCode(),
                        String.format("数据过滤:%s定义的数据源:%s不存在",
                                tmDataFilter != null ? tmDataFilter.getCode() : "", dataSourceName));
            }
            dataSources.put(dataSourceName, tmActivity.getDataSources().get(dataSourceName));

        } else if (tmDataFilter != null) {
            // 过滤条件指定数据源
            if (tmDataFilter.getDataSourceNames() == null) {
                // A filter without a name list, like no filter at all, yields the activity's whole
                // data source map.
                dataSources = tmActivity.getDataSources();
            } else {
                for (String dataSourceName : tmDataFilter.getDataSourceNames()) {
                    if (tmActivity.getDataSources().containsKey(dataSourceName)) {
                        dataSources.put(dataSourceName, tmActivity.getDataSources().get(dataSourceName));
                    } else {
                        throw BusinessException.create(ErrorCodeEnum.FILTER_DATA_SOURCE_NOT_EXIST.getErrCode(),
                                String.format("数据过滤:%s定义的数据源:%s不存在", tmDataFilter.getCode(), dataSourceName));

                    }
                }
            }
        } else {
            dataSources = tmActivity.getDataSources();
        }
        return dataSources;
    }

    /**
     * Must return a fresh object on each call, since one page is built per data state and all are
     * kept.
     */
    protected abstract T createNewPageDefine();

    /**
     * Hook for a per-page context; the base shares the caller's context across every page.
     */
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        return oldExecuteContext;
    }

    /**
     * 新增默认的配置
     *
     * @param activity
     */
    protected void addDefaultConfigInfo(ExecuteContext executeContext, TmActivity activity) {


        //创建附件组装
        AttachmentUtil.addDefaultAttachmentDataSourceProcess(executeContext, activity);

        // 提交后执行生效方法
        AttachmentUtil.appendEffectAfterSubmitAction(executeContext, activity);

    }

    protected void analysisApprove(ExecuteContext executeContext, T pageDefine, TmActivity tmActivity, TmPage tmPage, TmDataState dataState) {

    }

    /**
     * 解析标题的逻辑
     *
     * @param executeContext
     * @param pageDefine
     * @param tmActivity
     * @param tmPage
     */
    protected void analysisBaseInfo(ExecuteContext executeContext, T pageDefine, TmActivity tmActivity, TmPage tmPage) {

        // The activity name fills the title or subtitle only when the page's own is empty. When
        // the name is null too, the empty page value is copied as is.
        if (StringUtils.isEmpty(tmPage.getTitle()) && tmActivity.getActivityName() != null) {
            pageDefine.setTitle(tmActivity.getActivityName().toString());
        } else {
            pageDefine.setTitle(tmPage.getTitle());
        }
        if (StringUtils.isEmpty(tmPage.getSubTitle()) && tmActivity.getActivityName() != null) {
            pageDefine.setSubTitle(tmActivity.getActivityName().toString());
        } else {
            pageDefine.setSubTitle(tmPage.getSubTitle());
        }
        pageDefine.setDescription(tmPage.getDescription());
        pageDefine.setSubDescription(tmPage.getSubDescription());

    }

    private void analysisSettings(PageDefine pageDefine, JSONObject settings) {
        pageDefine.setSettings(settings);
    }

    /**
     * 拆解过账字段
     *
     * @param tmDataState
     * @param summaryFields
     */
    protected void analysisSummaryFields(T pageDefine, TmDataState tmDataState, List<TmSummaryField> summaryFields) {
        //设置dataTags
        List<DataTag> dataTags = new ArrayList<>();
        // Each summary field becomes a data tag whose field path is actionId.response.value;
        // action q1 with value qty gives q1.response.qty. The list replaces any data tags already
        // on the page.
        for (TmSummaryField tmSummaryField : summaryFields) {
            DataTag dataTagDTO = new DataTag();
            dataTags.add(dataTagDTO);
            dataTagDTO.setField(String.format("%s.response.%s", tmSummaryField.getActionId(), tmSummaryField.getValue()));
            dataTagDTO.setTag(tmSummaryField.getTag());
            dataTagDTO.setTags(tmSummaryField.getTags());
            dataTagDTO.setBusinessInfo(tmSummaryField.getBusinessInfo());
            dataTagDTO.setSummary(tmSummaryField.getSummary());
            dataTagDTO.setSearchKey(tmSummaryField.getSearchKey());
        }
        pageDefine.setDataTags(dataTags);

    }

    /**
     * 创建完成动作配置
     *
     * @param executeContext
     * @param tmActivity
     * @return
     */
    public T createCheckCompleteAction(ExecuteContext executeContext, TmActivity tmActivity) {
        // Builds pages through the reduced completion sequence and answers one of them. It answers
        // the first page with defaultShow set, stopping there so later data states are not built,
        // or else the first page built. Titles stay as analysisBaseInfo set them, and it answers
        // null without pages or data states.
        if (tmActivity.getPages() == null) {
            return null;
        }

        TmPage tmPage = tmActivity.getPages();

        if (CollectionUtils.isEmpty(tmPage.getDataStates())) {
            return null;
        }

        // 组装附件的流程,在所有DataState共享的,单独组装
        addDefaultConfigInfo(executeContext, tmActivity);
        List<T> pageDefines = new ArrayList<>();
        // 有几块数据,就输出几个PageDefine,用DataState.code进行区分
        for (TmDataState dataState : tmPage.getDataStates()) {

            T pageDefine = createCompleteActionPageDefine(executeContext, tmActivity, tmPage, dataState);

            // defaultShow here comes from the matching data filter, if one was found.
            if (pageDefine.isDefaultShow()) {
                return pageDefine;
            } else {
                pageDefines.add(pageDefine);
            }

        }

        if (CollectionUtils.isNotEmpty(pageDefines)) {
            return pageDefines.get(0);
        }

        return null;

    }

    /**
     * Same steps as createPageDefine minus summary fields, tree config, operations, submit actions
     * and layout. The data sources reach analysisDataSource but are not stored on the page. Submit
     * actions therefore exist only if analysisDataSource adds them; otherwise the submit type is
     * cleared.
     */
    private T createCompleteActionPageDefine(ExecuteContext executeContext, TmActivity tmActivity, TmPage tmPage, TmDataState dataState) {
        T pageDefine = this.createNewPageDefine();
        ExecuteContext newExecuteContext = this.createNewContext(executeContext);
        pageDefine.setExecuteContext(newExecuteContext);

        // 同一个RestForm下的多个TmDataState可能有主子表区别
        newExecuteContext.setDataStateCode(dataState.getCode());
        pageDefine.setDataStateCode(dataState.getCode());
        pageDefine.setShowSubmitActions(tmPage.getShowSubmitActions());

        analysisBaseInfo(newExecuteContext, pageDefine, tmActivity, tmPage);
        pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());

        // 获取对应的过滤条件的方式
        TmDataFilter tmDataFilter = null;

        if (CollectionUtils.isNotEmpty(tmActivity.getDataFilters())) {

            Optional<TmDataFilter> tmDataFilterOptional = tmActivity.getDataFilters().stream().filter(filter ->
                    Objects.equals(filter.getCode(),
                            dataState.getDataFilterCode())).findFirst();
            tmDataFilter = tmDataFilterOptional.isPresent() ? tmDataFilterOptional.get() : null;
            if (tmDataFilter != null) {
                pageDefine.setDefaultShow(tmDataFilter.getDefaultFilter());
            }
        }

        if (MapUtils.isNotEmpty(tmActivity.getDataSources())) {
            Map<String, TmQueryAction> dataSources = getDataSources(tmDataFilter, tmActivity);
            pageDefine.setSubmitType(dataState.getSubmitType());
            pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());

            analysisDataSource(newExecuteContext, pageDefine, tmActivity, dataState, dataSources, tmDataFilter);
        }

        if (CollectionUtils.isEmpty(pageDefine.getSubmitActions())){
            pageDefine.setSubmitType(null);
        }
        pageDefine.setExtendedFields(tmPage.getExtendedFields());
        return pageDefine;
    }

    /**
     * Empty by default; createPageDefine calls this and analysisOperators only for non-empty
     * lists.
     */
    protected void analysisSubmitActions(ExecuteContext executeContext, T pageDefine, TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {
    }

    protected void analysisOperators(ExecuteContext executeContext, T pageDefine, TmActivity tmActivity, List<TmOperation> operations) {

    }

    /**
     * 解析数据源
     *
     * @param tmDataState
     * @param dataSources
     */
    protected abstract void analysisDataSource(ExecuteContext executeContext, T pageDefine, TmActivity tmActivity, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter);

    /**
     * Same mapping as analysisSummaryFields, limited to tag and tags. It also replaces the page's
     * data tags, so whichever of the two runs last wins.
     */
    protected void analysisCustomizeTags(T pageDefine, List<TmCustomizeTags> customizeTags) {
        //设置dataTags
        List<DataTag> dataTags = new ArrayList<>();
        for (TmCustomizeTags customizeTag : customizeTags) {
            DataTag dataTagDTO = new DataTag();
            dataTags.add(dataTagDTO);
            dataTagDTO.setField(String.format("%s.response.%s", customizeTag.getActionId(), customizeTag.getValue()));
            dataTagDTO.setTag(customizeTag.getTag());
            dataTagDTO.setTags(customizeTag.getTags());
        }
        pageDefine.setDataTags(dataTags);

    }


    /**
     * 页面的自定义布局取自数据状态
     */
    protected void analysisLayout(ExecuteContext executeContext, ExecuteContext newExecuteContext, T pageDefine, TmDataState dataState) {
        // A non-empty data state layout replaces the page layout with the DSL result.
        if (CollectionUtils.isNotEmpty(dataState.getLayout())) {
            pageDefine.setLayoutObj(dataState.getLayout());
            // TDR模式解析布局DSL
            pageDefine.setLayout(designerDslLayoutService.analysisLayoutDsl(dataState));
        }
        if (CollectionUtils.isNotEmpty(pageDefine.getLayout())) {
            // Without a data state layout, a layout the page already holds still reaches the tree
            // hook, which receives the new context.
            analysisTreeConfigInner(newExecuteContext, pageDefine, pageDefine.getLayout());
        }
    }

    /**
     * 树状页面的树配置(基础资料树)
     */
    protected void analysisTreeConfig(ExecuteContext executeContext, T pageDefine, TmTreeConfig tmTreeConfig) {
    }

    /**
     * 布局中的树组件按树配置重建
     */
    protected void analysisTreeConfigInner(ExecuteContext executeContext, T pageDefine, List<AbstractComponent> layoutList) {
    }

    /**
     * 用户在页面上指定的排序条件(设计态与开窗不套用)
     */
    protected void appendUserOrderConditions(ExecuteContext executeContext, List<T> pageDefines) {
        // Boolean.TRUE.equals treats null designer and open-window flags as false; a blank
        // activity id or no audcService also skips every page.
        if (Boolean.TRUE.equals(executeContext.getIsDesigner()) || Boolean.TRUE.equals(executeContext.getOpenWindow())
                || !StringUtils.hasText(executeContext.getTmActivityId()) || audcService == null) {
            return;
        }
        for (T pageDefine : pageDefines) {
            if (pageDefine.getDataSourceSet() == null || !StringUtils.hasText(pageDefine.getDataSourceSet().getMainDatasource())) {
                continue;
            }
            String schema = pageDefine.getDataSourceSet().getMainDatasource();
            Map<String, Object> paramMap = new LinkedHashMap<>();
            paramMap.put("pageCode", executeContext.getPageCode());
            // A blank project id is sent as the fixed value __uibot__.
            paramMap.put("tmProjectId", StringUtils.hasText(executeContext.getTmProjectId()) ? executeContext.getTmProjectId() : "__uibot__");
            paramMap.put("tmActivityId", executeContext.getTmActivityId());
            // One lookup per page with a main data source; the parameters are identical for every
            // page, and only the schema used to read the reply differs.
            net.sf.json.JSONObject userSetting = audcService.getOrderConditionsByUser(paramMap, executeContext);
            if (userSetting == null || userSetting.isEmpty()) {
                continue;
            }
            // A reply with order at the top level and no entry for this schema is taken as this
            // schema's own setting. For schema orders, {order:{options:[…]}} becomes
            // {orders:{order:{options:[…]}}}.
            if (userSetting.containsKey("order") && !userSetting.containsKey(schema)) {
                net.sf.json.JSONObject setting = new net.sf.json.JSONObject();
                setting.put(schema, userSetting);
                userSetting = setting;
            }
            net.sf.json.JSONObject orderSetting = userSetting.getJSONObject(schema);
            if (orderSetting.containsKey("order")) {
                // The sort info is the options array under order.
                pageDefine.setSortInfo(orderSetting.getJSONObject("order").getJSONArray("options"));
            }
            // The stored setting is the wrapped form whenever wrapping happened.
            pageDefine.setUserSetting(userSetting);
        }
    }

    /**
     * 至少有一个页面默认显示: 都未指定时以第一个为默认
     */
    protected void appendInternalPageDefine(ExecuteContext executeContext, TmActivity tmActivity, List<T> pageDefines) {
        // A null or empty list is left alone.
        if (CollectionUtils.isEmpty(pageDefines)) {
            return;
        }
        // Pages already marked are left unchanged: [false,false] becomes [true,false], while
        // [false,true] stays as it is.
        if (pageDefines.stream().noneMatch(PageDefine::isDefaultShow)) {
            pageDefines.get(0).setDefaultShow(true);
        }
    }

    /**
     * 数据状态未设提交方式时为非批次提交
     */
    protected void analysisSubmitType(TmDataState dataState) {
        // Changes the data state itself, so later readers of it see a non-batch submit type.
        if (dataState.getSubmitType() == null) {
            SubmitType submitType = new SubmitType();
            submitType.setIsBatch(Boolean.FALSE);
            dataState.setSubmitType(submitType);
        }
    }

    /**
     * 待办已完成时只保留完成后仍适用的操作
     */
    protected List<OperationDTO> filterActiveOperationsWhenBacklogFinished(List<OperationDTO> operations) {
        // A null or empty input is returned as is.
        if (CollectionUtils.isEmpty(operations)) {
            return operations;
        }
        // Only operations whose applyAlthoughFinished is TRUE pass, and null counts as false. The
        // result is a new list, and the input list is not changed.
        return operations.stream().filter(operation -> Boolean.TRUE.equals(operation.getApplyAlthoughFinished()))
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * 多个数据源合为一个联合数据源(名称取第一个)
     */
    protected void convertToUnion(DataSourceSetDTO dataSourceSetDTO) {
        // Zero or one data source leaves the set untouched.
        if (dataSourceSetDTO == null || dataSourceSetDTO.getDataSourceList() == null || dataSourceSetDTO.getDataSourceList().size() <= 1) {
            return;
        }
        List<DataSourceDTO> items = dataSourceSetDTO.getDataSourceList();
        DataSourceDTO union = new DataSourceDTO();
        // The union copies name, title, type and metadata fields from the first item and holds
        // every original, the first included, in order. [a,b] becomes one union named a with items
        // a and b.
        union.setName(items.get(0).getName());
        union.setTitle(items.get(0).getTitle());
        union.setType(items.get(0).getType());
        union.setMetadataFields(items.get(0).getMetadataFields());
        union.setUnionItems(new ArrayList<>(items));
        List<DataSourceDTO> list = new ArrayList<>();
        list.add(union);
        dataSourceSetDTO.setDataSourceList(list);
    }
}
