/*
 * Turns a DSL page define into a DynamicForm. createPage fills rules, hides words, builds a
 * BuildContext, applies user-defined config, rebuilds the layout, loads page data, trims edit
 * rules, and attaches submit actions and variables before running the rule post-processor. Layout
 * rebuilding walks each top-level component in two steps. It first shares out the define's
 * operations by attach mode and target into plain operations, a button group, a UIBOT_BUTTON_GROUP
 * column and tool-bar items, then dispatches by type to form, tool-bar, grid or tab-group
 * handling. The page define is mutated throughout, most of all its operations list, from which
 * tool-bar operations are removed.
 */
package com.drarenor.athena.uibot.builder;

import cn.hutool.core.lang.Tuple;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.AttachDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.component.ButtonGroupComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.BaseDataManagerStatusComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.CustomizeContainerComponent;
import com.drarenor.athena.uibot.component.domain.ExplanationComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.component.domain.QueryButtonComponent;
import com.drarenor.athena.uibot.component.domain.TabComponent;
import com.drarenor.athena.uibot.component.domain.TabGroupComponent;
import com.drarenor.athena.uibot.component.domain.ToolBarComponent;
import com.drarenor.athena.uibot.component.domain.TreeDataComponent;
import com.drarenor.athena.uibot.constant.UiBotConstants;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.DslFormComponentService;
import com.drarenor.athena.uibot.service.dealWithService.DslGridComponentService;
import com.drarenor.athena.uibot.service.dealWithService.DslOperationsService;
import com.drarenor.athena.uibot.service.dealWithService.DslPageDataSetService;
import com.drarenor.athena.uibot.service.dealWithService.RuleService;
import com.drarenor.athena.uibot.service.dealWithService.UserDefinedService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.template.TemplateService;
import com.drarenor.athena.uibot.util.OperationsUtil;
import com.drarenor.athena.uibot.util.PatternUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Provides a base class for Dsl Page Builder.
 *
 * @param <T> Page define type.
 * @see PageBuilder
 */
public abstract class DslPageBuilderBase<T extends PageDefine> extends AbstractPageBuilder<T> {

    @Autowired
    protected ThemeMapService themeMapService;
    @Autowired
    protected DataQueryService dataQueryService;
    /**
     * Applies and references user-defined config: setUserDefinedConfig runs in createPage before
     * the layout is built, and referenceUserDefinedConfig runs inside rebuildLayout before any
     * component is rebuilt.
     */
    @Autowired
    protected UserDefinedService<T> userDefinedService;
    @Autowired
    protected DslFormComponentService dslFormComponentService;
    @Autowired
    protected DslGridComponentService dslGridComponentService;
    @Autowired
    private DslOperationsService dslOperationsService;
    @Autowired
    protected DslPageDataSetService dslPageDataSetService;
    @Autowired
    private List<TemplateService> templateList;
    /**
     * Templates indexed by supportKey, filled by afterPropertiesSet from templateList.
     */
    private final Map<String, TemplateService> templateContainer = new HashMap<>();
    @Autowired
    private List<PageBuilder> pageBuilders;
    @Autowired
    private ButtonGroupComponentImpl buttonGroupComponent;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private RuleService ruleService;

    /**
     * Page builders indexed by supportKey, filled by afterPropertiesSet from pageBuilders.
     */
    private final Map<String, PageBuilder> builderContainer = new HashMap<>();

    /**
     * Indexes the injected templates and page builders by supportKey. A null list is skipped, and
     * a second bean with an already seen key throws IllegalStateException naming that key, so each
     * key maps to exactly one bean.
     */
    public void afterPropertiesSet() throws Exception {
        if (templateList != null) {
            for (TemplateService template : templateList) {
                if (templateContainer.containsKey(template.supportKey())) {
                    throw new IllegalStateException("存在重复的模板，请重修改代码：" + template.supportKey());
                }
                templateContainer.put(template.supportKey(), template);
            }
        }
        if (pageBuilders != null) {
            for (PageBuilder pageBuilder : pageBuilders) {
                if (builderContainer.containsKey(pageBuilder.supportKey())) {
                    throw new IllegalStateException("存在重复的builder，请重修改代码：" + pageBuilder.supportKey());
                }
                builderContainer.put(pageBuilder.supportKey(), pageBuilder);
            }
        }
    }

    /**
     * Builds a page without a prior query result; the null QueryResultSet travels into the
     * BuildContext unchanged.
     */
    public DynamicForm createPage(ExecuteContext executeContext, T pageDefine) {
        return createPage(executeContext, null, pageDefine);
    }

