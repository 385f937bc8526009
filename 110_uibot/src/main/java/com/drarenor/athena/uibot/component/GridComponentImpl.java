/*
 * Builds the description of a table (grid) component from one metadata field, whose grouped
 * sub-fields become column groups. initComponent first creates the grid shell, setting id, schema,
 * type, operations, checkbox, title and toolbar flags from the page definition and execute
 * context. createGridComponentInfo then adds column definitions, nested detail components, the
 * all-fields list, merged settings with candidate sort fields, sortable and filterable flags, and
 * query, filter and advanced-search data. createGroupColumns sends each field down one path: a
 * button-group column, a merge-display column built recursively, an embedded line table, a fixed
 * result column, or tag interpreters looked up as Spring beans by service name. The shared
 * BuildContext, its ExecuteContext, the page settings and the metadata fields themselves are all
 * changed along the way.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.AttachDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.ScriptFilterDTO;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.ArrayComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.component.domain.LineTableComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.interpreter.UserDefinedInterpreter;
import com.drarenor.athena.uibot.interpreter.WidthCalculator;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.AllFieldsService;
import com.drarenor.athena.uibot.service.dealWithService.FilterInfoSetService;
import com.drarenor.athena.uibot.service.dealWithService.GridSettingService;
import com.drarenor.athena.uibot.service.dealWithService.QueryInfoSetService;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.ContainExplicitMergeInterpreter;
import com.drarenor.athena.uibot.tag.interpreter.TagInterpreter;
import com.drarenor.athena.uibot.tag.service.TagMergeService;
import com.drarenor.athena.uibot.util.GridComponentUtil;
import com.drarenor.athena.uibot.util.OperationsUtil;
import com.drarenor.athena.uibot.util.PatternUtil;
import com.drarenor.athena.uibot.util.TagUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean named "gridComponent". It has no mutable fields of its own besides the injected
 * services, so all per-build state travels in the BuildContext and the method arguments.
 */
@Service("gridComponent")
public class GridComponentImpl extends AbstractTopComponentService implements ComponentService {


    /**
     * Default type whenever a page definition exists. It is also stored as the parent component
     * type on the BuildContext while the columns are interpreted.
     */
    private static final String COMPONENT_TYPE = "TABLE";
    /**
     * Set when the execute context flags an opened window. It is assigned after the other two, so
     * it wins over both.
     */
    private static final String NEW_COMPONENT_TYPE = "GRID_TABLE";
    /**
     * Used for the "performer" and "charge" relation tags, and as the fallback when no page
     * definition assigned a type.
     */
    private static final String ATHENA_TABLE_COMPONENT_TYPE = "ATHENA_TABLE";

    /**
     * Supplies the tag definitions whose interpreters turn one metadata field into one or more
     * column components.
     */
    @Autowired
    private TagMergeService tagMergeService;
    /**
     * Produces the all-fields list attached to the grid on both page branches of
     * createGridComponentInfo.
     */
    @Autowired
    public AllFieldsService allFieldsService;

    /**
     * Adds user-defined column data to each column group, but only when the page carries
     * user-defined center metadata.
     */
    @Autowired
    private UserDefinedInterpreter userDefinedInterpreter;
    /**
     * Resolves the table setting from the page settings; that setting is later merged and possibly
     * replaced in appendUserOrderConditions.
     */
    @Autowired
    private GridSettingService gridSettingService;

    @Autowired
    private QueryInfoSetService queryInfoSetService;

