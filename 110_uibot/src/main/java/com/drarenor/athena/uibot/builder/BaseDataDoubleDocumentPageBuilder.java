/*
 * Builds the dynamic form for a base-data page shown as two documents (a browse list and an edit
 * page) from query results and page metadata. BuildDataSource fetches rows and merges the
 * ActivityConstants.EDIT_TYPE_MAP entries into each row map. createPage switches customised
 * open-window lookups to the CUSTOM pattern and, in copy mode, blanks business keys before the
 * base class builds the form. getShowFields chooses and orders the metadata fields to display, and
 * it changes the root field, its field map and the page definition's showDataProperties in place.
 * BuildLayout then swaps grids for base-data tables with an operations column and gives the main
 * data source's components the submit actions.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.activity.domain.OpenWindowDefineDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.BasicDataTableComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.constant.ActivityConstants;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.ShowFieldService;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.tag.domain.BaseDataManagerStatusTagDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.UnEditableTagUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the same name that supportKey returns, so the bean name and the builder key
 * match.
 */
@Service("baseDataDoubleDocumentPageBuilder")
public class BaseDataDoubleDocumentPageBuilder extends PageBuilderBase<DoubleDocumentPageDefine> {

    @Override
    public String supportKey() {
        return "baseDataDoubleDocumentPageBuilder";
    }

    /**
     * Operation types whose open-window lookups are checked for customisation; matching uses
     * List.contains, so the type must match exactly, including case.
     */
    private static final List<String> CUSTOM_OPEN_WINDOW_OPERATE =Arrays.asList("openwindow","open-task-window","openpage","add","edit");

    /**
     * Row key and field name for the management-status column, which this builder adds, shows and
     * locks against editing.
     */
    private static final String MANAGE_STATUS = "manage_status";

    /**
     * Edit type that triggers clearing of business keys; businessKeyCanEdit compares it ignoring
     * case.
     */
    private static final String EDIT_TYPE_COPY = "copy";

    private static final String EDIT_TYPE_ADD = "add";

    /**
     * Interpreter service name placed on the BUTTON_GROUP tag definition built by
     * buildButtonGroupTagDef.
     */
    public static final String INSTANCE_NAME = "buttonGroupInterpreter";

    /**
     * Prunes the chosen display fields and refreshes object-typed fields as the last two steps of
     * getShowFields.
     */
    @Autowired
    ShowFieldService showFieldService;

    /**
     * Resolves the localized header texts for the synthetic status and operations columns.
     */
    @Autowired
    private MessageUtils messageUtils;


