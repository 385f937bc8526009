/*
 * Spring page builder for base-data single-document pages, layered on PageBuilderBase.
 * BuildDataSource takes one of two paths. For the tree-data category it returns an empty result
 * set. Otherwise it runs the base query and merges the EDIT_TYPE_MAP entries into every row.
 * getShowFields mutates the root metadata field, adding a manage_status column and, when a
 * row-mode operation targets it, a BUTTON_GROUP column, before filtering out hidden fields.
 * BuildLayout sets export parameters on operations, builds the base layout, then swaps each grid
 * for a BasicDataTableComponent ending in an operations column; createPage passes the form's page
 * data keys to those table components.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.Action;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.BasicDataTableComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.constant.ActivityConstants;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.tag.domain.BaseDataManagerStatusTagDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean name matches the string supportKey returns.
 */
@Service("basicDataSingleDocumentPageBuilder")
public class BasicDataSingleDocumentPageBuilder  extends PageBuilderBase<PageDefine> {

    /**
     * Used both as the fieldMap key and as the name of the injected status column;
     * addManageStatusField replaces any subfield already carrying this name.
     */
    private static final String MANAGE_STATUS  = "manage_status";

    /**
     * Interpreter service name put on the BUTTON_GROUP tag that addButtonGroupField builds.
     */
    public static final String BUTTON_GROUP_INSTANCE_NAME = "buttonGroupInterpreter";

    /**
     * Interpreter service name put on the status tag that addManageStatusField builds.
     */
    public static final String MANAGE_STATUS_INSTANCE_NAME = "baseDataManagerStatusInterpreter";

    /**
     * Resolves the localized header and description texts of the injected status and operations
     * columns.
     */
    @Autowired
    private MessageUtils messageUtils;

    @Override
    public String supportKey() {
        return "basicDataSingleDocumentPageBuilder";
    }

