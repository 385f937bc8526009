/*
 * Builds base-data tree page definitions from a theme-map activity. analysis loads the activity,
 * switching the context to the "basic-data" page code when the loaded page lacks show properties,
 * submit actions and data source name. It then hands off to the base class's createPageDefines,
 * which calls the hooks overridden here. analysisDataSource stores the data source set that
 * analysisSubmitActions reads for the main data source name and that analysisTreeConfig copies as
 * the tree's right-side set. analysisTreeConfigInner walks nested layouts and, for each tree
 * component, builds a TreeConfigDTO (data sources, save/update/delete/move actions and display
 * flags) and writes it back into the component. In recycle mode data sources are typed RECYCLE and
 * operations are skipped.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.domain.TmTreeConfig;
import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;
import com.drarenor.athena.uibot.activity.parser.BaseDataTreeCombineSubmitActionParser;
import com.drarenor.athena.uibot.activity.service.GeneralDataSourceService;
import com.drarenor.athena.uibot.activity.service.SubmitActionCreateService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.component.TreeDataComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.component.domain.TreeDataComponent;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分析主题地图上的页面定义
 */
@Service
public class BaseDataTreeDocumentPageDefineAnalyzer extends AbstractPageDefineAnalyzer<DoubleDocumentPageDefine> {


    private static final Logger log = LoggerFactory.getLogger(BaseDataTreeDocumentPageDefineAnalyzer.class);

    @Autowired
    private SubmitActionCreateService submitActionCreateService;
    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private GeneralDataSourceService generalDataSourceService;

    @Autowired
    private TmPageOperationService tmPageOperationService;
    @Autowired
    private EnvProperties envProperties;

    /**
     * Loads the activity for the context's page code and returns the list built by the base class.
     * When the fallback applies, the page code is changed on the shared context itself, so later
     * steps that read the context also see "basic-data".
     */
    public List<DoubleDocumentPageDefine> analysis(ExecuteContext executeContext) {

        // 根据主题地图ID封装列表
        TmActivity tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        // The fallback needs pages to be missing, or all three of show properties, submit actions
        // and data source name to be null; any one of them set keeps the original page code.
        if( tmActivity.getPages() == null
                || (tmActivity.getPages().getShowDataProperties() == null
                && tmActivity.getPages().getSubmitActions() == null
                && tmActivity.getPages().getDataSourceName() == null)){
            // The page code is set before the reload because the reload reads it back from the
            // context.
            executeContext.setPageCode("basic-data");
            tmActivity = themeMapService.getActivityWithoutTaskId(executeContext.getPageCode(), executeContext.getTmActivityId(), executeContext.getLocale());
        }
        // The activity recorded on the context is the one actually used, which is the reloaded one
        // after a fallback.
        executeContext.appendTmActivityInfo(tmActivity);
        return super.createPageDefines(executeContext,tmActivity);
    }


    /**
     * Marks the page as shown by default, which analysisSubmitActions requires before it builds
     * any actions. The resolved set and the data state code are then stored on the page define.
     */
    @Override
    protected void analysisDataSource(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, TmActivity tmActivity,
            TmDataState tmDataState, Map<String, TmQueryAction> dataSources ,TmDataFilter tmDataFilter) {

        // 设置默认页面
        pageDefine.setDefaultShow(true);
        DataSourceSetDTO dataSourceSet = generalDataSourceService.analysis(executeContext, dataSources);
        // BooleanUtils.isTrue treats a null recycle flag as false, so types are rewritten only for
        // Boolean.TRUE and only when the service returned a set.
        if (BooleanUtils.isTrue(executeContext.getIsRecycle()) && dataSourceSet != null) {
            for (DataSourceDTO dataSourceDTO : dataSourceSet.getDataSourceList()) {
                dataSourceDTO.setType("RECYCLE");
            }
        }
        pageDefine.setDataSourceSet(dataSourceSet);
        //设置当前的数据状态
        pageDefine.setDataStateCode(tmDataState.getCode());
    }

    @Override
    protected DoubleDocumentPageDefine createNewPageDefine() {
        return new DoubleDocumentPageDefine();
    }