    @Autowired
    private FilterInfoSetService filterInfoSetService;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> rootFields) {
        // The JSON round trip deserializes fresh MetadataField objects, so the sub-fields edited
        // during the build are separate from the entries already in rootFields.
        String json = JsonUtils.objectToString(rootFields);
        List<MetadataField> subFields = JsonUtils.jsonToObject(json, new TypeReference<List<MetadataField>>() {
        });
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("detail");
        metadataField.setDescription("表格组件");
        metadataField.setDataType("object");
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        metadataField.setSubFields(subFields);
        // The caller's list grows by one: the synthetic array field is appended, and its
        // sub-fields are copies of the list's earlier entries.
        rootFields.add(metadataField);
        // Each sub-field becomes a one-field group titled by its description, so three root fields
        // give three column groups of one column each.
        List<GroupMetadataField> groupMetadataFields = subFields.stream().map(subField->{
                GroupMetadataField groupMetadataField = new GroupMetadataField();
                groupMetadataField.setMetadataFields(new ArrayList<>());
                groupMetadataField.getMetadataFields().add(subField);
                groupMetadataField.setTitle(subField.getDescription());
                return groupMetadataField;
            })
            .collect(Collectors.toList());
        metadataField.setGroupMetadataFields(groupMetadataFields);
        // The demo grid is built with no tag definition and no API metadata.
        return createComponent(metadataField,null,null,buildContext);
    }

    /**
     * 根据标签定义，创建一个组件对象，并返回
     * @param metadataField
     * @param tagDefinition
     * @return
     */
    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
        // The shell is built first because createGridComponentInfo reads its schema, setting and
        // type.
        GridComponent gridComponent = getGridComponent(metadataField, buildContext);
        createGridComponentInfo(gridComponent, metadataField, buildContext, buildContext.getApiMetadata());
        return gridComponent;
    }

    /**
     * Defaults are read-only, user-defined columns disabled and no auto-added row. Page-definition
     * steps below may change them, and they run in order so later checks override earlier ones.
     */
    private GridComponent getGridComponent(MetadataField metadataField, BuildContext buildContext) {
        GridComponent gridComponent = new GridComponent();
        // The field name serves as both id and schema. The schema is the key used later for page
        // settings, query-result rows, pinned options and description rules.
        gridComponent.setId(metadataField.getName());
        gridComponent.setSchema(metadataField.getName());
        gridComponent.setEditable(false);
        gridComponent.setDisabledUserDefined(true);
        gridComponent.setSuppressAutoAddRow(true);
        // Operations are split into plain operations and script filters before any page-specific
        // handling.
        handleOperation(metadataField, gridComponent);
        PageDefine pageDefine = buildContext.getPageDefine();
        if (pageDefine != null) {
            // The grid becomes editable only when the page has at least one submit action.
            if (CollectionUtils.isNotEmpty(pageDefine.getSubmitActions())){
                gridComponent.setEditable(true);
            }
            // Type precedence is TABLE first, then ATHENA_TABLE for a performer or charge relation
            // tag, then GRID_TABLE when openWindow is true; the last assignment wins. For example,
            // a performer tag with openWindow true ends as GRID_TABLE.
            gridComponent.setType(COMPONENT_TYPE);
            if (pageDefine instanceof TaskPageDefine){
                gridComponent.setRowSizeType(((TaskPageDefine) pageDefine).getRowSizeType());
            }
            if ( Objects.nonNull(buildContext.getExecuteContext()) && Objects.nonNull(buildContext.getExecuteContext().getRelationTag()) && (Objects.equals(buildContext.getExecuteContext().getRelationTag().getIdentity(),"performer")
                    || Objects.equals(buildContext.getExecuteContext().getRelationTag().getIdentity(),"charge"))) {

                gridComponent.setType(ATHENA_TABLE_COMPONENT_TYPE);
            }
            // A null openWindow flag is treated as false.
            if (buildContext.getExecuteContext().getOpenWindow() != null && buildContext.getExecuteContext().getOpenWindow() ){
                gridComponent.setType(NEW_COMPONENT_TYPE);
            }
            GridComponentUtil.checkboxHandle(buildContext, gridComponent);
            ExecuteContext executeContext = buildContext.getExecuteContext();
            // Records this grid's schema on the shared execute context, so later steps in the same
            // build can read which grid is current.
            executeContext.setGridSchema(metadataField.getName());
            // This task type turns off both checkbox flags. It runs after checkboxHandle, so it
            // overrides whatever that call set.
            if (executeContext.getTaskType() != null && executeContext.getTaskType().intValue() == 89 ){
                gridComponent.setCheckbox(false);
                gridComponent.setCheckboxMerge(false);
            }
            gridComponent.setSetting(getGridComponentSetting(pageDefine.getSettings()));
            gridComponent.setSaveColumnsWidth(true);
            JSONObject settings = pageDefine.getSettings();
            // The substring test only gates parsing. The title is taken only when the settings key
            // equals this schema and the parsed object has a non-null tableTitle.
            if (null != settings && CollectionUtils.isNotEmpty(settings.keySet())){
                for (Object key : settings.keySet()) {
                    if (key.equals(gridComponent.getSchema()) && settings.get(key).toString().contains("tableTitle")){
                        JSONObject title = JSONObject.fromObject(settings.get(key));
                        if (title != null && title.get("tableTitle") != null){
                            gridComponent.setTableTitle(title.get("tableTitle").toString());
                        }
                    }

                }
            }
            // These two utilities run after the defaults above, so any flags they set take
            // precedence.
            GridComponentUtil.hideDefaultToolbarSet(buildContext, gridComponent);
            GridComponentUtil.suppressAutoAddRowSet(buildContext, gridComponent);
            gridComponent.setPrimaryField(pageDefine.getPrimaryField());
        }
        // With no page definition the type is still null here, so the grid falls back to
        // ATHENA_TABLE.
        if(gridComponent.getType()==null){
                gridComponent.setType(ATHENA_TABLE_COMPONENT_TYPE);
        }
        gridComponent.setDataType("array");
        return gridComponent;
    }

    /**
     * Fills the shell in a fixed order: status and grid setting, columns, details, all fields with
     * merged settings, sort and filter flags, then query, filter and advanced-search data.
     * overwriteColumnDefs runs after appendUserOrderConditions, so it sees the settings after they
     * were merged.
     */
    private void createGridComponentInfo(GridComponent gridComponent,MetadataField metadataField, BuildContext buildContext, ApiMetadata apiMetadata){

        List<GroupMetadataField> tagGroupList = metadataField.getGroupMetadataFields();
        PageDefine pageDefine = buildContext.getPageDefine();
        if (pageDefine != null) {
            gridComponent.setStatusFlag(pageDefine.getStatusFlag());
            GridComponentUtil.handleGridSetting(gridComponent, metadataField, pageDefine);
        }

        // Columns are built from the field's groups; the width calculation and the interpreters
        // run inside this call.
        gridComponent.setColumnDefs(handleTagGroupList(gridComponent, tagGroupList, buildContext));
        // The base-data pattern never gets details. Otherwise nested components are collected when
        // there is no page definition or when the page has a split-row or auto-split-row
        // operation; in all other cases details stay null.
        if(PatternUtil.isBaseData(buildContext.getExecuteContext().getPattern())){
            gridComponent.setDetails(null);
        }else if (pageDefine == null ||
            OperationsUtil.isExists(pageDefine.getOperations(), Arrays.asList("split-row", "auto-split-row"))) {
            gridComponent.setDetails(handleDetailList(tagGroupList));
        } else {
            gridComponent.setDetails(null);
        }
        // Data keys come from the first data query of the page's data source set; any missing link
        // in that chain leaves them null.
        List<String> dataKeys = null;
        if (pageDefine != null && pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery()!=null) {
            dataKeys = pageDefine.getDataSourceSet().getFirstDataQuery().getDataKeys();
        }
        // On the project-detail page, the setting passed to showAllFields is a fixed merge of the
        // performer-name and backlog columns when either field is present, and null otherwise.
        // Other pages pass the grid's own resolved setting.
        if (buildContext.getExecuteContext() != null && "project-detail".equals(buildContext.getExecuteContext().getPageCode())){
            JSONObject setting = null;
            if (CollectionUtils.isNotEmpty(metadataField.getSubFields())){
                List<String> projectUibot = new ArrayList<>();
                projectUibot.add("activity__performerName");
                projectUibot.add("activity__backLog__data");
                List<MetadataField> list = metadataField.getSubFields().stream().filter(meta -> projectUibot.contains(meta.getName())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(list)){
                    String proObjectSetting = "{\"merge\": {\"options\": [{\"schema\": \"activity__performerName\"},{\"schema\": \"activity__backLog__data\"}]}}";
                    setting = JSONObject.fromObject(proObjectSetting);
                }
            }

            // An empty or null result leaves the grid's all-fields list unset rather than setting
            // it to empty.
            List<AllFields> allFields = allFieldsService.showAllFields(buildContext, metadataField,apiMetadata,setting,tagGroupList,dataKeys);
            if (CollectionUtils.isNotEmpty(allFields)){
                gridComponent.setAllFields(allFields);
            }
            appendUserOrderConditions(gridComponent, pageDefine, tagGroupList);
        }else {
            // Row-span tree mode is applied only on the non-project-detail branch.
            if (isRowSpanTree(buildContext.getExecuteContext())) {
                gridComponent.setRowSpanTree(true);
            }
            List<AllFields> allFields = allFieldsService.showAllFields(buildContext, metadataField,apiMetadata,gridComponent.getSetting(),tagGroupList,dataKeys);

            if (CollectionUtils.isNotEmpty(allFields)){
                gridComponent.setAllFields(allFields);
            }
            appendUserOrderConditions(gridComponent, pageDefine, tagGroupList);
        }

        // Sort and filter flags and the paging toggles are copied only when a page definition
        // exists; the values are copied as they are, nulls included.
        if(null != pageDefine) {
            overwriteColumnDefs(buildContext, gridComponent, tagGroupList);

            gridComponent.setEnableSelectAll(pageDefine.getEnableSelectAll());
            gridComponent.setEnableVirtualScrolling(pageDefine.getEnableVirtualScrolling());
            gridComponent.setEnableBackEndPaging(pageDefine.getEnableBackEndPaging());
        }

        //指定查询字段
        queryInfoSetService.setQueryInfoData(buildContext, gridComponent);
        //筛选字段设置
        filterInfoSetService.setFilterInfo(buildContext, gridComponent);
        GridComponentUtil.advancedSearchHandle(buildContext, gridComponent, metadataField);
        GridComponentUtil.hideCompositeSortIfNecessary(gridComponent);
    }

    /**
     * Decides which column groups can be sorted or filtered, applying only when head search was
     * not already handled and back-end paging is fully on.
     */
    private void overwriteColumnDefs(final BuildContext buildContext, final GridComponent gridComponent,
            final List<GroupMetadataField> tagGroupList) {
        // When head search handles the columns, this method leaves every sortable and filterable
        // flag as it is.
        boolean headSearchSetResult = GridComponentUtil.headSearchHandle(buildContext, gridComponent);
        if (headSearchSetResult) {
            return;
        }
        PageDefine pageDefine = buildContext.getPageDefine();
        // Both enablePaging and enableBackEndPaging must be Boolean.TRUE; a null value counts as
        // off.
        if (Objects.isNull(pageDefine) || !Boolean.TRUE.equals(pageDefine.getEnablePaging())
                || !Boolean.TRUE.equals(pageDefine.getEnableBackEndPaging())) {
            return;
        }

        // Sortable columns come from the grid's configured order fields, and filterable columns
        // from the page's filter info when it exists.
        List<String> supportOrderCols = gridComponent.getOrderFields();
        List<String> supportFilterCols = Objects.nonNull(pageDefine.getFilterInfo()) ?
                pageDefine.getFilterInfo().getFilterFields() : null;
        if (CollectionUtils.isNotEmpty(supportOrderCols)){
            // A group is sortable when any of its columns has a schema in the order list. For
            // example, columns a and b with order fields [b] make the group sortable.
            // AtomicBoolean is used because the lambda cannot assign a local variable.
            gridComponent.getColumnDefs().stream().forEach(colDef -> {
                AtomicBoolean sortable = new AtomicBoolean(false);
                colDef.getColumns().stream()
                        .forEach(col -> sortable.set(sortable.get() || supportOrderCols.contains(col.getSchema())));
                colDef.setSortable(sortable.get());
            });
            // The matching metadata fields are also flagged canSort. These field objects are
            // shared, so the flag stays on them after this build step.
            if (CollectionUtils.isNotEmpty(tagGroupList)) {
                tagGroupList.stream().forEach(tagG -> {
                    if (Objects.nonNull(tagG) && CollectionUtils.isNotEmpty(tagG.getMetadataFields())) {
                        tagG.getMetadataFields().stream().forEach(met -> {
                            if (supportOrderCols.contains(met.getName())) {
                                met.setCanSort(true);
                            }
                        });
                    }
                });
            }
        }

        // A group is filterable when any of its column schemas appears in the filter fields; the
        // same any-match rule applies as for sorting.
        if (CollectionUtils.isNotEmpty(supportFilterCols)) {
            gridComponent.getColumnDefs().stream().forEach(colDef -> {
                AtomicBoolean filtable = new AtomicBoolean(false);
                colDef.getColumns().stream()
                        .forEach(col -> filtable.set(filtable.get() || supportFilterCols.contains(col.getSchema())));
                colDef.setFilterable(filtable.get());
            });
        }

        //第一列为按钮组件则不允许进行排序与筛选
        gridComponent.getColumnDefs().stream().forEach(colDef -> {
            // get(0) always has an element, because handleTagGroupList keeps only groups with at
            // least one column. The button-group check runs last so that it overrides both flags
            // set above.
            boolean isBtGroup = "UIBOT_BUTTON_GROUP"
                    .equals(colDef.getColumns().get(0).getType());
            if (isBtGroup) {
                colDef.setFilterable(false);
                colDef.setSortable(false);
            }
        });
    }

    /**
     * A null context or a null flag both yield false.
     */
    private boolean isRowSpanTree(ExecuteContext executeContext) {
        return null != executeContext && BooleanUtils.isTrue(executeContext.getIsRowSpanTree());
    }

    /**
     * Turns each metadata group into one GridColumnDef whose header is the group title, whose
     * columns come from createGroupColumns, and whose width, path, level, description, operations,
     * pinning and user-defined data are then filled in.
     */
    private List<GridColumnDef> handleTagGroupList(GridComponent gridComponent, List<GroupMetadataField> groupMetadataFields, BuildContext buildContext) {

        String tableSchema = gridComponent.getSchema();

        // The width calculation is fed the query-result rows stored under this grid's schema, and
        // it runs before any column is created from these groups.
        if(buildContext.getQueryResultSet() != null){
            //自动分配宽度
            WidthCalculator.calColumnWidth(groupMetadataFields, buildContext.getQueryResultSet().get(tableSchema));
        }

        List<GridColumnDef> gridColumnDefs = new ArrayList<>();
        // The parent type is set on the shared context before the interpreters run, and it stays
        // set after this method returns.
        buildContext.setParentComponentType(COMPONENT_TYPE);
        for (GroupMetadataField groupMetadataField : groupMetadataFields) {
            GridColumnDef gridColumnDefGroup = new GridColumnDef();
            gridColumnDefGroup.setHeaderName(groupMetadataField.getTitle());
            List<MetadataField> metadataFields = groupMetadataField.getMetadataFields();

            // Only a group with fields gets column and header lists; a group without fields ends
            // up with no columns.
            if (CollectionUtils.isNotEmpty(metadataFields)) {
                if (metadataFields.size() > 0) {
                    List<AbstractComponent> girdColumnDefsList = new ArrayList<>();
                    gridColumnDefGroup.setColumns(girdColumnDefsList);
                    List<AbstractComponent> girdColumnHeadsList = Lists.newArrayList();
                    gridColumnDefGroup.setHeaders(girdColumnHeadsList);
                    createGroupColumns(gridColumnDefGroup, buildContext, groupMetadataField, metadataFields);
                    setColumnMaxWidth(groupMetadataField, gridColumnDefGroup, girdColumnDefsList);
                }
            }
            // A group with no columns is left out of the result, though the width, pinning and
            // user-defined steps below still run on it.
            if(CollectionUtils.isNotEmpty(gridColumnDefGroup.getColumns())){
                gridColumnDefs.add(gridColumnDefGroup);
                // When no path was set, the group takes path and level from its first column. If
                // that column is itself a nested column def, they come from the nested def's first
                // column, or from the nested def itself when it has no columns.
                if (gridColumnDefGroup.getPath() == null){
                    if (gridColumnDefGroup.getColumns().get(0) instanceof GridColumnDef){
                        GridColumnDef gridColumnDef = (GridColumnDef)gridColumnDefGroup.getColumns().get(0);
                        if (CollectionUtils.isNotEmpty(gridColumnDef.getColumns())){
                            gridColumnDefGroup.setPath(gridColumnDef.getColumns().get(0).getPath());
                            gridColumnDefGroup.setLevel(gridColumnDef.getColumns().get(0).getLevel());
                        }else {
                            gridColumnDefGroup.setPath(gridColumnDef.getPath());
                            gridColumnDefGroup.setLevel(gridColumnDef.getLevel());

                        }

                    }else if (gridColumnDefGroup.getColumns().get(0) != null){
                        gridColumnDefGroup.setPath(gridColumnDefGroup.getColumns().get(0).getPath());
                        gridColumnDefGroup.setLevel(gridColumnDefGroup.getColumns().get(0).getLevel());
                    }
                }


                // Description rules come from the dynamic form. Matching rules are consumed as
                // they are applied, so a rule serves only the first group it matches.
                if (buildContext.getDynamicForm() != null && buildContext.getDynamicForm().getRules() != null){
                    gridColumnDefGroup.setDescription(appendGirdDescription(tableSchema,gridColumnDefGroup.getColumns(),buildContext.getDynamicForm().getRules()));
                }

                // The operations set by the button-group path in createGroupColumns are replaced
                // here with the result of appendGirdColumnDefGroupOperations.
                gridColumnDefGroup.setOperations(appendGirdColumnDefGroupOperations(metadataFields));
            }

            // The group's display width is used only when nothing else set a positive width and
            // that display width is above zero.
            if((gridColumnDefGroup.getWidth() == null || gridColumnDefGroup.getWidth() == 0) && groupMetadataField.getDisplayWidth() > 0){
                gridColumnDefGroup.setWidth(groupMetadataField.getDisplayWidth());
            }

            // Pinning is looked up only when the grid has a setting, and it is matched against the
            // group's first field.
            if(gridComponent.getSetting() != null){
                appendSettingPinned(gridComponent, gridColumnDefGroup, metadataFields.get(0));
            }

            gridColumnDefGroup.setIsUserDefined(false);

            PageDefine pageDefine = buildContext.getPageDefine();
            // User-defined data is appended only when an execute context exists, the page has
            // user-defined center metadata, and the group has fields; it is keyed by the group's
            // first field.
            if(buildContext.getExecuteContext() != null && pageDefine != null
                && CollectionUtils.isNotEmpty(pageDefine.getUserDefinedCenterMetadataResultList()) && CollectionUtils.isNotEmpty(metadataFields) && metadataFields.size() > 0 ){
                userDefinedInterpreter.appendUserDefined(buildContext, metadataFields.get(0), gridColumnDefGroup);
            }
        }
        return gridColumnDefs;
    }

    /**
     * Widens a group to fit its columns. Horizontal groups use the sum of the column widths, other
     * groups use the widest column, and a null width counts as 0.
     */
    private void setColumnMaxWidth(GroupMetadataField groupMetadataField, GridColumnDef gridColumnDefGroup,
            List<AbstractComponent> girdColumnDefsList) {
        if (girdColumnDefsList.size() > 0) {
            if ("horizontal".equals(gridColumnDefGroup.getDirection())){
                // For example, widths 80, null and 120 sum to 200 in a horizontal group. The group
                // width is raised to 200 only when its display width is below 200.
                Optional<Integer> maxWidth = girdColumnDefsList.stream().map(girdColumnDef -> {
                    if (girdColumnDef != null && girdColumnDef.getWidth() != null) {
                        return girdColumnDef.getWidth();
                    }
                    return 0;
                }).reduce((o1, o2) -> o1 + o2);

                if (maxWidth.isPresent() && groupMetadataField.getDisplayWidth() < maxWidth.get()) {
                    gridColumnDefGroup.setWidth(maxWidth.get());
                }
            }else {
                // With the same widths 80, null and 120, a vertical group takes the maximum, 120,
                // again only when the display width is smaller.
                Optional<Integer> maxWidth = girdColumnDefsList.stream().map(girdColumnDef -> {
                    if (girdColumnDef != null && girdColumnDef.getWidth() != null) {
                        return girdColumnDef.getWidth();
                    }
                    return 0;
                }).max((o1, o2) -> o1 - o2);

                if (maxWidth.isPresent() && groupMetadataField.getDisplayWidth() < maxWidth.get()) {
                    gridColumnDefGroup.setWidth(maxWidth.get());
                }
            }
        }
    }


    /**
     * 合并页面设置到表格设置，并生成备选排序栏位
     * @param gridComponent GridComponent
     * @param pageDefine PageDefine
     */
    private void appendUserOrderConditions(GridComponent gridComponent,
                                           PageDefine pageDefine,
                                           List<GroupMetadataField> tagGroupList) {
        // Without a page definition, both the settings and the candidate sort fields stay as they
        // are.
        if (pageDefine == null) {
            return;
        }

        // Both settings are made non-null first. This writes an empty JSONObject into the page
        // definition when it has none.
        if (gridComponent.getSetting() == null) {
            gridComponent.setSetting(new JSONObject());
        }
        if (pageDefine.getSettings() == null) {
            pageDefine.setSettings(new JSONObject());
        }

        // settingNew collects a flattened copy of the setting. It replaces the grid setting only
        // if something was collected.
        JSONObject settingNew = new JSONObject();
        for(Object key: pageDefine.getSettings().keySet()) {
            // When the grid setting already holds this schema's entry, the grid's value is kept
            // and the page value is ignored.
            if (key.equals(gridComponent.getSchema()) && gridComponent.getSetting().containsKey(key)) {
               continue;
            }

            // Only the "project-settings" key itself enters this branch and reads that object.
            if("project-settings".equals(key.toString())){
                JSONObject jsonObject = pageDefine.getSettings().getJSONObject("project-settings");
                // The project-settings object applies only when its schema equals this grid's
                // schema. Each of its keys not already in the grid setting goes into both the grid
                // setting and settingNew, and a tableTitle key also sets the grid title.
                if(jsonObject.containsKey("schema") && gridComponent.getSchema().equals(jsonObject.get("schema"))){
                    for(Object settingKey: jsonObject.keySet()){
                        if (gridComponent.getSetting().containsKey(settingKey)) {
                            continue;
                        }
                        if("tableTitle".equals(settingKey)){
                            String title = jsonObject.get(settingKey).toString();
                            gridComponent.setTableTitle(title);
                        }
                        gridComponent.getSetting().put(settingKey, jsonObject.get(settingKey));
                        settingNew.put(settingKey, jsonObject.get(settingKey));
                    }
                }
            }else{
                // Any other page settings key is copied only when it equals this grid's schema;
                // all remaining keys are ignored.
                if (key.equals(gridComponent.getSchema())) {
                    gridComponent.getSetting().put(key, pageDefine.getSettings().get(key));
                }
            }
        }

        // The user order settings are appended after the page settings have been merged in and
        // before the setting is flattened below.
        GridComponentUtil.appendUserSettingOrder(pageDefine, gridComponent);

        // Flattening works on the entry under this schema. For an object entry, merge, order and
        // groupSummary are lifted to the top level; for an array entry, it is kept under the
        // schema key. For example, {"orders":{"merge":M,"order":O,"pinned":P}} with schema
        // "orders" becomes {"merge":M,"order":O}, and pinned is dropped.
        for(Object key: gridComponent.getSetting().keySet()){
            if (key.equals(gridComponent.getSchema()) && gridComponent.getSetting().containsKey(key)) {
                if(gridComponent.getSetting().get(key) instanceof JSONObject){
                    JSONObject gridSetting = JSONObject.fromObject(gridComponent.getSetting().get(key));
                    if(gridSetting.containsKey("merge"))
                        settingNew.put("merge", gridSetting.get("merge"));
                    if(gridSetting.containsKey("order"))
                        settingNew.put("order", gridSetting.get("order"));
                    if(gridSetting.containsKey("groupSummary")) {
                        settingNew.put("groupSummary", gridSetting.get("groupSummary"));
                    }
                }else if(gridComponent.getSetting().get(key) instanceof JSONArray){
                    JSONArray gridSetting = JSONArray.fromObject(gridComponent.getSetting().get(key));
                    settingNew.put(key, gridSetting);
                }
            }
        }
        // When nothing was collected, the grid keeps the merged but unflattened setting.
        if(settingNew.size() > 0)
            gridComponent.setSetting(settingNew);

        if (CollectionUtils.isNotEmpty(tagGroupList)) {
            //配置可排序订单schema
            if (BooleanUtils.isTrue(pageDefine.getUseHasNext())) {
                List<String> orderFieldsFromConfig = gridComponent.getOrderFields();
                List<GroupMetadataField> sortList = getSortFields(tagGroupList);
                List<JSONObject> sortField = sortList.stream()
                    .map(GroupMetadataField::getMetadataFields)
                    .flatMap(Collection::stream)
                    .filter(item -> {
                        if (CollectionUtils.isNotEmpty(orderFieldsFromConfig)) {
                            return orderFieldsFromConfig.contains(item.getName());
                        }
                        return BooleanUtils.isTrue(item.getCanSort());
                    })
                    .map(item -> {
                        JSONObject sortItem = new JSONObject();
                        sortItem.put("name", item.getName());
                        sortItem.put("description", item.getDescription());
                        return sortItem;
                    })
                    .collect(Collectors.toList());
                // An empty candidate list leaves any existing orderFields entry in the setting
                // untouched.
                if (!sortField.isEmpty()) {
                    gridComponent.getSetting().put("orderFields", sortField);
                }
            } else {
                // Without useHasNext, every candidate field whose subFields is null is offered, so
                // a field with an empty sub-field list still qualifies.
                List<GroupMetadataField> sortList = getSortFields(tagGroupList);
                List<JSONObject> sortField = sortList.stream().map(item -> item.getMetadataFields())
                    .flatMap(item -> item.stream())
                    .filter(item -> item.getSubFields() == null) //Table过滤掉有下级栏位的
                    .map(item -> {
                        JSONObject sortItem = new JSONObject();
                        sortItem.put("name", item.getName());
                        sortItem.put("description", item.getDescription());
                        return sortItem;
                    }).collect(Collectors.toList());
                if (sortField.size() > 0) {
                    gridComponent.getSetting().put("orderFields", sortField);
                }
            }
        }
    }

    /**
     * 获取备选排序栏位
     * @param tagGroupList
     * @return
     */
    public List<GroupMetadataField> getSortFields(List<GroupMetadataField> tagGroupList){
        List<GroupMetadataField> sortLists = Lists.newArrayList();
        //由于名称编码拆分了栏位需要将拆分栏位放入备选排序栏位当中
        tagGroupList.forEach(groupMetadataField->{
            if(StringUtils.equals("NAME_CODE",groupMetadataField.getTagType())){
                groupMetadataField.getMetadataFields().forEach(metadataField -> {
                    if (CollectionUtils.isNotEmpty(metadataField.getSubFields())){
                        metadataField.getSubFields().forEach(subMetadata ->{
                            GroupMetadataField tileMetadataField = new GroupMetadataField();
                            tileMetadataField.setMetadataFields(Lists.newArrayList(subMetadata));
                            sortLists.add(tileMetadataField);
                        });
                    }
                });
            }
        });
        // The original groups are added after the split ones, so a NAME_CODE group appears both
        // split and whole unless a filter below removes it.
        sortLists.addAll(tagGroupList);
        removeUnSortableFields(sortLists);
        return sortLists;
    }


    /**
     * 删除不可排序栏位
     * @param sortLists
     */
    private void removeUnSortableFields(List<GroupMetadataField> sortLists) {
        sortLists.removeIf(groupField -> {
            if (groupField == null) {
                return true;
            }
            boolean isDrawerButton = false;
            List<MetadataField> metadataFields = groupField.getMetadataFields();
            if (CollectionUtils.isNotEmpty(metadataFields)) {
                //判断是否为按钮抽屉
                String name = metadataFields.get(0).getName();
                isDrawerButton = "DRAWER_BUTTON".equals(name);
            }

            boolean isTabGroup = "GROUP_TAB".equals(groupField.getTagCode());
            return isDrawerButton || isTabGroup;
        });
    }

    /**
     * 設置Grid pinned 欄位
     * @param metadataField grid設置欄位
     */
    private void appendSettingPinned(GridComponent gridComponent, GridColumnDef gridColumnDefGroup, MetadataField metadataField) {
        JSONObject gridSetting = JSONObject.fromObject(gridComponent.getSetting());
        if(StringUtils.isEmpty(gridComponent.getSchema())) return ;
        if(gridSetting==null) return;
        if(!gridSetting.containsKey(gridComponent.getSchema())) return;
        if(gridSetting.get(gridComponent.getSchema())== null) return ;
        JSONObject objGridSetting = JSONObject.fromObject(gridSetting.get(gridComponent.getSchema()));
        if(!objGridSetting.containsKey("pinned"))return;
        if(objGridSetting.get("pinned")!= null) {
            JSONObject objPinned = JSONObject.fromObject(objGridSetting.get("pinned"));
            // The options are read as a string and then parsed back into an array before matching.
            JSONArray jsonArrOptions = JSONArray.fromObject(objPinned.getString("options"));
            // When pinnedType is missing, the side defaults to "left".
            String pinnedType = "left";
            if (objPinned.get("pinnedType") != null ) {
                pinnedType = objPinned.getString("pinnedType");
            }
            if (jsonArrOptions != null) {
                String fullPathName = "";
                // Merge-display fields are matched by their first sub-field's name, other fields
                // by their own name. For example, options [{"schema":"qty"}] with field qty pins
                // the group left.
                if (ContainExplicitMergeInterpreter.isMergeDisplay(metadataField.getFieldType())) {
                    fullPathName = metadataField.getSubFields().get(0).getName();
                } else {
                    fullPathName = metadataField.getName();
                }
                for (Object options : jsonArrOptions) {
                    if (options != null) {
                        JSONObject objOptions = JSONObject.fromObject(options);
                        if (objOptions != null && objOptions.get("schema") != null) {
                            if (fullPathName.equals(objOptions.getString("schema"))) {
                                gridColumnDefGroup.setPinned(pinnedType);
                                // The first matching option sets the side and ends the search, so
                                // any later duplicates are ignored.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     *  生成栏位
     * @param gridColumnDefGroup
     * @param buildContext
     * @param groupMetadataField
     * @param metadataFields
     */
    private void createGroupColumns(GridColumnDef gridColumnDefGroup, BuildContext buildContext,
        GroupMetadataField groupMetadataField, List<MetadataField> metadataFields) {
        for (MetadataField metadataField : metadataFields){
            //按钮组件处理
            if ("UIBOT_BUTTON_GROUP".equals(metadataField.getName())){
                // The button group becomes a single column typed and keyed UIBOT_BUTTON_GROUP,
                // which later turns off sorting and filtering for the whole group.
                GridColumnDef columnDef = new GridColumnDef();
                columnDef.setHeaderName(gridColumnDefGroup.getHeaderName());
                columnDef.setType("UIBOT_BUTTON_GROUP");
                columnDef.setSchema("UIBOT_BUTTON_GROUP");
                gridColumnDefGroup.getColumns().add(columnDef);
                List<OperationDTO> columnDefOperations = new ArrayList<>();
                gridColumnDefGroup.setOperations(columnDefOperations);
                int width = 0;
                // Only row-mode operations are kept and measured. An icon adds 26 and a title adds
                // length*14+26, so one icon operation plus the title "Edit" gives 26+82=108. A row
                // operation with neither icon nor title is kept but adds 0.
                if (CollectionUtils.isNotEmpty(metadataField.getOperations())) {
                    for (OperationDTO operationDTO : metadataField.getOperations()) {
                        AttachDTO attachDTO = operationDTO.getAttach();
                        if (attachDTO != null && "row".equals(attachDTO.getMode())) {
                            if (!StringUtils.isEmpty(operationDTO.getIcon())){
                                width = width + 26;
                            } else if (!StringUtils.isEmpty(operationDTO.getTitle())) {
                                width = width + operationDTO.getTitle().length()*14 + 26;
                            }
                            columnDefOperations.add(operationDTO);
                        }
                    }
                }
                // The group width is the display width when that is larger, otherwise the measured
                // width; the group is then pinned right.
                if(width < groupMetadataField.getDisplayWidth()){
                    gridColumnDefGroup.setWidth(groupMetadataField.getDisplayWidth());
                }else{
                    gridColumnDefGroup.setWidth(width);
                }
                gridColumnDefGroup.setPinned("right");
                return;
            }
            // A merge-display field becomes a nested column def. Except for the OPERATION_EDITOR
            // type, its sub-fields are built recursively into that def with no group field, so
            // setColumnInfo sets no title-icon flag on them.
            if (ContainExplicitMergeInterpreter.isMergeDisplay(metadataField.getFieldType())) {
                GridColumnDef gridColumnDef = (GridColumnDef) ContainExplicitMergeInterpreter.createMergeDisplayComponent(metadataField, null, buildContext);

                if (gridColumnDef != null){
                    if(!"OPERATION_EDITOR".equals(gridColumnDef.getType())){
                        createGroupColumns(gridColumnDef, buildContext, null,metadataField.getSubFields());
                    }else{
                        // The operation editor gets a fixed group width of 150. Sub-fields tagged
                        // for the head-operation interpreter are cloned, given the parent field's
                        // operations, interpreted, and added as group headers when their scope is
                        // head.
                        gridColumnDefGroup.setWidth(150);
                        //处理操作员组件栏位数据
                        if(CollectionUtils.isNotEmpty(metadataField.getSubFields())){
                            metadataField.getSubFields().stream().forEach(subMetadataField -> {
                                if(CollectionUtils.isNotEmpty(subMetadataField.getTagDefinitions())){
                                    subMetadataField.getTagDefinitions().stream().forEach(tag ->{
                                        if(Objects.equals("headOperationTagInterpreter",tag.getInterpreterServiceName())) {

                                            MetadataField headMetadataField = subMetadataField.clone(subMetadataField,null);
                                            headMetadataField.setOperations(metadataField.getOperations());
                                            TagInterpreter tagInterpreter = (TagInterpreter) SpringUtil.getBean(tag.getInterpreterServiceName());
                                            GridColumnDef headColumnDef = (GridColumnDef)tagInterpreter.interpreter(headMetadataField, tag, buildContext);
                                            if(Objects.equals("head",headColumnDef.getScope())){
                                                gridColumnDefGroup.getHeaders().add(headColumnDef);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
                //合併顯示欄位，給予組的path
                if(CollectionUtils.isNotEmpty(metadataField.getSubFields())){
                    // The merged def and the source field both take their path from the first
                    // sub-field, the def's schema is that sub-field's name, and its level is
                    // derived from the path.
                    metadataField.setPath(metadataField.getSubFields().get(0).getPath());
                    gridColumnDef.setPath(metadataField.getSubFields().get(0).getPath());
                    gridColumnDef.setSchema(metadataField.getSubFields().get(0).getName());
                    calculateLevelByPath(gridColumnDef);
                }

                // NAVIGATE_REPORT columns are taken out of the merged def and added to the group
                // right after it as sibling columns.
                if(CollectionUtils.isEmpty(gridColumnDef.getColumns())){
                    gridColumnDefGroup.getColumns().add(gridColumnDef);
                }else{
                    List<AbstractComponent> reportComponents = gridColumnDef.getColumns().stream()
                            .filter(x-> x.getType().equals("NAVIGATE_REPORT"))
                            .collect(Collectors.toList());
                    for(AbstractComponent reportComponent : reportComponents){
                        gridColumnDef.getColumns().remove(reportComponent);
                    }

                    gridColumnDefGroup.getColumns().add(gridColumnDef);
                    gridColumnDefGroup.getColumns().addAll(reportComponents);
                }
            }else if (TagUtil.renderObjectMetadataField(metadataField)){
                createGirdColumnDef(gridColumnDefGroup, gridColumnDefGroup.getColumns(), gridColumnDefGroup.getHeaders(), buildContext, groupMetadataField, metadataField);
            }else {
                if("object".equals(metadataField.getDataType())){
                    // A line table stored on the field is embedded as a column exactly as it is,
                    // with no interpretation.
                    if(metadataField.getObjectData() instanceof LineTableComponent){
                        LineTableComponent lineTableComponent = ((LineTableComponent)(metadataField.getObjectData()));
                        gridColumnDefGroup.getColumns().add(lineTableComponent);
                        continue;
                    }
                    //对于检测结果特殊处理
                    if ("check_result".equals(metadataField.getName())){
                        GridColumnDef gridColumnDef = new GridColumnDef();
                        gridColumnDef.setSchema(metadataField.getName());
                        gridColumnDef.setHeaderName(metadataField.getDescription());
                        gridColumnDef.setType("CHECK_RESULT");
                        gridColumnDef.setWidth(120);
                        gridColumnDefGroup.getColumns().add(gridColumnDef);
                        continue;
                    }
                    //对于计数结果特殊处理
                    if ("count_result".equals(metadataField.getName())){
                        GridColumnDef gridColumnDef = new GridColumnDef();
                        gridColumnDef.setSchema(metadataField.getName());
                        gridColumnDef.setHeaderName(metadataField.getDescription());
                        gridColumnDef.setType("COUNT_RESULT");
                        gridColumnDef.setWidth(120);
                        gridColumnDefGroup.getColumns().add(gridColumnDef);
                        continue;
                    }
                    List<TagDefinition> tagDefinitions = tagMergeService.getInterpreterTags(metadataField);
                    if (tagDefinitions != null){
                        // More than one interpreter tag makes the group horizontal, which makes
                        // setColumnMaxWidth sum the column widths instead of taking the maximum.
                        if (tagDefinitions.size()>1){
                            gridColumnDefGroup.setDirection("horizontal");
                        }
                        for (TagDefinition tagDefinition : tagDefinitions) {
                            //invoke tag interpreter by interpreter service name
                            TagInterpreter tagInterpreter = (TagInterpreter) SpringUtil.getBean(tagDefinition.getInterpreterServiceName());
                            AbstractComponent girdColumnDef = tagInterpreter.interpreter(metadataField, tagDefinition, buildContext);
                            if (girdColumnDef != null) {
                                GridColumnDef customGird = girdColumnDef instanceof GridColumnDef ? (GridColumnDef) girdColumnDef : null;
                                // Head-scope column defs go to the headers; every other result
                                // goes to the columns.
                                if (customGird != null && Objects.equals("head",customGird.getScope())) {
                                    gridColumnDefGroup.getHeaders().add(customGird);
                                } else {
                                    gridColumnDefGroup.getColumns().add(girdColumnDef);
                                }

                                // The level is the number of path segments minus one: "a.b.c"
                                // gives 2 and "a" gives 0. An empty path leaves the level unset.
                                girdColumnDef.setPath(metadataField.getPath());
                                if (!StringUtils.isEmpty(metadataField.getPath())){
                                    if (metadataField.getPath().contains(".")){
                                        String[] paths = metadataField.getPath().split("\\.");
                                        girdColumnDef.setLevel(paths.length-1);
                                    }else {
                                        girdColumnDef.setLevel(0);
                                    }
                                }
                            }
                        }
                    }
                }else {
                    // Non-object fields use the shared column builder, which also copies the
                    // group's title-icon flag.
                    createGirdColumnDef(gridColumnDefGroup, gridColumnDefGroup.getColumns(), gridColumnDefGroup.getHeaders(), buildContext, groupMetadataField, metadataField);
                }

            }
        }
    }

    /**
     * Gives the level as path segments minus one, for example "detail.qty" gives 1; an empty path
     * leaves the level unchanged.
     */
    private void calculateLevelByPath(GridColumnDef gridColumnDef) {
        if (!StringUtils.isEmpty(gridColumnDef.getPath())){
            if (gridColumnDef.getPath().contains(".")){
                String[] paths = gridColumnDef.getPath().split("\\.");
                gridColumnDef.setLevel(paths.length-1);
            }else {
                gridColumnDef.setLevel(0);
            }
        }
    }

    /**
     *  生成栏位
     * @param parentColumnDef
     * @param girdColumnDefsList
     * @param girdColumnHeadsList
     * @param buildContext
     * @param groupMetadataField
     * @param metadataField
     */
    private void createGirdColumnDef(GridColumnDef parentColumnDef,
                                     List<AbstractComponent> girdColumnDefsList,
                                     List<AbstractComponent> girdColumnHeadsList,
                                     BuildContext buildContext,
                                     GroupMetadataField groupMetadataField,
                                     MetadataField metadataField) {
        // Each tag's interpreter is fetched from the Spring context by its service name. More than
        // one tag makes the parent horizontal, which affects how setColumnMaxWidth sizes it.
        List<TagDefinition> tagDefinitionList = tagMergeService.getInterpreterTags(metadataField);
        if (tagDefinitionList != null) {
            if (tagDefinitionList.size()>1){
                parentColumnDef.setDirection("horizontal");
            }
            for (TagDefinition tagDefinition : tagDefinitionList) {
                //invoke tag interpreter by interpreter service name
                TagInterpreter tagInterpreter = (TagInterpreter) SpringUtil.getBean(tagDefinition.getInterpreterServiceName());
                AbstractComponent girdColumnDef = tagInterpreter.interpreter(metadataField, tagDefinition, buildContext);
                if (girdColumnDef != null) {
                    GridColumnDef customGird = girdColumnDef instanceof GridColumnDef ? (GridColumnDef) girdColumnDef : null;
                    // Only a GridColumnDef whose scope is "head" goes to the headers; any other
                    // component, including a non-grid one, becomes a column.
                    if (customGird != null && Objects.equals("head",customGird.getScope())) {
                        girdColumnHeadsList.add(customGird);
                    } else {
                        girdColumnDefsList.add(girdColumnDef);
                    }

                    setColumnInfo(groupMetadataField, metadataField, girdColumnDef);
                }
            }
        }
    }

    /**
     * Copies the group's title-icon flag when a group exists, then sets path and level from the
     * field with the same segment rule as calculateLevelByPath.
     */
    private void setColumnInfo(GroupMetadataField groupMetadataField, MetadataField metadataField, AbstractComponent girdColumnDef) {
        if(girdColumnDef != null){
            if(null != groupMetadataField){
                girdColumnDef.setShowTitleIcon(groupMetadataField.getGroupFieldShowTitle());
            }
            girdColumnDef.setPath(metadataField.getPath());
            if (!StringUtils.isEmpty(metadataField.getPath())){
                if (metadataField.getPath().contains(".")){
                    String[] paths = metadataField.getPath().split("\\.");
                    girdColumnDef.setLevel(paths.length-1);
                }else {
                    girdColumnDef.setLevel(0);
                }
            }

        }
    }

    /**
     * path 最後一個為全文件節點路徑
     * schema 該組件欄位key
     * @param tableSchema
     * @param columns
     * @param rules
     * @return
     */
    private String appendGirdDescription(String tableSchema,List<AbstractComponent> columns,List<Map<String, Object>> rules ) {

        if(CollectionUtils.isNotEmpty(rules)){
            Iterator<Map<String, Object>> iterator = rules.iterator();
            StringBuilder sb = new StringBuilder();
            while(iterator.hasNext()){
                Map<String, Object> next = iterator.next();
                String key = "";
                if(next.containsKey("key")){
                    key = (next.get("key") == null) ? "" : next.get("key").toString();
                }
                String path = "";
                if(next.containsKey("path")){
                    path =  (next.get("path") == null) ? "" : next.get("path").toString();
                    if(path.contains(".")){
                        // Only the last dotted segment is compared; for example "page.orders"
                        // matches table "orders".
                        path = path.split("\\.")[path.split("\\.").length - 1];
                    }
                }
                String schema = "";
                if(next.containsKey("schema")){
                    schema =  (next.get("schema") == null) ? "" : next.get("schema").toString();
                }
                String description = "";
                if(next.containsKey("description")){
                    description =  (next.get("description") == null) ? "" : next.get("description").toString();
                }
                // Tracks whether this rule matched at least one column; only a matched rule is
                // consumed.
                boolean exitScheme = false;

                if("description-head".equals(key)){
                    // A description rule for another table is skipped, and the scan goes on with
                    // the rules after it.
                    if(!tableSchema.equals(path)){
                        continue;
                    }
                    for (AbstractComponent columnDef : columns){
                        String columnDefSchema = columnDef.getSchema();
                        if(Objects.equals(columnDefSchema,schema)){
                            sb.append(description);
                            exitScheme = true;
                        }
                    }

                }else if("description-component".equals(key)){
                    // As with description-head, a component rule for another table is skipped and
                    // left in the list.
                    if(!tableSchema.equals(path)){
                        continue;
                    }
                    for (AbstractComponent columnDef : columns){
                        String columnDefSchema = columnDef.getSchema();
                        if(Objects.equals(columnDefSchema,schema)){
                            columnDef.setDescription(description);
                            exitScheme = true;
                        }
                    }
                }
                if (exitScheme){
                    // The rule is removed from the context's shared list, which must therefore
                    // support iterator removal, so the same rule never applies to a later group.
                    iterator.remove();
                }
            }
            return sb.toString();
        }

         // With no rules, the group description is empty text.
         return "";
    }

    /**
     * 获取表格操作
     * @param metadataFields
     * @return
     */
    private List<OperationDTO> appendGirdColumnDefGroupOperations(List<MetadataField> metadataFields) {
        // get(0) has an element here, because this is called only for groups that produced
        // columns, which requires at least one field.
        if ("UIBOT_BUTTON_GROUP".equals(metadataFields.get(0).getName())) {
            return metadataFields.get(0).getOperations();
        }
        List<OperationDTO> columnDefOperations = metadataFields.stream().filter(metadataField -> metadataField.getOperations() != null)
                .flatMap(metadataField -> metadataField.getOperations().stream())
                .filter(operationDTO -> operationDTO.getAttach() != null && "line".equals(operationDTO.getAttach().getMode()))
                .collect(Collectors.toList());
        return columnDefOperations;
    }

    /**
     * Collects nested grids that have column defs and array components whose first group prototype
     * has a non-empty group; other object data is skipped.
     */
    private List<Object> handleDetailList(List<GroupMetadataField> tagGroupList) {
        List<Object> details = new ArrayList<>();
        for (GroupMetadataField tagGroup : tagGroupList) {
            for (MetadataField metadataField : tagGroup.getMetadataFields()) {
                if ("object".equals(metadataField.getDataType())){
                    if (metadataField.getObjectData() instanceof GridComponent){
                        GridComponent gridComponent = (GridComponent)metadataField.getObjectData();
                        if (CollectionUtils.isNotEmpty(gridComponent.getColumnDefs())){
                            details.add(metadataField.getObjectData());
                        }
                    } else if (metadataField.getObjectData() instanceof ArrayComponent){
                        ArrayComponent arrayComponent = (ArrayComponent)metadataField.getObjectData();
                        if (CollectionUtils.isNotEmpty(arrayComponent.getGroupPrototype().get(0).getGroup())){
                            details.add(metadataField.getObjectData());
                        }
                    }
                }
            }
        }
        return details;
    }

    /**
     * 獲取gridComponent最新的setting
     *
     * @param settings
     * @return
     */
    private JSONObject getGridComponentSetting(JSONObject settings) {
        return gridSettingService.resolveTableSetting(settings);
    }


    /**
     * 表格操作
     */
    private void handleOperation(MetadataField metadataField, GridComponent gridComponent) {
        List<OperationDTO> operationList = metadataField.getOperations();
        List<OperationDTO> gridOperations = new ArrayList<>();
        List<ScriptFilterDTO> gridScriptFilters = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(operationList)) {
            for (OperationDTO operationDTO : operationList) {
                if (Objects.equals(operationDTO.getOperate(), "scriptFilter")){
                    gridScriptFilters.add(operationDTO.getScriptCondition());
                }else {
                    gridOperations.add(operationDTO);
                }
            }
        }
        gridComponent.setOperations(gridOperations);
        gridComponent.setScriptFilters(gridScriptFilters);
    }

}