    @Override
    public DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine) {
        // Only layout entries that are BasicDataTableComponent instances, such as those
        // analysisLayout creates from grids, receive the form's page data keys; a null or empty
        // layout is left as is.
        DynamicForm dynamicForm = super.createPage(executeContext, queryResultSet, pageDefine);
        /**
         * 对本体资料管理单据的表格组件进行属性注入
         */
        if (CollectionUtils.isNotEmpty(dynamicForm.getLayout())) {
            dynamicForm.getLayout().stream().filter(subLayout -> subLayout instanceof BasicDataTableComponent).forEach(basicDataTableComponent ->
                    ((BasicDataTableComponent)basicDataTableComponent).setPageDataKeys(dynamicForm.getPageDataKeys()));
        }
        return dynamicForm;
    }

    @Override
    public QueryResultSet BuildDataSource(ExecuteContext executeContext, PageDefine pageDefine) {
        // Tree-data single documents skip the base query entirely and get an empty result set.
        if(pageDefine.getExecuteContext() != null
            && "TREEDATA-SINGLE-DOCUMENT".equals(pageDefine.getExecuteContext().getCategory())) {
            QueryResultSet queryResultSet =  QueryResultSet.empty();

            if(pageDefine.getDataSourceSet() != null) {
                // With a data source set, only the main data source name and the default totals
                // are filled in; without one, the bare empty result is returned.
                queryResultSet.getMainQueryResult().setDataSourceName(pageDefine.getDataSourceSet().getMainDatasource());
                BuilderUtils.setTotalResultsDefault(pageDefine, queryResultSet);
            }
            return queryResultSet;
        }
        // Every other category uses the base query result, and its top-level page data then gets
        // the edit-type entries.
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine);

        // 添加字段
        Map<String, Object> pageData = queryResultSet.getPageData();
        // 为查询结果添加新的字段 直接在最外层加一级即可 具体逻辑在appendField方法里

        appendField(pageData);

        return queryResultSet;
    }

    /**
     * 判断是否需要增加按钮字段 存在按行展示且作用于BUTTON_GROUP字段的operation时需要
     */
    private boolean needAppendButtonGroupField(PageDefine pageDefine) {
        // A null or empty operation list means no button column is needed.
        if (CollectionUtils.isEmpty(pageDefine.getOperations())) {
            return false;
        }
        // Matches an attachment whose mode is "row" in any letter case and whose applyToField is
        // exactly "BUTTON_GROUP"; one such operation is enough.
        Optional<OperationDTO> optional = pageDefine.getOperations()
                .stream()
                .filter(operationDTO -> null != operationDTO.getAttach()
                        && StringUtils.equalsIgnoreCase("row", operationDTO.getAttach().getMode())
                        && StringUtils.equals(operationDTO.getAttach().getApplyToField(), "BUTTON_GROUP")
                )
                .findAny();
        return optional.isPresent();
    }


    /**
     * 为查询结果添加新的字段 直接在最外层加一级即可
     * 这里的处理逻辑是“直接”认为查询结果最外层的值为List或Map
     */
    protected void appendField(Map<String, Object> pageData) {
        // Null or empty page data is left untouched.
        if (MapUtils.isEmpty(pageData)) {
            return;
        }

        // A List value is treated as rows and a Map value as a single row; values of any other
        // type are skipped. putAll overwrites row keys that share a name with EDIT_TYPE_MAP
        // entries.
        for (Object data : pageData.values()) {
            if (data instanceof List) {
                List<Object> rowDataList = (List) data;
                for (Object rowData : rowDataList) {
                    // Every element of a list value must be a Map, or this cast throws
                    // ClassCastException.
                    Map<String, Object> rowDataMap = (Map<String, Object>) rowData;
                    rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
                }
            } else if (data instanceof Map) {
                Map<String, Object> rowDataMap = (Map<String, Object>) data;
                rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
            }
        }
    }

    @Override
    public List<MetadataField> getShowFields(BuildContext buildContext, List<String> dataKeys, MetadataField rootField,
                                             PageDefine pageDefine) {
        ExecuteContext executeContext = buildContext.getExecuteContext();
        buildContext.setIsOrder(true);
        // The status column is injected when manage_status already exists with tag definitions.
        // Otherwise it is injected only when extendedFields holds needStatusColumn with a true
        // value.
        if (rootField.getFieldMap().containsKey(MANAGE_STATUS)
                && CollectionUtils.isNotEmpty(rootField.getFieldMap().get(MANAGE_STATUS).getTagDefinitions()))
        {
            this.addManageStatusField(rootField, pageDefine);
        } else {
            //标签定义里没有列表状态的配置 但是依然希望加列表状态列
            Map<String,Object> extendedFields = buildContext.getPageDefine().getExtendedFields();
            if (MapUtils.isNotEmpty(extendedFields) && extendedFields.containsKey("needStatusColumn")) {
                Object needStatusColumn = extendedFields.get("needStatusColumn");
                // The value must be non-null because toString is called on it. Boolean.valueOf
                // accepts "true" in any case, so "TRUE" adds the column while "yes" or "1" do not.
                if(Boolean.valueOf(needStatusColumn.toString())) {
                    this.addManageStatusField(rootField, pageDefine);
                }
            }
        }

        // This runs after the status injection, so for subFields [a, manage_status] the order
        // becomes [a, manage_status(new), BUTTON_GROUP].
        if (this.needAppendButtonGroupField(pageDefine)) {
            this.addButtonGroupField(rootField);
        }
        Map<String, MetadataField> fieldMap = rootField.getFieldMap();
        //不展示字段
        List<Object> apiMetadataStr = new ArrayList<>();
        // The list holds one element, the whole key set, which already includes any injected field
        // names. showFieldService returns the names to hide.
        apiMetadataStr.add(fieldMap.keySet());
        List<String> notShowWords = this.showFieldService.getWordsByAbility(executeContext, apiMetadataStr, buildContext.getQueryResultSet(), pageDefine);
        List<MetadataField> newShowFields = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(rootField.getSubFields())) {
            // Each visible subfield is expanded by tagDisplayRangeService, which may yield several
            // fields or none. The result keeps the subFields order.
            for (MetadataField responseField : rootField.getSubFields()) {
                if (!notShowWords.contains(responseField.getName())) {
                    List<MetadataField> needShowSubFields = this.tagDisplayRangeService.getShowTagFields(executeContext, responseField, buildContext.getQueryResultSet(), pageDefine);
                    if (CollectionUtils.isNotEmpty(needShowSubFields)) {
                        newShowFields.addAll(needShowSubFields);
                    }
                }
            }
            // 主对象带有标签且subFields全被隐藏时 保底展示全部subFields
            if ("object".equals(rootField.getDataType()) && CollectionUtils.isEmpty(newShowFields)
                    && CollectionUtils.isNotEmpty(rootField.getTagDefinitions()) ) {
                newShowFields.addAll(rootField.getSubFields());
            }
        }
        return newShowFields;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine, DynamicForm dynamicForm) {
        this.handleExportDataOperation(pageDefine);
        super.BuildLayout(executeContext, queryResultSet, pageDefine, dynamicForm);
        // analysisLayout must follow the base call because it rebuilds the component list that
        // call produced.
        this.analysisLayout(pageDefine, dynamicForm);
        this.BuildExplanationLayout(pageDefine.getExplanation(), dynamicForm);
    }

    /**
     * 导出数据 operation.extendedFields 增加actionParas
     */
    private void handleExportDataOperation(PageDefine pageDefine) {
        // Returns unchanged when there are no operations or none of type data_export, compared in
        // any letter case.
        if (CollectionUtils.isEmpty(pageDefine.getOperations())) {
            return;
        }
        List<OperationDTO> exportDataOperations = pageDefine.getOperations().stream()
                .filter(operation -> StringUtils.equalsIgnoreCase("data_export", operation.getType()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(exportDataOperations)) {
            return;
        }
        // Parameters come only from the first data source's action. Any null link in the chain
        // leaves operations untouched. A non-null list must hold at least one entry, since get(0)
        // is called on it.
        Optional<Map<String, Object>> actionParasOpt = Optional.ofNullable(pageDefine.getDataSourceSet())
                .map(DataSourceSetDTO::getDataSourceList)
                .map(dataSourceList -> dataSourceList.get(0))
                .map(DataSourceDTO::getAction)
                .map(Action::getParas);
        if (actionParasOpt.isPresent()) {
            for (OperationDTO exportDataOperation : exportDataOperations) {
                // A missing extendedFields map is created first. Every export operation then gets
                // the same paras map instance under actionParas.
                if (null == exportDataOperation.getExtendedFields()) {
                    exportDataOperation.setExtendedFields(new HashMap<>());
                }
                exportDataOperation.getExtendedFields().put("actionParas", actionParasOpt.get());
            }
        }
    }

    private void analysisLayout(PageDefine pageDefine, DynamicForm dynamicForm){
        // A fresh list is built in the original component order and replaces the layout at the
        // end. A null layout therefore becomes an empty list.
        List<AbstractComponent> layout =new ArrayList<>();
        if(CollectionUtils.isNotEmpty(dynamicForm.getLayout())){
            for(AbstractComponent layoutTemp : dynamicForm.getLayout()){
                if(layoutTemp instanceof GridComponent){
                    BasicDataTableComponent tableComponent = new BasicDataTableComponent();
                    // copyProperties moves matching bean properties from the grid into a new table
                    // component, and the grid instance itself is dropped.
                    BeanUtils.copyProperties(layoutTemp,tableComponent);
                    // Only the component whose schema equals the main data source gets the submit
                    // actions. The data source set and its main data source must both be non-null
                    // here.
                    if(pageDefine.getDataSourceSet().getMainDatasource().equals(layoutTemp.getSchema())){
                        tableComponent.setActions(pageDefine.getSubmitActions()); //提交action存入table的action内供前端使用
                    }
                    tableComponent.setIsBaseData(true);
                    // The column list is rebuilt with the operations column last; see
                    // appendAllFieldsButtonGroup.
                    tableComponent.setAllFields(appendAllFieldsButtonGroup(tableComponent.getAllFields()));
                    layout.add(tableComponent);
                }
                else if(layoutTemp instanceof FormComponent){
                    // Forms stay the same instance; only their actions are set.
                    FormComponent formComponent = (FormComponent)layoutTemp;
                    if(pageDefine.getDataSourceSet().getMainDatasource().equals(layoutTemp.getSchema())){
                        formComponent.setActions(pageDefine.getSubmitActions()); //提交action存入form的action内供前端使用
                    }
                    layout.add(formComponent);
                }
                else{
                    layout.add(layoutTemp);
                }
            }
        }

        dynamicForm.setLayout(layout);
    }

    /**
     * Appends a string BUTTON_GROUP field, pathed at the root field's name, to the mutable
     * subFields list and registers it in fieldMap. A second call would add a second subfield but
     * overwrite the single map entry.
     */
    private  void addButtonGroupField(MetadataField responseField) {
        MetadataField field = new MetadataField();
        field.setUiBot("Y");
        field.setName("BUTTON_GROUP");
        field.setDataType("string");
        field.setPath(responseField.getName());
        // Same message key as the operations column header in appendAllFieldsButtonGroup.
        field.setDescription(messageUtils.getMessage("uibot.activity.metadataField.operation"));

        List<TagDefinition> tagDefs = Lists.newArrayList();

        TagDefinition tagDef = new TagDefinition();
        tagDef.setCode("BUTTON_GROUP");
        tagDef.setCategory("BUSINESS");
        tagDef.setInterpreterServiceName(BUTTON_GROUP_INSTANCE_NAME);
        tagDef.setCustomize(false);

        tagDefs.add(tagDef);
        field.setTagDefinitions(tagDefs);

        List<MetadataField> metadataFields = responseField.getSubFields();
        metadataFields.add(field);

        responseField.getFieldMap().put("BUTTON_GROUP", field);
    }

    /**
     * Builds a replacement manage_status field with two tags: the status tag and an ORDER tag that
     * carries the old field's sort theme.
     */
    private  void addManageStatusField(MetadataField responseField, PageDefine pageDefine) {
        MetadataField field = new MetadataField();
        field.setName(MANAGE_STATUS);
        field.setDataType("string");
        field.setPath(responseField.getName());
        field.setDescription(messageUtils.getMessage("uibot.template.basicData.column.headerName"));

        List<TagDefinition> tagDefs = Lists.newArrayList();

        BaseDataManagerStatusTagDefinition tagDef = new BaseDataManagerStatusTagDefinition();
        tagDef.setCode("BASE_DATA_MANAGER_STATUS");
        tagDef.setCategory("BUSINESS");
        tagDef.setInterpreterServiceName(MANAGE_STATUS_INSTANCE_NAME);
        // State configs are copied only when both stateConfig and stateTransferConfig are present.
        // They are cast to raw List.
        if (pageDefine != null) {
            Map<String,Object> extendedFields = pageDefine.getExtendedFields();
            if (MapUtils.isNotEmpty(extendedFields) && extendedFields.containsKey("stateConfig") && extendedFields.containsKey("stateTransferConfig")) {
                tagDef.setStateConfig((List)extendedFields.get("stateConfig"));
                tagDef.setStateTransferConfig((List)extendedFields.get("stateTransferConfig"));
            }
        }
        tagDef.setCustomize(false);

        tagDefs.add(tagDef);

        // Looked up before the replacement so its ORDER theme can be carried over. It may be null
        // on the needStatusColumn path, in which case getOrderTag yields null.
        MetadataField statusMetadataField = responseField.getFieldMap().get(MANAGE_STATUS);


        TagDefinition orderTag = new TagDefinition();
        orderTag.setCode("ORDER");
        orderTag.setCategory("ORDER");
        orderTag.setCustomize(false);
        orderTag.setThemeMapTag(this.getOrderTag(statusMetadataField));
        tagDefs.add(orderTag);

        field.setTagDefinitions(tagDefs);

        // 这里需要所有子字段移除"manage_status" 之后再在末尾添加自定义的 "manage_status"
        List<MetadataField> metadataFields = responseField
                .getSubFields()
                .stream()
                .filter(fd -> !MANAGE_STATUS.equals(fd.getName()))
                .collect(Collectors.toList());
        // collect built a new list, so the original subFields list is not altered. Example: [a,
        // manage_status, b] becomes [a, b, manage_status(new)].
        metadataFields.add(field);
        responseField.setSubFields(metadataFields);
        // Overwriting the map entry makes later fieldMap lookups and key sets see the new field.
        responseField.getFieldMap().put(MANAGE_STATUS, field);
    }



    /**
     * Returns the theme map of the first ORDER tag of a non-object field. It returns null for a
     * null field, no tags, an object data type or no ORDER tag.
     */
    private ThemeMapTag getOrderTag(MetadataField metadataField) {
        ThemeMapTag themeMapTag = null;
        if (metadataField != null && CollectionUtils.isNotEmpty(metadataField.getTagDefinitions()) &&
                !Objects.equals("object", metadataField.getDataType())) {
            Optional<TagDefinition> tagDefinition =
                    metadataField.getTagDefinitions().stream().filter(tag -> StringUtils.equals("ORDER",
                            tag.getCode())).findFirst();
            if (tagDefinition.isPresent()) {
                themeMapTag = tagDefinition.get().getThemeMapTag();
            }
        }
        return themeMapTag;
    }

    /**
     * 本体资料管理单据中 需要展示operation列
     */
    private List<AllFields> appendAllFieldsButtonGroup(List<AllFields> allFields){
        // Null or empty input yields an empty list with no operations column, since level and path
        // are taken from the first entry.
        if (CollectionUtils.isEmpty(allFields)){
            return new ArrayList<>();
        }
        //去掉已有的BUTTON_GROUP列 再在末尾追加操作列
        List<AllFields> allFieldsNew = allFields.stream()
                .filter(field -> !"BUTTON_GROUP".equals(field.getName()))
                .collect(Collectors.toList());

        AllFields allFieldsButtonGroup = new AllFields();
        allFieldsButtonGroup.setHeaderName(messageUtils.getMessage("uibot.activity.metadataField.operation"));
        allFieldsButtonGroup.setName("btn_operations");
        allFieldsButtonGroup.setDataType("string");
        // The operations column is not a data key, is shown, and cannot be sorted.
        allFieldsButtonGroup.setIsDataKey(false);
        // Level and path come from the first entry of the original list, even when that entry is a
        // removed BUTTON_GROUP. Example: [BUTTON_GROUP, name] becomes [name, btn_operations] with
        // BUTTON_GROUP's level and path.
        allFieldsButtonGroup.setLevel(allFields.get(0).getLevel());
        allFieldsButtonGroup.setPath(allFields.get(0).getPath());
        allFieldsButtonGroup.setIsShow(true);
        allFieldsButtonGroup.setSort(false);
        allFieldsNew.add(allFieldsButtonGroup);
        return allFieldsNew;
    }
}