    /**
     * Both preparation steps run before super.createPage, so the base build receives the CUSTOM
     * patterns and the cleared key values. Afterwards the page parameter is stored under
     * "uibot__page__parameter", and when needStatusColumn is "true" the main data source's row map
     * gets manage_status = "Y".
     */
    @Override
    public DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, DoubleDocumentPageDefine pageDefine) {
        //当定义了自定义开窗操作时，需将开窗获取数据/获取单条数据/添加/编辑等操作的模式改为CUSTOM模式
        analysisCustomOpenWindowOperations(pageDefine);

        //复制式增加单据时，清空业务键对应的数据
        if (businessKeyCanEdit(pageDefine.getEditType())) {
            resetRowDataBusinessKey(queryResultSet.getQueryResults());
        }

        DynamicForm dynamicForm = super.createPage(executeContext, queryResultSet, pageDefine);
        dynamicForm.getPageData().put("uibot__page__parameter", pageDefine.getParameter());
        Object key = pageDefine.getDataSourceSet().getMainDatasource();
        Object pageDataObj= dynamicForm.getPageData().get(key);
        Map<String,Object> extendedFields = pageDefine.getExtendedFields();
        if(MapUtils.isNotEmpty(extendedFields)){
            Object needStatusColumn = extendedFields.get("needStatusColumn");
            // Boolean.valueOf on the string form is true only for "true" in any case; a missing
            // key gives "null", which yields false.
            if(Boolean.valueOf(String.valueOf(needStatusColumn))){
                // Only a single-row Map result gets the flag; a List under the main data source
                // key is left unchanged.
                if(pageDataObj instanceof Map){
                    Map<String,Object> pageDataMap = (Map<String,Object>)pageDataObj;
                    pageDataMap.put(MANAGE_STATUS,"Y");
                    dynamicForm.getPageData().put(pageDefine.getDataSourceSet().getMainDatasource(),pageDataMap);
                }
            }
        }
        return dynamicForm;
    }

    /**
     * Sets every data key to null in each non-empty row rather than removing it, so the column
     * stays present but empty. Example: with dataKeys [item_no], row {item_no: A01, name: X}
     * becomes {item_no: null, name: X}.
     */
    private void resetRowDataBusinessKey(List<QueryResult> queryResults){
        // 删除业务键数据
        for (QueryResult queryResult : queryResults) {
            List<String> dataKeys = queryResult.getDataKeys();
            if(CollectionUtils.isEmpty(dataKeys)){
                continue;
            }
            if(CollectionUtils.isEmpty(queryResult.getData())){
                // An empty data list has no rows to clear, so the pass moves on to the next
                // query result.
                continue;
            }
            for (Map<String,Object> pageData : queryResult.getData()) {
                if(MapUtils.isEmpty(pageData)){
                    continue;
                }
                for (String dataKey : dataKeys) {
                    pageData.put(dataKey,null);
                }
            }
        }
    }

    /**
     * True only when the edit type is "copy", compared ignoring case; a null edit type gives
     * false.
     */
    private boolean businessKeyCanEdit(String editType){
        return EDIT_TYPE_COPY.equalsIgnoreCase(editType);
    }

    /**
     * For each operation whose type is in CUSTOM_OPEN_WINDOW_OPERATE and whose open-window
     * definition has isCustomize set to true, switches the all, get-data, get-data list and
     * suggest actions to the CUSTOM pattern. Other operations are skipped, and so is a page with
     * no operation list.
     */
    private void analysisCustomOpenWindowOperations(PageDefine mainAction){
        if(mainAction.getOperations() == null){
            return;
        }
        for (OperationDTO operation : mainAction.getOperations()) {
            if(!CUSTOM_OPEN_WINDOW_OPERATE.contains(operation.getType())){
                continue;
            }
            OpenWindowDefineDTO openWindowDef = operation.getOpenWindowDefine();
            if(null == openWindowDef || !BooleanUtils.isTrue(openWindowDef.getIsCustomize())){
                continue;
            }
            PageDefine allAction = openWindowDef.getAllAction();
            changePatternToCustom(allAction);

            PageDefine getDataAction = openWindowDef.getGetDataAction();
            changePatternToCustom(getDataAction);

            List<PageDefine> getDataActionsList = openWindowDef.getGetDataActions();
            changePatternToCustom(getDataActionsList);

            PageDefine suggestAction = openWindowDef.getSuggestAction();
            changePatternToCustom(suggestAction);
        }
    }

    /**
     * Null or empty lists are skipped; otherwise each element goes through the single-definition
     * overload.
     */
    private void changePatternToCustom(List<PageDefine> pageDefineList){
        if(CollectionUtils.isNotEmpty(pageDefineList)){
            pageDefineList.forEach(activityQueryDTO -> changePatternToCustom(activityQueryDTO));
        }
    }

    /**
     * A null definition, or one without an execute context, is left unchanged.
     */
    private void changePatternToCustom(PageDefine pageDefine){
        if(null != pageDefine && null != pageDefine.getExecuteContext()){
            pageDefine.getExecuteContext().setPattern("CUSTOM");
        }
    }


    @Override
    public QueryResultSet BuildDataSource(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine) {
        // Tree-data double documents run no query: they get an empty result set named after the
        // main data source (when a data source set exists), and the total-results defaults are
        // still applied.
        if(pageDefine.getExecuteContext()!=null && "TREEDATA-DOUBLE-DOCUMENT".equals(pageDefine.getExecuteContext().getCategory())){
            QueryResultSet queryResultSet = QueryResultSet.empty();
            if (pageDefine.getDataSourceSet() != null) {
                queryResultSet.getMainQueryResult().setDataSourceName(pageDefine.getDataSourceSet().getMainDatasource());
            }
            BuilderUtils.setTotalResultsDefault(pageDefine, queryResultSet);
            return queryResultSet;
        }
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine);
        Map<String, Object> pageData = queryResultSet.getPageData();
        // Edit-type entries are merged into the fetched rows before the total-results defaults are
        // set.
        appendField(pageData);
        BuilderUtils.setTotalResultsDefault(pageDefine, queryResultSet);
        return queryResultSet;
    }

    /**
     * True when any operation is attached in "row" mode (case ignored) to the field "BUTTON_GROUP"
     * (case kept); operations without an attach object are ignored.
     */
    private boolean needAppendButtonGroupField(PageDefine pageDefine){
        if(CollectionUtils.isEmpty(pageDefine.getOperations())){
            return false;
        }
        Optional<OperationDTO> optional = pageDefine.getOperations().stream().filter(operationDTO -> null != operationDTO.getAttach() &&
                StringUtils.equalsIgnoreCase("row",operationDTO.getAttach().getMode())
                && StringUtils.equals(operationDTO.getAttach().getApplyToField(),"BUTTON_GROUP"))
                .findAny();
        return optional.isPresent();
    }

    /**
     * Merges every EDIT_TYPE_MAP entry into each single-row map and into each element of a row
     * list, overwriting keys of the same name; values of other types are left alone. Elements of a
     * row list are cast to Map.
     */
    protected void appendField(Map<String, Object> pageData) {
        if(MapUtils.isEmpty(pageData)){
            return;
        }
        for (Object data : pageData.values()) {
            if(data instanceof List){
                List rowDataList = (List)data;
                for (Object rowData : rowDataList) {
                Map rowDataMap = (Map)rowData;
                rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
                }
            }else if(data instanceof Map){
                Map rowDataMap = (Map)data;
                rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
            }
        }
    }

    /**
     * Collects the displayed fields in a LinkedHashMap keyed "root.field" (root "item", field
     * "code" gives "item.code"), so insertion order becomes display order. The passes run in this
     * order: data keys, showDataProperties, a fallback when nothing matched, status and button
     * fields, uiBot subfields, edit-page editability, and a final re-key that drops object types.
     */
    @Override
    public List<MetadataField> getShowFields(BuildContext buildContext, List<String> dataKeys, //服务回来的字段接口
                                             MetadataField rootField, DoubleDocumentPageDefine pageDefine) {
        ExecuteContext executeContext = buildContext.getExecuteContext();

        //基础资料-双页签-浏览页,需要添加管理状态字段
        Map<String,MetadataField> needShowFields = new LinkedHashMap<>();
        // On browse or basic-data pages in the DOUBLE-DOCUMENT category, a synthetic status field
        // replaces a tagged manage_status field. Without one, the synthetic field is added only
        // when needStatusColumn is "true". The button-group field is added when a row operation
        // targets it.
        if (("browse-page".equals(executeContext.getPageCode())||"basic-data".equals(executeContext.getPageCode())) && "DOUBLE-DOCUMENT".equals(executeContext.getCategory())) {
            if(rootField.getFieldMap().containsKey(MANAGE_STATUS)
            && CollectionUtils.isNotEmpty(rootField.getFieldMap().get(MANAGE_STATUS).getTagDefinitions())){
                addManageStatusField(rootField,pageDefine);
            }else {
                //配置了needStatusColumn时也要在表格上显示该字段
                Map<String,Object> extendedFields = buildContext.getPageDefine().getExtendedFields();
                if(MapUtils.isNotEmpty(extendedFields) && extendedFields.containsKey("needStatusColumn")){
                    Object needStatusColumn = extendedFields.get("needStatusColumn");
                    if(Boolean.valueOf(needStatusColumn.toString())){
                        addManageStatusField(rootField,pageDefine);
                    }
                }
            }
            if(needAppendButtonGroupField(pageDefine)){
                addButtonGroupField(rootField);
            }
        }
        Map<String, MetadataField> fieldMap = rootField.getFieldMap();
        //第一步，添加主键字段，排除以_seq结尾的数据键
        if (CollectionUtils.isNotEmpty(dataKeys)) {
            for (String dataKey : dataKeys) {
                // Data keys ending in "_seq" are skipped, and the field needs a non-null tag list
                // here, though the list may be empty.
                if(fieldMap.containsKey(dataKey) && fieldMap.get(dataKey).getTagDefinitions() != null &&(!dataKey.endsWith("_seq"))) {
                    if (fieldMap.containsKey(dataKey)) {
                        needShowFields.put(rootField.getName() + "." + dataKey, fieldMap.get(dataKey));
                    }
                }
            }
        }

        // With no configured properties, every field-map key is copied into the page definition in
        // map order; the stream's collect forces the add calls to run. Later calls on the same
        // definition see this list.
        if(CollectionUtils.isEmpty(pageDefine.getShowDataProperties())){
            //从服务回来的字段接口获取字段
            List<String> showDataProperties = new ArrayList<>();
            fieldMap.entrySet().stream().map(m -> showDataProperties.add(m.getKey())).collect(Collectors.toList());
            pageDefine.setShowDataProperties(showDataProperties);
        }
        // showDataProperties中没有manage_status时，手动加上
        if(!pageDefine.getShowDataProperties().contains(MANAGE_STATUS)) {
            pageDefine.getShowDataProperties().add(MANAGE_STATUS);
        }
        //增加不显示数组
        for (String fieldName : pageDefine.getShowDataProperties()) {
            if (fieldMap.containsKey(fieldName) && !fieldMap.get(fieldName).getDataType().equals("object")
                    && !"Y".equals(fieldMap.get(fieldName).getUiBot())
                    && CollectionUtils.isNotEmpty(fieldMap.get(fieldName).getTagDefinitions())) {
                needShowFields.put(rootField.getName() + "." + fieldName, fieldMap.get(fieldName));
            }

        }

        // 系统自带字段添加到showDataProperties
        Optional<String> tempOption = ActivityConstants.EDIT_TYPE_MAP.keySet().stream().findFirst();
        tempOption.ifPresent(s -> pageDefine.getShowDataProperties().add(s));

        //如果没有要显示的字段，展示所有字段
        if(needShowFields.size() == 0) {
            if (CollectionUtils.isNotEmpty(dataKeys)) {
                for (String dataKey : dataKeys) {
                    if (fieldMap.containsKey(dataKey)) {
                        needShowFields.put(rootField.getName() + "." + dataKey, fieldMap.get(dataKey));
                    }
                }
            }

            for (String fieldName : pageDefine.getShowDataProperties()) {
                if (fieldMap.containsKey(fieldName) && !needShowFields.containsKey(rootField.getName() + "." + fieldName)
                        && !fieldMap.get(fieldName).getDataType().equals("object")
                        && !"Y".equals(fieldMap.get(fieldName).getUiBot())) {
                    needShowFields.put(rootField.getName() + "." + fieldName, fieldMap.get(fieldName));
                }
            }
        }
        // Second pass for browse pages: a tagged manage_status field is added if still absent and
        // made read-only, and BUTTON_GROUP is added when a row operation targets it.
        if (("browse-page".equals(executeContext.getPageCode())||"basic-data".equals(executeContext.getPageCode())) && "DOUBLE-DOCUMENT".equals(executeContext.getCategory())) {
            if(!needShowFields.containsKey(MANAGE_STATUS) && fieldMap.containsKey(MANAGE_STATUS)
                    && CollectionUtils.isNotEmpty(fieldMap.get(MANAGE_STATUS).getTagDefinitions())){
                needShowFields.put(rootField.getName()+"."+MANAGE_STATUS,fieldMap.get(MANAGE_STATUS));
                fieldMap.get(MANAGE_STATUS).setCanEdit(false);
            }
            if(needAppendButtonGroupField(pageDefine) && !needShowFields.containsKey("BUTTON_GROUP")
                    && fieldMap.containsKey("BUTTON_GROUP")) {
                needShowFields.put(rootField.getName() + ".BUTTON_GROUP", fieldMap.get("BUTTON_GROUP"));
            }
        }

        //3.add child fields if el field
        for (MetadataField subField : rootField.getSubFields()) {
            //主单-普通页卡 添加EL字段
            if ("Y".equals(subField.getUiBot()) && CollectionUtils.isNotEmpty(subField.getTagDefinitions())) {
                if (!needShowFields.containsKey(rootField.getName() + "." + subField.getName())) {
                    needShowFields.put(rootField.getName() + "." + subField.getName(), subField);
                }
            }
        }


        // On the edit page, needStatusColumn adds manage_status as read-only. Each non-object
        // subfield, and each non-object child of a first-level object subfield, is editable unless
        // UnEditableTagUtils reports a not-move tag. Object fields nested deeper are not visited.
        if ("edit-page".equals(executeContext.getPageCode())) {
            // 管理状态字段不可编辑
            Map<String,Object> extendedFields = pageDefine.getExtendedFields();
            if(MapUtils.isNotEmpty(extendedFields)){
                Object needStatusColumn = extendedFields.get("needStatusColumn");
                if(Boolean.valueOf(String.valueOf(needStatusColumn))){
                    if(!needShowFields.containsKey(MANAGE_STATUS) && fieldMap.containsKey(MANAGE_STATUS)){
                        needShowFields.put(rootField.getName()+"."+MANAGE_STATUS,fieldMap.get(MANAGE_STATUS));
                        fieldMap.get(MANAGE_STATUS).setCanEdit(false);
                    }
                }
            }
            for (MetadataField subField : rootField.getSubFields()) {
                if (subField.getDataType().equals("object")) {
                    // 第一层object
                    for (MetadataField metadataField : subField.getSubFields()) {
                        if ("object".equals(metadataField.getDataType())) {
                            continue;
                        }
                        /* 存在不可移动标签时不可编辑 */
                        if(UnEditableTagUtils.analysisTagNotMove(metadataField)){
                            metadataField.setCanEdit(false);
                        } else {
                            metadataField.setCanEdit(true);
                        }


                    }
                    // The object subfield is recorded here, but the final filter below drops
                    // object-typed fields again.
                    needShowFields.put(rootField.getName() + "." + subField.getName(), subField);
                    continue;
                }
                if(UnEditableTagUtils.analysisTagNotMove(subField)){
                    subField.setCanEdit(false);
                } else {
                    subField.setCanEdit(true);
                }

            }
        }
        // Re-keys each kept field as "root.name" and discards every "object" field. On browse and
        // basic-data pages of the DOUBLE-DOCUMENT category, every kept field is also made
        // read-only.
        Map<String,MetadataField> needShowFields_ok = new LinkedHashMap<>();
        if((!"browse-page".equals(executeContext.getPageCode())) && (!"basic-data".equals(executeContext.getPageCode()))){
            for(MetadataField showFields : needShowFields.values()) {
                if(!showFields.getDataType().equals("object")) {
                    needShowFields_ok.put(rootField.getName()+"." +showFields.getName(), showFields);
                }
            }
        }else {
            for(MetadataField showFields : needShowFields.values()) {
                if(!showFields.getDataType().equals("object")) {
                    if("DOUBLE-DOCUMENT".equals(executeContext.getCategory())){
                        showFields.setCanEdit(false);
                    }
                    needShowFields_ok.put(rootField.getName()+"." +showFields.getName(), showFields);
                }
            }
        }
        // A one-element list holding the field map's key set is passed on as the API column names;
        // the service's result after pruning and object refresh is the returned field list.
        List<Object> apiMetadataColumnNameList = new ArrayList<>();
        apiMetadataColumnNameList.add(fieldMap.keySet());
        showFieldService.removeIfNecessary(needShowFields_ok, executeContext,
                apiMetadataColumnNameList, buildContext.getQueryResultSet(), pageDefine);

        return showFieldService.refreshObjectField(executeContext,
                needShowFields_ok, rootField, buildContext.getQueryResultSet(), pageDefine);

    }


    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, DoubleDocumentPageDefine pageDefine, DynamicForm dynamicForm) {
        // The order matters: the base layout is built first, then the first grid's columns are
        // locked on browse pages, and only then are grids copied into base-data tables, so the
        // copies carry the locked column definitions.
        super.BuildLayout(executeContext, queryResultSet, pageDefine, dynamicForm);
        if (("browse-page".equals(executeContext.getPageCode()) || "basic-data".equals(executeContext.getPageCode()))) {
            disableColumnEdit(dynamicForm);
        }
        //生成表格定义

        analysisLayout(pageDefine, dynamicForm);
        //说明定义
        super.BuildExplanationLayout(pageDefine.getExplanation(), dynamicForm);
    }

    /**
     * Keeps the component order but swaps every GridComponent for a BasicDataTableComponent with
     * the grid's properties copied, flags it as base data and rebuilds its field list with an
     * operations column. Grids and forms bound to the main data source schema get the submit
     * actions. An empty layout is left as it was.
     */
    private void analysisLayout(DoubleDocumentPageDefine pageDefine, DynamicForm dynamicForm) {
        List<AbstractComponent> layout = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(dynamicForm.getLayout())) {
            for (AbstractComponent layoutTemp : dynamicForm.getLayout()) {

                if (layoutTemp instanceof GridComponent) {
                    BasicDataTableComponent tableComponent = new BasicDataTableComponent();
                    BeanUtils.copyProperties(layoutTemp, tableComponent);

                    if(pageDefine.getDataSourceSet().getMainDatasource().equals(layoutTemp.getSchema())){
                        tableComponent.setActions(pageDefine.getSubmitActions());
                    }

                    tableComponent.setIsBaseData(true);

                    layout.add(tableComponent);
                    tableComponent.setAllFields(
                            appendAllFieldsButtonGroup(tableComponent.getAllFields())
                    );
                } else if (layoutTemp instanceof FormComponent) {

                    FormComponent formComponent = (FormComponent) layoutTemp;

                    if(pageDefine.getDataSourceSet().getMainDatasource().equals(layoutTemp.getSchema())){
                        // 主单
                        formComponent.setActions(pageDefine.getSubmitActions());
                    }

                    layout.add(formComponent);
                } else {
                    layout.add(layoutTemp);
                }

            }
            dynamicForm.setLayout(layout);
        }
    }

    /**
     * 浏览页面时，需将第一个表格内所有列的编辑状态设置为false
     * @param dynamicForm
     */
    private void disableColumnEdit(DynamicForm dynamicForm) {
        // Only the first GridComponent in the layout is changed; later grids keep their editable
        // settings.
        List<GridColumnDef> columnDefs = new ArrayList<>();
        List<AbstractComponent> layout = dynamicForm.getLayout();
        if (CollectionUtils.isEmpty(layout)) {
            return;
        }
        for (AbstractComponent layoutTemp : layout) {
            if (null != layoutTemp && layoutTemp instanceof GridComponent) {
                GridComponent tableComponent = (GridComponent) layoutTemp;
                columnDefs = tableComponent.getColumnDefs();
                break;
            }
        }

        if (CollectionUtils.isEmpty(columnDefs)) {
            return;
        }
        for (GridColumnDef columnDef : columnDefs) {
            List<AbstractComponent> columns = columnDef.getColumns();
            if (CollectionUtils.isEmpty(columns)) {
                continue;
            }
            // Each column is set read-only through a copied list, and that copy then replaces the
            // column definition's list.
            List<AbstractComponent> tmpColumns = new ArrayList<>(columns);
            // 将所有列的编辑状态设置为false
            Iterator<AbstractComponent> iterator = tmpColumns.iterator();
            while(iterator.hasNext()) {
                AbstractComponent column = iterator.next();
                column.setEditable(false);
            }
            columnDef.setColumns(tmpColumns);
        }
    }


    /**
     * Replaces the base action building: the form's actions are exactly the page definition's
     * submit actions.
     */
    @Override
    protected void BuildActions(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine, DynamicForm dynamicForm) {
        //设置提交按钮
        dynamicForm.setActions(pageDefine.getSubmitActions());
    }

    /**
     * Builds a string manage_status field with two tags: a status tag read by
     * "baseDataManagerStatusInterpreter" and an ORDER tag. State and transfer configs are copied
     * from the extended fields only when both keys are present. The field is moved to the end of
     * the subfields and replaces any earlier entry there and in the field map.
     */
    private void addManageStatusField(MetadataField responseField,PageDefine pageDefine){
        MetadataField field = new MetadataField();
        field.setName(MANAGE_STATUS);
        field.setDataType("string");
        field.setPath(responseField.getName());
        field.setDescription(messageUtils.getMessage("uibot.template.basicData.column.headerName"));
        List<TagDefinition> tagDefs = Lists.newArrayList();
        BaseDataManagerStatusTagDefinition tagDef = new BaseDataManagerStatusTagDefinition();
        tagDef.setCode("BASE_DATA_MANAGER_STATUS");
        tagDef.setCategory("BUSINESS");
        tagDef.setInterpreterServiceName("baseDataManagerStatusInterpreter");
        tagDef.setCustomize(false);
        if(pageDefine!=null){
            Map<String,Object> extendedFields = pageDefine.getExtendedFields();
            if(MapUtils.isNotEmpty(extendedFields) && extendedFields.containsKey("stateConfig") && extendedFields.containsKey("stateTransferConfig")){
                tagDef.setStateConfig((List)extendedFields.get("stateConfig"));
                tagDef.setStateTransferConfig((List)extendedFields.get("stateTransferConfig"));
            }
        }
        tagDefs.add(tagDef);
        MetadataField statusMetadataField = responseField.getFieldMap().get(MANAGE_STATUS);
        TagDefinition orderTag = new TagDefinition();
        orderTag.setCode("ORDER");
        orderTag.setCategory("ORDER");
        orderTag.setCustomize(false);
        orderTag.setThemeMapTag(getOrderTag(statusMetadataField));
        tagDefs.add(orderTag);
        field.setTagDefinitions(tagDefs);
        //管理状态列放到最后，先删除再新增，防止重复
        List<MetadataField> metadataFields = responseField.getSubFields().stream().filter(fd -> !MANAGE_STATUS.equals(fd.getName())).collect(Collectors.toList());
        metadataFields.add(field);
        responseField.setSubFields(metadataFields);
        responseField.getFieldMap().put(MANAGE_STATUS, field);
    }

    /**
     * Returns the theme map tag of the first "ORDER" tag on a non-object field with tags. It
     * returns null when the field is missing, has no tags, is of type "object" or has no ORDER
     * tag.
     */
    private ThemeMapTag getOrderTag(MetadataField metadataField) {
        ThemeMapTag themeMapTag = null;
        if(metadataField != null && CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())
        && !Objects.equals("object",metadataField.getDataType())){
            Optional<TagDefinition> tagDefinition = metadataField.getTagDefinitions().stream().filter(tag -> StringUtils.equals("ORDER", tag.getCode())).findFirst();
            if (tagDefinition.isPresent()) {
                themeMapTag = tagDefinition.get().getThemeMapTag();
            }
        }
        return themeMapTag;
    }

    /**
     * Appends a uiBot "Y" string field named BUTTON_GROUP to the root's subfield list in place and
     * sets it in the field map. Unlike addManageStatusField, no earlier BUTTON_GROUP entry is
     * removed from the subfield list.
     */
    private void addButtonGroupField(MetadataField responseField){
        MetadataField field = new MetadataField();
        field.setUiBot("Y");
        field.setName("BUTTON_GROUP");
        field.setDataType("string");
        field.setPath(responseField.getName());
        field.setDescription(messageUtils.getMessage("uibot.activity.metadataField.operation"));
        field.setTagDefinitions(buildButtonGroupTagDef());
        List<MetadataField> metadataFields = responseField.getSubFields();
        metadataFields.add(field);

        responseField.getFieldMap().put("BUTTON_GROUP", field);
    }

    /**
     * Returns a new list with one BUSINESS tag coded BUTTON_GROUP, interpreted by the
     * INSTANCE_NAME service.
     */
    private static List<TagDefinition> buildButtonGroupTagDef() {
        List<TagDefinition> tagDefs = Lists.newArrayList();

        TagDefinition tagDef = new TagDefinition();
        tagDef.setCode("BUTTON_GROUP");
        tagDef.setCategory("BUSINESS");
        tagDef.setInterpreterServiceName(INSTANCE_NAME);
        tagDef.setCustomize(false);
        tagDefs.add(tagDef);

        return tagDefs;
    }

    /**
     * Returns null for an empty list. Otherwise it drops entries named BUTTON_GROUP and appends a
     * visible, unsortable "btn_operations" column, taking level and path from the first original
     * entry. Example: [code, BUTTON_GROUP, name] becomes [code, name, btn_operations].
     * analysisLayout calls it for every grid, whatever the operations are.
     */
    private List<AllFields> appendAllFieldsButtonGroup(List<AllFields> allFields){
        if(CollectionUtils.isEmpty(allFields)){
            return null;
        }
        List<AllFields> allFieldsNew = allFields.stream().filter(field -> !"BUTTON_GROUP".equals(field.getName())).collect(Collectors.toList());

        AllFields allFieldsButtonGroup = new AllFields();
        allFieldsButtonGroup.setHeaderName(messageUtils.getMessage("uibot.activity.metadataField.operation"));
        allFieldsButtonGroup.setName("btn_operations");
        allFieldsButtonGroup.setDataType("string");
        allFieldsButtonGroup.setIsDataKey(false);
        allFieldsButtonGroup.setLevel(allFields.get(0).getLevel());
        allFieldsButtonGroup.setPath(allFields.get(0).getPath());
        allFieldsButtonGroup.setIsShow(true);
        allFieldsButtonGroup.setSort(false);

        allFieldsNew.add(allFieldsButtonGroup);

        return allFieldsNew;
    }
}