    /**
     * Builds the page in a fixed order that later steps rely on. Rules are set before the preset
     * library may replace them and before wordHidden reads them. Page data is loaded after the
     * layout and before BuildActions, because requireRenderActions inspects pageData. The rule
     * post-processor runs last, on the finished context.
     */
    @Override
    public DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, T pageDefine) {
        // The designer flag is set before the null checks, so even the empty-form return leaves
        // the context marked.
        executeContext.setIsDesigner(true);
        // A missing define, data source set or data source list yields a bare DynamicForm without
        // style, page data or rules; the later steps would otherwise dereference these.
        if (pageDefine == null || pageDefine.getDataSourceSet() == null || pageDefine.getDataSourceSet().getDataSourceList() == null) {
            return new DynamicForm();
        }
        DynamicForm dynamicForm = new DynamicForm();
        // Style and page data start as empty maps so neither is null for the services that follow.
        dynamicForm.setStyle(new HashMap<>());
        dynamicForm.setPageData(new HashMap<>());
        dynamicForm.setRules(pageDefine.getRules());
        resetRuleFromPresetLibrary(executeContext, dynamicForm);
        wordHidden(executeContext, pageDefine, dynamicForm);
        // No ApiMetadata is available at this point, so the context is created with null for it.
        BuildContext buildContext = createBuildContext(pageDefine, queryResultSet, executeContext, null);
        buildContext.setDynamicForm(dynamicForm);

        userDefinedService.setUserDefinedConfig(pageDefine, executeContext);

        // Layout rebuilding mutates pageDefine (operations, main data source, settings), and
        // getPageDataSet then works on that same mutated define.
        this.BuildLayout(buildContext, queryResultSet, pageDefine, dynamicForm);
        dslPageDataSetService.getPageDataSet(pageDefine, buildContext, dynamicForm);

        // Works on the rule list held by dynamicForm, which may be the preset-library rules rather
        // than the define's own.
        removeEditRulesIfNecessary(executeContext, dynamicForm.getRules());

        // Must follow getPageDataSet, since deciding whether to render actions reads the page data
        // filled there.
        BuildActions(pageDefine, dynamicForm);
        dynamicForm.setExecuteContext(executeContext);
        BuilderUtils.BuildVariables(dynamicForm);
        dynamicForm.setExecuteContext(executeContext);
        ruleService.rulePostProcessor(RuleService.ProcessType.DSL_BUILDER, buildContext);
        return dynamicForm;
    }

    private void wordHidden(ExecuteContext executeContext, T pageDefine, DynamicForm dynamicForm) {
        // The rules used are the ones left by resetRuleFromPresetLibrary, not necessarily the
        // define's.
        List<Map<String, Object>> ruleList = dynamicForm.getRules();
        List<AbstractComponent> componentList = pageDefine.getLayout();

        // Hiding is skipped when either the rules or the define's layout is empty.
        if (CollectionUtils.isEmpty(ruleList) || CollectionUtils.isEmpty(componentList)) {
            return;
        }
        wordHidden(executeContext, componentList, ruleList);
    }

    /**
     * 分离方法，便于模板区分处理
     */
    protected void wordHidden(ExecuteContext executeContext, List<AbstractComponent> componentList, List<Map<String, Object>> ruleList) {
        showFieldService.wordHiddenForDsl(executeContext, componentList, ruleList);
    }

    /**
     * Replaces the form rules with the preset rules of the related activity, if any exist.
     */
    protected void resetRuleFromPresetLibrary(ExecuteContext executeContext, DynamicForm dynamicForm) {
        RelationTag relationTag = executeContext.getRelationTag();
        // Only a relation tag with a non-empty activity id triggers the lookup; otherwise the
        // define's rules stay.
        if (relationTag == null || StringUtils.isEmpty(relationTag.getActivityId())) {
            return;
        }
        List<Map<String, Object>> ruleList = themeMapService.getRules(relationTag.getActivityId(), executeContext.getLocale());
        // An empty or null preset list keeps the define's rules instead of clearing them.
        if (CollectionUtils.isNotEmpty(ruleList)) {
            dynamicForm.setRules(ruleList);
        }
    }

    /**
     * Rebuilds every layout component of the page define; returns null when the page has no layout.
     */
    private List<AbstractComponent> rebuildLayout(BuildContext buildContext, T pageDefine) {

        // Read before the layout check; createPage has already made sure the data source set is
        // non-null. The first action id is passed to every form and grid rebuild.
        String actionId = buildContext.getPageDefine().getDataSourceSet().getFirstActionId();

        List<AbstractComponent> components = new ArrayList<>();

        // A null return is stored as the form's layout by BuildLayout, so callers see null rather
        // than an empty list.
        if (CollectionUtils.isEmpty(pageDefine.getLayout())) {
            return null;
        }

        // resetLayoutOperation iterates and removes from this list for every layout, so it must be
        // a non-null mutable list.
        if (CollectionUtils.isEmpty(pageDefine.getOperations())) {
            pageDefine.setOperations(new ArrayList<>());
        }

        userDefinedService.referenceUserDefinedConfig(pageDefine);

        // Components come out in layout order, though some drop out: an empty form, a tab group
        // without tabs, a grid left without column defs, or a layout of no handled type.
        for (AbstractComponent layout : pageDefine.getLayout()) {
            this.rebuildPerLayout(buildContext, pageDefine, actionId, components, layout);
        }
        return components;
    }

    /**
     * Rebuilds one layout component according to its type and adds the result to {@code components}.
     */
    public void rebuildPerLayout(BuildContext buildContext, T pageDefine, String actionId, List<AbstractComponent> components, AbstractComponent layout) {
        // resetLayoutOperation adds 'all' mode operations straight into this list, so it must
        // exist first.
        if (layout.getOperations() == null) {
            layout.setOperations(new ArrayList<>());
        }
        // Kept components are tried first, then forms. resetLayoutOperation still runs for every
        // layout whatever matched, so its side effects also apply to kept components and forms:
        // operations are attached, tool-bar operations are removed from the define and conditions
        // are cleared.
        boolean rebuildResult = rebuildNotComponent(components, layout);
        if (!rebuildResult) {
            rebuildResult = rebuildFormComponent(buildContext, pageDefine, actionId, components, layout);
        }
        // The tuple holds the button group at index 0, the UIBOT_BUTTON_GROUP column def at 1 and
        // the tool-bar operations at 2. Tool-bar operations are removed from the define's list on
        // the first call, so only that call's tuple carries them. A later tool bar gets an empty
        // list and keeps its own items.
        Tuple tuple = resetLayoutOperation(buildContext, layout, pageDefine);
        if (!rebuildResult) {
            rebuildResult = rebuildToolBarComponent(pageDefine, components, layout, tuple);
        }
        // The status column is built per layout, with this layout's schema as path. Grid and tab
        // handling each check the type themselves, so a layout that is neither is not added to
        // components at all.
        if (!rebuildResult) {

            // build manage_status
            GridColumnDef managerStatusColumnDef = getManageStatus(pageDefine, layout);

            rebuildGridComponent(buildContext, pageDefine, actionId, components, layout, tuple, managerStatusColumnDef);
            rebuildTabComponent(buildContext, pageDefine, actionId, components, layout, tuple, managerStatusColumnDef);
        }
    }

    /**
     * Merges the tool bar operations into the tool bar items, sorts them and binds the data source set.
     */
    private boolean rebuildToolBarComponent(T pageDefine, List<AbstractComponent> components, AbstractComponent component, Tuple tuple) {
        if (component instanceof ToolBarComponent) {
            // Index 2 of the tuple is the list of tool-bar operations collected by
            // resetLayoutOperation.
            List<OperationDTO> toolBarOperations = tuple.get(2);
            // 按type索引工具栏操作，同type保留后者
            Map<String, OperationDTO> operationTypeMap = toolBarOperations.stream()
                    .collect(Collectors.toMap(OperationDTO::getType, Function.identity(), (v1, v2) -> v2));
            ToolBarComponent toolBarComponent = (ToolBarComponent) component;
            List<OperationDTO> items = toolBarComponent.getItems();
            List<OperationDTO> result = Lists.newArrayList();
            // 一、同type的item由工具栏操作替换，其余保留原item
            for (OperationDTO item : items) {
                String type = item.getType();
                // Example: items [A:save, B:print] with tool-bar operations [X:save, Y:export]
                // give [X, B] here; Y is appended below, and then all are sorted by sequence.
                if (operationTypeMap.containsKey(type)) {
                    result.add(operationTypeMap.get(type));
                    // Removing the matched type keeps it from being appended again below; a second
                    // item of the same type then keeps its own entry.
                    operationTypeMap.remove(type);
                } else {
                    result.add(item);
                }
            }
            // 二、将剩余的工具栏操作追加到后面
            result.addAll(operationTypeMap.values());
            // The appended map values come in hash order, so this sort by sequence decides the
            // final order.
            OperationsUtil.sortBySequence(result);
            toolBarComponent.setItems(result);
            // A non-blank target becomes the main data source. The first data query is then
            // renamed to whatever the main data source is, even when the target was blank.
            if (StringUtils.isNotBlank(toolBarComponent.getTarget())) {
                pageDefine.getDataSourceSet().setMainDatasource(toolBarComponent.getTarget());
            }
            if (pageDefine.getDataSourceSet().getFirstDataQuery() != null) {
                pageDefine.getDataSourceSet().getFirstDataQuery().setName(pageDefine.getDataSourceSet().getMainDatasource());
            }
            toolBarComponent.setDataSourceSet(pageDefine.getDataSourceSet());
            components.add(toolBarComponent);
            // Returning true stops grid and tab handling for this layout.
            return true;
        }
        return false;
    }

    /**
     * Not Grid,Form and Tab.<br/>
     * QueryButton no need rebuild，<br/>
     * And CustomizeContainer和CommonComponent不对头层组件进行处理
     */
    private boolean rebuildNotComponent(List<AbstractComponent> components, AbstractComponent layout) {
        // Kept components are added unchanged, with no rebuild service applied to them.
        if (isNotRebuildComponent(layout)) {
            components.add(layout);
            return true;
        }
        return false;
    }

    /**
     * QueryButton no need rebuild，<br/>
     * And CustomizeContainer不对头层组件进行处理
     */
    protected boolean isNotRebuildComponent(AbstractComponent layout) {
        // Protected so subclasses can change the set; whatever it accepts is added as is, before
        // any form, tool-bar, grid or tab handling.
        return layout instanceof CommonComponent || layout instanceof QueryButtonComponent
                || layout instanceof TreeDataComponent || layout instanceof CustomizeContainerComponent;
    }

    /**
     * Rebuilds the grid and form components inside each tab of a tab group, attaching the matching page operations.
     */
    private void rebuildTabComponent(BuildContext buildContext, T pageDefine, String actionId, List<AbstractComponent> components, AbstractComponent layout, Tuple btnTuple, GridColumnDef managerStatusColumnDef) {
        if (layout instanceof TabGroupComponent) {
            TabGroupComponent tabGroupComponent = (TabGroupComponent) layout;
            // A tab group without tabs returns before being added, so it disappears from the
            // rebuilt layout.
            if (CollectionUtils.isEmpty(tabGroupComponent.getTabs())) {
                return;
            }

            // The button group from the tuple is shared by all grids in this group. The UIBOT
            // column def starts from the tuple and may be replaced for each sub-component.
            AbstractComponent buttonGroup = btnTuple.get(0);
            GridColumnDef uibotButtonGroupColumnDef = btnTuple.get(1);

            for (AbstractComponent tab : tabGroupComponent.getTabs()) {
                if (tab instanceof TabComponent) {
                    TabComponent tabComponent = (TabComponent) tab;
                    // Tabs without a group are skipped but stay inside the tab group.
                    if (CollectionUtils.isEmpty(tabComponent.getGroup())) {
                        continue;
                    }
                    // A blank title falls back to the tab id.
                    if (StringUtils.isEmpty(tabComponent.getTitle())) {
                        tabComponent.setTitle(tabComponent.getId());
                    }
                    for (AbstractComponent tabSubComponent : tabComponent.getGroup()) {
                        // Atomic holders let the lambda below record a match, since locals
                        // captured by a lambda must be effectively final.
                        AtomicBoolean checkUibotButton = new AtomicBoolean(false);
                        AtomicReference<GridColumnDef> uibotButtonGroupColDef = new AtomicReference<>(new GridColumnDef());
                        // Scans the define's operations left after tool-bar ones were removed,
                        // trimming the schema the same way resetLayoutOperation does.
                        pageDefine.getOperations().forEach(opr -> {
                            AttachDTO attach = opr.getAttach();
                            if (attach == null) {
                                return;
                            }
                            String headName = tabSubComponent.getSchema();
                            // Example: target 'detail' with schema 'order.detail' is compared with
                            // 'detail'; target 'order.detail' is compared with the full schema.
                            if (attach != null && !attach.getTarget().contains(".") && !StringUtils.isEmpty(headName) && headName.contains(".")) {
                                headName = tabSubComponent.getSchema().split("\\.")[tabSubComponent.getSchema().split("\\.").length - 1];
                            }
                            // 'all' operations are appended to the sub-component every time this
                            // runs for it.
                            if ("all".equals(attach.getMode())) {
                                if (attach.getTarget().equals(headName)) {
                                    if (CollectionUtils.isEmpty(tabSubComponent.getOperations())) {
                                        tabSubComponent.setOperations(new ArrayList<>());
                                    }
                                    tabSubComponent.getOperations().add(opr);
                                }
                            } else if ("row".equals(attach.getMode()) && attach.getTarget().equals(headName)) {
                                // Unlike resetLayoutOperation, each match builds a new column def
                                // from that one operation, so the last matching operation wins
                                // instead of being accumulated.
                                if ("UIBOT_BUTTON_GROUP".equals(attach.getApplyToField())) {
                                    checkUibotButton.set(true);
                                    uibotButtonGroupColDef.set(getUibotButtonGroup(tabSubComponent, opr));
                                }
                            }
                        });
                        // uibotButtonGroupColumnDef lives outside the tab loop, so once replaced
                        // it carries over to later sub-components and tabs that have no match of
                        // their own.
                        if (checkUibotButton.get()) {
                            uibotButtonGroupColumnDef = uibotButtonGroupColDef.get();
                        }
                        // Grids in tabs get the same service call as top-level grids but are not
                        // added to components themselves; the tab group carries them even when no
                        // column defs result.
                        if (tabSubComponent instanceof GridComponent) {
                            GridComponent gridComponent = (GridComponent) tabSubComponent;
                            dslGridComponentService.getGridComponent(buildContext, pageDefine, actionId, gridComponent, buttonGroup, uibotButtonGroupColumnDef, managerStatusColumnDef);
                        } else if (tabSubComponent instanceof FormComponent) {
                            FormComponent formComponent = (FormComponent) tabSubComponent;
                            // An empty form inside a tab skips the form service but stays in the
                            // tab, with any 'all' operations already attached.
                            if (CollectionUtils.isEmpty(formComponent.getGroup())) {
                                continue;
                            }
                            dslFormComponentService.getFormComponent(buildContext, actionId, formComponent);
                            // Same operation wiring as rebuildFormComponent, for group entries
                            // whose type is in DslOperationsService.oprList.
                            formComponent.getGroup().stream()
                                    .filter(type -> DslOperationsService.oprList.contains(type.getType()))
                                    .forEach(g -> {
                                        List<String> relationSchemas = new ArrayList<>();
                                        g.setRelationSchemas(relationSchemas);
                                        List<Map<String, Object>> fields = new ArrayList<>();
                                        if (CollectionUtils.isEmpty(g.getOperations())) {
                                            g.setOperations(new ArrayList<>());
                                            g.getOperations().addAll(dslOperationsService.getOperations(pageDefine, formComponent.getSchema(), g.getSchema(),
                                                    relationSchemas, fields));
                                        } else {
                                            for (OperationDTO opr : g.getOperations()) {
                                                dslOperationsService.getRelationSchemas(opr, relationSchemas);
                                                dslOperationsService.getFields(opr, fields);
                                            }
                                        }
                                        if (CollectionUtils.isNotEmpty(fields)) {
                                            g.setFields(fields);
                                        }
                                    });
                        }
                    }
                }
            }
            // The tab group is added once, after all its tabs are processed.
            components.add(tabGroupComponent);
        }
    }

    /**
     * Rebuilds a top-level grid with the button group, UIBOT column def and status column. The
     * grid is added only if the service left it with column defs, so a grid without columns drops
     * out of the layout.
     */
    private void rebuildGridComponent(BuildContext buildContext, T pageDefine, String actionId, List<AbstractComponent> components, AbstractComponent layout, Tuple btnTuple, GridColumnDef managerStatusColumnDef) {
        if (layout instanceof GridComponent) {
            AbstractComponent buttonGroup = btnTuple.get(0);
            GridColumnDef uibotButtonGroupColumnDef = btnTuple.get(1);

            GridComponent gridComponent = (GridComponent) layout;
            dslGridComponentService.getGridComponent(buildContext, pageDefine, actionId, gridComponent, buttonGroup, uibotButtonGroupColumnDef, managerStatusColumnDef);
            if (CollectionUtils.isNotEmpty(gridComponent.getColumnDefs())) {
                components.add(gridComponent);
            }
            // Records the grid schema on the execute context when one exists; with several grids,
            // the last one processed wins.
            Optional.ofNullable(buildContext.getExecuteContext()).ifPresent(ec -> ec.setGridSchema(gridComponent.getSchema()));
            // Whenever the define contains a top-level grid, it is left with a non-null settings
            // object.
            if (pageDefine.getSettings() == null) {
                pageDefine.setSettings(new JSONObject());
            }
        }
    }

    /**
     * Returns true for every FormComponent, so no other handler sees it.
     */
    private boolean rebuildFormComponent(BuildContext buildContext, T pageDefine, String actionId,
                                         List<AbstractComponent> components, AbstractComponent layout) {
        if (layout instanceof FormComponent) {
            FormComponent formComponent = (FormComponent) layout;
            // An empty group counts as handled yet is not added, so the form disappears from the
            // layout.
            if (CollectionUtils.isEmpty(formComponent.getGroup())) {
                return true;
            }
            // The form is added after the service fills it and before its group entries get
            // operations; the same object is changed afterwards.
            dslFormComponentService.getFormComponent(buildContext, actionId, formComponent);
            components.add(formComponent);
            formComponent.getGroup().stream()
                    .filter(type -> DslOperationsService.oprList.contains(type.getType()))
                    .forEach(g -> {
                        // Each qualifying entry gets a fresh relation-schema list. With no
                        // operations of its own, getOperations supplies them and fills
                        // relationSchemas and fields through the lists passed in; otherwise both
                        // lists are derived from the entry's existing operations.
                        List<String> relationSchemas = new ArrayList<>();
                        g.setRelationSchemas(relationSchemas);
                        List<Map<String, Object>> fields = new ArrayList<>();
                        if (CollectionUtils.isEmpty(g.getOperations())) {
                            g.setOperations(new ArrayList<>());
                            g.getOperations().addAll(dslOperationsService.getOperations(pageDefine, formComponent.getSchema(), g.getSchema(), relationSchemas, fields));
                        } else {
                            for (OperationDTO opr : g.getOperations()) {
                                dslOperationsService.getRelationSchemas(opr, relationSchemas);
                                dslOperationsService.getFields(opr, fields);
                            }
                        }
                        // Fields are set only when something was collected, so an empty result
                        // leaves the entry's existing fields.
                        if (CollectionUtils.isNotEmpty(fields)) {
                            g.setFields(fields);
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * 处理不同按钮类型
     */
    private Tuple resetLayoutOperation(BuildContext buildContext, AbstractComponent layout, T pageDefine) {
        // Splits the define's operations for one layout. Tool-bar operations move out of the
        // define into index 2, 'all' operations targeting this layout join its operation list, and
        // 'row' operations feed the button group (index 0) or the UIBOT column def (index 1).
        // Operations without attach are left in place and ignored.
        AbstractComponent buttonGroup = null;
        GridColumnDef uibotButtonGroupColumnDef = null;
        List<OperationDTO> toolBarOperations = Lists.newArrayList();
        List<OperationDTO> operations = pageDefine.getOperations();
        // An explicit iterator lets tool-bar operations be removed from the define's list while it
        // is walked.
        Iterator<OperationDTO> operationDTOIterator = operations.iterator();
        while (operationDTOIterator.hasNext()) {
            OperationDTO opr = operationDTOIterator.next();
            AttachDTO attach = opr.getAttach();
            if (attach == null) {
                continue;
            }
            // BooleanUtils.isTrue treats a null flag as false.
            if (BooleanUtils.isTrue(opr.getIsToolBar())) {
                toolBarOperations.add(opr);
                // After removal, calls for later layouts see no tool-bar operations.
                operationDTOIterator.remove();
                continue;
            }
            String headName = layout.getSchema();
            // A dot-free target is compared with the last segment of a dotted schema; for example,
            // schema 'a.b.c' is compared as 'c'.
            if (!attach.getTarget().contains(".") && !StringUtils.isEmpty(headName) && headName.contains(".")) {
                headName = layout.getSchema().split("\\.")[layout.getSchema().split("\\.").length - 1];
            }
            // For row operations that open a window and have an openWindowConditional, the
            // condition is cleared on the operation itself before the target check, so it happens
            // whichever layout the operation targets.
            if ("row".equals(attach.getMode()) && UiBotConstants.OPEN_WINDOW_OPERATE_LIST.contains(opr.getOperate()) && StringUtils.isNotBlank(opr.getOpenWindowConditional())) {
                opr.setCondition(null);
            }
            // 'all' operations join every layout whose schema matches, so one operation can end up
            // on several layouts.
            if ("all".equals(attach.getMode())) {
                if (attach.getTarget().equals(headName)) {
                    layout.getOperations().add(opr);
                }
            } else if ("row".equals(attach.getMode()) && attach.getTarget().equals(headName)) {
                if ("BUTTON_GROUP".equals(attach.getApplyToField())) {
                    // The first BUTTON_GROUP operation creates the component; later ones are
                    // appended to its operations.
                    if (buttonGroup != null) {
                        buttonGroup.getOperations().add(opr);
                    } else {
                        buttonGroup = getButtonGroup(buildContext, layout, opr);
                    }
                } else if ("UIBOT_BUTTON_GROUP".equals(attach.getApplyToField())) {
                    // Same pattern for UIBOT_BUTTON_GROUP: the first operation creates the column
                    // def, later ones append.
                    if (uibotButtonGroupColumnDef != null) {
                        uibotButtonGroupColumnDef.getOperations().add(opr);
                    } else {
                        uibotButtonGroupColumnDef = getUibotButtonGroup(layout, opr);
                    }
                }
            }
        }
        return new Tuple(buttonGroup, uibotButtonGroupColumnDef, toolBarOperations);
    }

    /**
     * Builds a two-level column: an inner UIBOT_BUTTON_GROUP string column with an empty operation
     * list, wrapped in an outer column that is 70 wide, not editable and pinned right. The outer
     * column has the layout schema as path and holds the operation. Both headers use the localized
     * operation label set on the metadata field.
     */
    private GridColumnDef getUibotButtonGroup(AbstractComponent layout, OperationDTO opr) {
        // 创建列定义
        MetadataField field = new MetadataField();
        field.setOperations(new ArrayList<>());
        field.getOperations().add(opr);
        addButtonGroupField(field, "UIBOT_BUTTON_GROUP");

        GridColumnDef uibotButtonGroup = new GridColumnDef();
        uibotButtonGroup.setHeaderName(field.getDescription());
        uibotButtonGroup.setSchema("UIBOT_BUTTON_GROUP");
        uibotButtonGroup.setType("UIBOT_BUTTON_GROUP");
        uibotButtonGroup.setDataType("string");
        uibotButtonGroup.setOperations(new ArrayList<>());

        GridColumnDef uibotButtonGroupColumnDef = new GridColumnDef();
        uibotButtonGroupColumnDef.setHeaderName(uibotButtonGroup.getHeaderName());
        uibotButtonGroupColumnDef.setColumns(Collections.singletonList(uibotButtonGroup));
        uibotButtonGroupColumnDef.setWidth(70);
        uibotButtonGroupColumnDef.setPath(layout.getSchema());
        uibotButtonGroupColumnDef.setEditable(false);
        uibotButtonGroupColumnDef.setPinned("right");
        uibotButtonGroupColumnDef.setOperations(new ArrayList<>());
        uibotButtonGroupColumnDef.getOperations().add(opr);
        return uibotButtonGroupColumnDef;
    }

    /**
     * Builds the BUTTON_GROUP component through ButtonGroupComponentImpl from a metadata field
     * holding the first operation. It is then set to level 0, with the layout schema as path,
     * string data type and not editable.
     */
    private AbstractComponent getButtonGroup(BuildContext buildContext, AbstractComponent layout, OperationDTO opr) {
        // 创建按钮组组件
        MetadataField field = new MetadataField();
        field.setOperations(new ArrayList<>());
        field.getOperations().add(opr);
        addButtonGroupField(field, "BUTTON_GROUP");

        AbstractComponent buttonGroup = buttonGroupComponent.initComponent(field, null, buildContext);
        buttonGroup.setLevel(0);
        buttonGroup.setPath(layout.getSchema());
        buttonGroup.setDataType("string");
        buttonGroup.setEditable(false);
        return buttonGroup;
    }

    /**
     * 获取状态管理列数据
     */
    private GridColumnDef getManageStatus(T pageDefine, AbstractComponent layout) {
        // Returns a column only when extendedFields has needStatusColumn and its text parses as
        // true via Boolean.valueOf, meaning 'true' in any letter case. Any other text, such as
        // 'yes' or '1', gives null.
        GridColumnDef managerStatusColumnDef = null;
        if (MapUtils.isNotEmpty(pageDefine.getExtendedFields())) {
            Map<String, Object> extendedFields = pageDefine.getExtendedFields();
            if (extendedFields.containsKey("needStatusColumn")) {
                Object needStatusColumn = extendedFields.get("needStatusColumn");
                if (Boolean.valueOf(needStatusColumn.toString())) {
                    BaseDataManagerStatusComponent managerStatusComponent = new BaseDataManagerStatusComponent();
                    managerStatusComponent.setHeaderName((messageUtils.getMessage("uibot.template.basicData.column.headerName")));
                    managerStatusComponent.setSchema("manage_status");
                    managerStatusComponent.setType("BASE_DATA_MANAGER_STATUS");
                    managerStatusComponent.setRelationSchemas(Collections.singletonList("manage_status"));
                    // State and transfer configs are copied only when both keys are present;
                    // either one alone is ignored.
                    if (extendedFields.containsKey("stateConfig") && extendedFields.containsKey("stateTransferConfig")) {
                        managerStatusComponent.setStateConfig((List)
                                extendedFields.get("stateConfig"));

                        managerStatusComponent.setStateTransferConfig((List)
                                extendedFields.get("stateTransferConfig"));
                    }
                    managerStatusComponent.setDataType("string");
                    managerStatusComponent.setWidth(90);
                    managerStatusComponent.setId("manage_status");
                    managerStatusComponent.setPath(layout.getSchema());
                    managerStatusComponent.setRowGroupable(true);
                    // The status component is wrapped in a column that is 90 wide, not editable
                    // and pinned right, with the same header and path.
                    managerStatusColumnDef = new GridColumnDef();
                    managerStatusColumnDef.setHeaderName(managerStatusComponent.getHeaderName());
                    managerStatusColumnDef.setColumns(Collections.singletonList(managerStatusComponent));
                    managerStatusColumnDef.setWidth(90);
                    managerStatusColumnDef.setPath(layout.getSchema());
                    managerStatusColumnDef.setEditable(false);
                    managerStatusColumnDef.setPinned("right");
                }
            }
        }
        return managerStatusColumnDef;
    }

    /**
     * Marks the field as a uiBot string field named after the button type. Its description is the
     * localized operation label, which the callers use as the column header.
     */
    private void addButtonGroupField(MetadataField field, String btnName) {
        // 操作列处理
        field.setUiBot("Y");
        field.setName(btnName);
        field.setDataType("string");
        field.setDescription(messageUtils.getMessage("uibot.activity.metadataField.operation"));
    }

    /**
     * 创建构建上下文
     *
     * @param pageDefine    页面定义
     * @param queryResultSet 查询结果集
     * @param apiMetadata   接口元数据
     *
     * @return 构建上下文
     */
    protected BuildContext createBuildContext(T pageDefine, QueryResultSet queryResultSet, ExecuteContext executeContext,
                                              ApiMetadata apiMetadata) {
        // Every context built here has isOrder set to true.
        BuildContext buildContext = new BuildContext();
        buildContext.setPageDefine(pageDefine);
        buildContext.setQueryResultSet(queryResultSet);
        buildContext.setExecuteContext(executeContext);
        buildContext.setIsOrder(true);
        buildContext.setApiMetadata(apiMetadata);
        return buildContext;
    }

    /**
     * 构造Actions
     */
    protected void BuildActions(T pageDefine, DynamicForm dynamicForm) {
        // Submit actions are attached only when requireRenderActions allows it; otherwise the form
        // gets none.
        if (requireRenderActions(pageDefine, dynamicForm)) {
            String key = pageDefine.getDataSourceSet().getMainDatasource();
            for (SubmitAction action : pageDefine.getSubmitActions()) {
                // Each action with a submit type whose schema differs from the main data source is
                // rewritten to it; for example, main 'order' and schema 'item' gives 'order'. A
                // null main data source leaves every schema as is.
                if (action.getSubmitType() != null && key != null && !key.equals(action.getSubmitType().getSchema())) {
                    action.getSubmitType().setSchema(key);
                }
            }
            dynamicForm.setActions(pageDefine.getSubmitActions());
        }
    }

    /**
     * 判断当前DSL活动，是否需要提交按钮
     */
    protected boolean requireRenderActions(T pageDefine, DynamicForm dynamicForm) {
        return requireRenderActions(pageDefine, dynamicForm.getPageData());
    }

    /**
     * 判断当前DSL活动，是否需要提交按钮
     */
    protected boolean requireRenderActions(T pageDefine, Map<String, Object> pageData) {
        // Checks run in order. A base-data or statement pattern on the define's execute context
        // gives true, and a missing or empty data source list gives true. Empty page data gives
        // false. Otherwise the result is true as soon as one data source has a non-collection
        // value or a non-empty collection.
        DataSourceSetDTO dataSourceSetDTO = pageDefine.getDataSourceSet();
        ExecuteContext executeContext = pageDefine.getExecuteContext();
        //基础数据或statement模式，始终需要提交按钮
        if (null != executeContext && (PatternUtil.isBaseData(executeContext.getPattern()) || PatternUtil.isStatement(executeContext.getPattern()))) {
            return true;
        }
        if (null == dataSourceSetDTO || CollectionUtils.isEmpty(dataSourceSetDTO.getDataSourceList())) {
            return true;
        }
        if (MapUtils.isEmpty(pageData)) {
            return false;
        }
        // Example: pageData {'order': []} gives false, while {'order': {...}} or {'order': [row]}
        // gives true. A data source absent from pageData is skipped.
        for (DataSourceDTO dataSourceDTO : dataSourceSetDTO.getDataSourceList()) {
            Object dataObj = pageData.get(dataSourceDTO.getName());
            if (null == dataObj) {
                continue;
            }
            if (!(dataObj instanceof Collection)) {
                return true;
            }
            if (CollectionUtils.isNotEmpty((Collection) dataObj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建动态布局
     */
    protected void BuildLayout(BuildContext buildContext, QueryResultSet queryResultSet, T pageDefine, DynamicForm dynamicForm) {
        // rebuildLayout may return null, which is stored as is.
        dynamicForm.setLayout(rebuildLayout(buildContext, pageDefine));
    }

    /**
     * 创建页面数据
     */
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, T pageDefine) {
        // Returns null for a null define; otherwise delegates the metadata-aware query to
        // dataQueryService with the define's own execute context.
        if (pageDefine == null)
            return null;

        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(),
                pageDefine
        );

        return queryResultSet;
    }

    /**
     * Adds nothing for an empty explanation. Otherwise it inserts a read-only DESCRIPTION
     * component with a random UUID id at the top of the layout, creating the layout list if it is
     * null.
     */
    protected void BuildExplanationLayout(String explanation, DynamicForm dynamicForm) {
        if (StringUtils.isEmpty(explanation))
            return;

        ExplanationComponent explanationComponent = new ExplanationComponent();
        explanationComponent.setExplanation(explanation);
        explanationComponent.setId(UUID.randomUUID().toString());
        explanationComponent.setType("DESCRIPTION");
        explanationComponent.setDisabled(Boolean.FALSE);
        explanationComponent.setEditable(Boolean.FALSE);
        if (dynamicForm.getLayout() == null)
            dynamicForm.setLayout(new ArrayList<>());

        dynamicForm.getLayout().add(0, explanationComponent);
    }

    @Override
    public List<MetadataField> getShowFields(BuildContext buildContext, List<String> dataKeys, MetadataField rootField, T pageDefine) {
        return null;
    }

    @Override
    public ShowMetadata createShowMetadata(ExecuteContext executeContext, T pageDefine, String actionId, ApiMetadata apiMetadata, QueryResultSet queryResultSet) {
        return null;
    }
}