    /**
     * Each new page is given a clone of the context rather than the caller's instance.
     */
    @Override
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        return oldExecuteContext.clone();
    }


    /**
     * Builds submit actions only when the page is default-shown and the activity supplied a
     * non-empty list; otherwise the page define is left untouched. For example, if the parser
     * returns [A, B], A is flagged as the default action. If the parser returns nothing, the page
     * still gets an empty list along with the submit type and multiple-select-merge values from
     * the data state.
     */
    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine,
            TmActivity tmActivity, TmDataState dataState, List<TmAction> submitActions) {


        // This reads the data source set stored by analysisDataSource, so that step must run
        // first. A null set gives no main data source name.
        String mainDataSourceName = pageDefine.getDataSourceSet() == null ? null : pageDefine.getDataSourceSet().getMainDatasource();
        if (pageDefine.isDefaultShow() && CollectionUtils.isNotEmpty(submitActions)) {
            List<SubmitAction> actionsList = new ArrayList<>();

            //解析基本数据下的提交动作
            List<SubmitAction> tmpSubmitActions = analysisBaseDataSubmitActions(executeContext, mainDataSourceName, dataState, submitActions);
            if (CollectionUtils.isNotEmpty(tmpSubmitActions)) {
                actionsList.addAll(tmpSubmitActions);
            }
            // Guards the get(0) call; only the first action is ever marked default.
            if (!actionsList.isEmpty()) {
                actionsList.get(0).setDefaultAction(true);
            }
            pageDefine.setSubmitActions(actionsList);
            //设置提交类型
            pageDefine.setSubmitType(dataState.getSubmitType());
            pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());
        }

    }

    /**
     * 解析基础数据树合表提交
     */
    private List<SubmitAction> analysisBaseDataSubmitActions(ExecuteContext executeContext, String mainDataSourceName,
            TmDataState dataState, List<TmAction> submitActions) {
        // The parser is looked up from the Spring context by bean name on each call. init hands it
        // the context, the data state and the main data source name, and parse then turns the
        // theme-map actions into submit actions.
        BaseDataTreeCombineSubmitActionParser parser = SpringUtil
                .getBean("baseDataTreeCombineSubmitActionParser", BaseDataTreeCombineSubmitActionParser.class);
        parser.init(executeContext, dataState, mainDataSourceName);
        return parser.parse(submitActions);
    }

    @Override
    protected void analysisOperators(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, TmActivity tmActivity,
            List<TmOperation> operations) {

        // Operations are created when the recycle flag is null or false; only Boolean.TRUE skips
        // them.
        if (null == executeContext.getIsRecycle() || BooleanUtils.isFalse(executeContext.getIsRecycle())) {
            tmPageOperationService.createOperations(executeContext, pageDefine, tmActivity, operations);
        }
    }


    /**
     * 设置页面的基础信息
     *
     * @param executeContext DSL上下文
     * @param pageDefine 页面设定对象
     * @param tmActivity 主题地图活动
     * @param tmPage     主题地图的页面对象
     */
    @Override
    protected void analysisBaseInfo(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine,
            TmActivity tmActivity, TmPage tmPage) {
        //创建基础信息
        pageDefine.setDatamap(tmActivity.getDatamap());
        //创建字段显示
        if (tmPage.getShowDataProperties() != null) {
            // "edit_type" is appended to the list only when the page defines show properties; a
            // null list stays null.
            pageDefine.setShowDataProperties(tmPage.getShowDataProperties());
            //add edit_type
            pageDefine.getShowDataProperties().add("edit_type");
        }
        // A missing status flag becomes FALSE, so the page define never carries null here.
        if (tmPage.getStatusFlag() != null) {
            pageDefine.setStatusFlag(tmPage.getStatusFlag());
        } else {
            pageDefine.setStatusFlag(Boolean.FALSE);
        }

        // analysisTreeConfig replaces this value with the tree's main data source when the tree
        // config has its own data sources.
        pageDefine.setDataSourceName(tmPage.getDataSourceName());
    }


    /**
     * 树根据tmTreeConfig配置解析,页面有组装
     */
    @Override
    protected void analysisTreeConfig(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, TmTreeConfig tmTreeConfig) {
        // A fresh DTO is built on every call and replaces whatever tree config the page define
        // held before.
        TreeConfigDTO treeConfigDTO = new TreeConfigDTO();
        //调用treeConfig 是否存在在dataSources
        if (tmTreeConfig.getDataSources() != null) {
            // The tree's main data source name is written to the page define before the submit
            // actions below are built, because analysisTreeSubmitActions uses that name as the
            // default submit schema.
            DataSourceSetDTO dataSourceSet = generalDataSourceService.analysis(executeContext, tmTreeConfig.getDataSources());
            treeConfigDTO.setMainDataSourceSetDTO(dataSourceSet);
            pageDefine.setDataSourceName(dataSourceSet.getMainDatasource());
        }
        // 重建树型组件提交动作
        if (CollectionUtils.isNotEmpty(tmTreeConfig.getSubmitActions())) {
            analysisTreeSubmitActions(executeContext, tmTreeConfig.getSubmitActions(), pageDefine, treeConfigDTO);
        }
        // 右侧数据封装， 取设定的右侧dataset信息
        if (pageDefine.getDataSourceSet() != null) {
            // The right side reuses the set stored by analysisDataSource; when that set is null
            // the right-side set stays unset.
            treeConfigDTO.setRightDataSourceSetDTO(pageDefine.getDataSourceSet());
        }
        //  editable、 notRequest、maxLevel、 fieldConfig、 dragDisable 封装
        treeConfigDTO.setEditable(tmTreeConfig.getEditable());
        treeConfigDTO.setNotRequest(tmTreeConfig.getNotRequest());
        treeConfigDTO.setMaxLevel(tmTreeConfig.getMaxLevel());
        treeConfigDTO.setFieldConfig(tmTreeConfig.getFieldConfig());
        treeConfigDTO.setDragDisable(tmTreeConfig.getDragDisable());



        // With several tree components on one page each call overwrites this DTO, so
        // analysisTreeConfigInner reads it back right after each call.
        pageDefine.setTreeConfigDTO(treeConfigDTO);
    }

    /**
     * Depth-first walk: top-level items that are not layouts are skipped, nested layouts recurse
     * as one-element lists, and each tree component with a config is analysed and then rebuilt
     * from the resulting DTO.
     */
    @Override
    protected void analysisTreeConfigInner(ExecuteContext executeContext,
            DoubleDocumentPageDefine pageDefine, List<AbstractComponent> layoutList) {
        for (AbstractComponent layout : layoutList) {
            if (!(layout instanceof LayoutContainComponent)) {
                continue;
            }
            //根据页面配置,对树型组件进行封装
            LayoutContainComponent layoutContainComponent = (LayoutContainComponent) layout;
            List<GeneralContainComponent> subComponents = layoutContainComponent.getSubComponents();
            for (GeneralContainComponent generalContainComponent : subComponents) {
                List<AbstractComponent> group = generalContainComponent.getGroup();
                if (CollectionUtils.isEmpty(group)) {
                    continue;
                }
                for (AbstractComponent abstractComponent : group) {
                    if (abstractComponent instanceof LayoutContainComponent) {
                        //子布局迭代
                        analysisTreeConfigInner(executeContext, pageDefine,
                                Lists.newArrayList(abstractComponent));
                        // After recursing into a nested layout, the walk moves on to the next
                        // component in the group.
                        continue;
                    }
                    if (!(abstractComponent instanceof TreeDataComponent)) {
                        continue;
                    }
                    TreeDataComponent treeDataComponent = (TreeDataComponent) abstractComponent;
                    TmTreeConfig treeConfig = treeDataComponent.getTreeConfig();
                    // In designer mode the component's own editable value is copied into its tree
                    // config first, so the DTO built below carries that value.
                    if (BooleanUtils.isTrue(executeContext.getIsDesigner()) && treeConfig != null){
                        treeConfig.setEditable(treeDataComponent.getEditable());
                    }
                    // A tree component without a config is logged and left unrebuilt, and the walk
                    // continues.
                    if (treeConfig == null) {
                        log.error("Not treeConfig, activityId: {}", executeContext.getTmActivityId());

                        continue;
                    }
                    //树解析
                    analysisTreeConfig(executeContext, pageDefine, treeConfig);
                    //树型组件页面重建
                    TreeConfigDTO treeConfigDTO = pageDefine.getTreeConfigDTO();
                    TreeDataComponentImpl.rebuildTreeConfig(treeDataComponent, treeConfigDTO);
                }
            }
        }
    }

    /**
     * 基础资料树封装
     */
    private void analysisTreeSubmitActions(ExecuteContext executeContext, List<TmAction> actions, DoubleDocumentPageDefine pageDefine, TreeConfigDTO treeConfigDTO) {
        // Each action gets its own submit context and is routed by action type; a later action of
        // the same type overwrites an earlier one.
        for (TmAction tmSubmitAction : actions) {
            SubmitAction submitAction = submitActionCreateService.createSubmitAction(tmSubmitAction, executeContext.getTenantId(),
                    executeContext.getBusinessUnit(), executeContext);
            submitAction.setExecuteContext(SubmitExecuteContext.create(executeContext, null));
            // The default submit type is non-batch, with the schema taken from the page's data
            // source name, and is used only when the create service left none.
            if (submitAction.getSubmitType() == null) {
                SubmitType submitType = new SubmitType();
                submitType.setIsBatch(false);
                submitType.setSchema(pageDefine.getDataSourceName());
                submitAction.setSubmitType(submitType);
            }
            // 根据提交动作的类型，封装到treeConfig树形右侧的动作上去
            // 树型组件的动作分为了新增、删除、修改、移动。所以每次封装都不一样
            if ("basic-data-save".equals(submitAction.getActionType())) {
                treeConfigDTO.setSaveAction(submitAction);
            }
            if ("basic-data-update".equals(submitAction.getActionType())) {
                treeConfigDTO.setUpdateAction(submitAction);
            }
            if ("basic-data-delete".equals(submitAction.getActionType())) {
                treeConfigDTO.setDeleteAction(submitAction);
            }
            // The action type string is matched exactly as written here.
            if ("basic-data-mave".equals(submitAction.getActionType())) {
                treeConfigDTO.setMoveAction(submitAction);
            }
            // This runs after every action. With actions [update, "basic-data-mave"], the move
            // slot first takes the update action and is then overwritten by the move action. With
            // only an update action, move stays equal to update.
            if(treeConfigDTO.getMoveAction() == null) {
                treeConfigDTO.setMoveAction(treeConfigDTO.getUpdateAction());
            }
        }
    }
}
