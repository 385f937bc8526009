/*
 * Builds the designer page for a basic-data single-document page by overriding hooks of
 * DesignerPageBuilderBase. BuildDataSource returns an empty result set that only records the main
 * data source name. createShowMetadata edits the first response field in place, adding a
 * manage_status column and a BUTTON_GROUP column, before the base metadata is built from it.
 * BuildLayout attaches the data source's action parameters to export operations, runs the base
 * layout, and then rewrites it. In the rewrite, grids become basic-data tables with an operations
 * column and the main form gets the submit actions. createPage finally gives the form's page data
 * keys to every basic-data table in the layout.
 */
package com.drarenor.athena.uibot.designering.builder;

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
import com.drarenor.athena.uibot.designering.service.impl.DesignerPageBuilderBase;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.BaseDataManagerStatusTagDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 基础资料独立单据页面定义
 */
@Service("designerBasicDataSingleDocumentPageBuilder")
public class DesignerBasicDataSingleDocumentPageBuilder extends DesignerPageBuilderBase<PageDefine> {

    /**
     * Name of the management-status sub-field. It is used both to check whether the incoming field
     * already has tag definitions and to find the entry to replace.
     */
    private static final String MANAGE_STATUS = "manage_status";

    /**
     * Interpreter service name set on the tag definition that addButtonGroupField creates. The
     * next constant plays the same role for addManageStatusField.
     */
    public static final String BUTTON_GROUP_INSTANCE_NAME="buttonGroupInterpreter";
    public static final String MANAGE_STATUS_INSTANCE_NAME="baseDataManagerStatusInterpreter";

    /**
     * Supplies the localized header texts for the added status and operations columns.
     */
    @Autowired
    private MessageUtils messageUtils;

    /**
     * The returned key, not the bean name, identifies the page type this builder handles.
     */
    @Override
    public String supportKey() {
        return "basicDataSingleDocumentPageBuilder";
    }

    @Override
    public DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine) {
        // The base builder produces the form first. Afterwards each BasicDataTableComponent found
        // at the top level of its layout receives the form's page data keys; components nested
        // deeper are not visited.
        DynamicForm dynamicForm = super.createPage(executeContext, queryResultSet, pageDefine);
        //为基础资料表格组件赋值pageDataKeys
        if (CollectionUtils.isNotEmpty(dynamicForm.getLayout())) {
            dynamicForm.getLayout().stream()
                    .filter(subLayout -> subLayout instanceof BasicDataTableComponent)
                    .forEach(basicDataTableComponent -> ((BasicDataTableComponent) basicDataTableComponent).setPageDataKeys(dynamicForm.getPageDataKeys()));
        }
        return dynamicForm;
    }

    /**
     * 构建数据源
     *
     * @param executeContext
     * @return
     */
    @Override
    public QueryResultSet BuildDataSource(ExecuteContext executeContext, PageDefine pageDefine) {
        // No data is fetched here. When the page define has no data source set, the result set
        // keeps whatever name QueryResultSet.empty() gives it.
        QueryResultSet queryResultSet = QueryResultSet.empty();
        if (pageDefine.getDataSourceSet() != null) {
            queryResultSet.getMainQueryResult().setDataSourceName(pageDefine.getDataSourceSet().getMainDatasource());
        }
        return queryResultSet;
    }

    /**
     * 检测能否新增字段：按钮组
     *
     * @param pageDefine
     * @return
     */
    private boolean needAppendButtonGroupField(PageDefine pageDefine) {
        // A null or empty operation list means no button group. Otherwise the result is true only
        // if some operation has an attach whose mode is "row" (case-insensitive) and whose
        // applyToField is exactly "BUTTON_GROUP"; operations without an attach are skipped.
        if (CollectionUtils.isEmpty(pageDefine.getOperations())) {
            return false;
        }
        Optional<OperationDTO> optional =
                pageDefine
                        .getOperations()
                        .stream()
                        .filter(
                                operationDTO ->
                                        null != operationDTO.getAttach()
                                                && StringUtils.equalsIgnoreCase(
                                                "row", operationDTO.getAttach().getMode())
                                                && StringUtils.equals(
                                                operationDTO.getAttach().getApplyToField(),
                                                "BUTTON_GROUP"))
                        .findAny();
        return optional.isPresent();
    }


    /**
     * 创建ShowMetadata
     *
     * @param executeContext
     * @param actionId
     * @param queryResultSet
     * @return
     */
    @Override
    protected ShowMetadata createShowMetadata(ExecuteContext executeContext, PageDefine pageDefine, String actionId, ApiMetadata apiMetadata, QueryResultSet queryResultSet) {
        // Returns null without calling the base builder when there is no API metadata or no
        // response field.
        if (apiMetadata == null ||
                CollectionUtils.isEmpty(apiMetadata.getResponseFields()) ||
                apiMetadata.getResponseFields().size() == 0) {
            return null;
        }
        // Only the first response field is treated as the root. Columns are added to this object
        // in place, so the base createShowMetadata call below already sees them.
        MetadataField rootField = apiMetadata.getResponseFields().get(0);
        // 如果manage_status字段带有标签定义，或页面要求显示状态列，则补充管理状态字段
        if (rootField.getFieldMap().containsKey(MANAGE_STATUS)
                && CollectionUtils.isNotEmpty(rootField.getFieldMap().get(MANAGE_STATUS).getTagDefinitions())) {
            addManageStatusField(rootField, pageDefine);
        } else {
            // Fallback when manage_status has no tag definitions: the column is added only if the
            // extended field needStatusColumn parses as true via Boolean.valueOf(toString()). For
            // example, "TRUE" adds the column, while "yes" or "false" does not.
            Map<String, Object> extendedFields = pageDefine.getExtendedFields();
            if (MapUtils.isNotEmpty(extendedFields) && extendedFields.containsKey("needStatusColumn")) {
                Object o = extendedFields.get("needStatusColumn");
                Boolean needStatusColumn = Boolean.valueOf(o.toString());
                if (needStatusColumn) {
                    addManageStatusField(rootField, pageDefine);
                }
            }
        }
        //添加按钮组字段column
        if (needAppendButtonGroupField(pageDefine)) {
            addButtonGroupField(rootField);
        }
        ShowMetadata showMetadata = super.createShowMetadata(executeContext, pageDefine, actionId, apiMetadata, queryResultSet);
        return showMetadata;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine, DynamicForm dynamicForm) {
        // Export operations must carry their actionParas before the base layout is built from the
        // operations. analysisLayout runs last because it replaces the layout that the base
        // produced.
        handleExportDataOperation(pageDefine);
        super.BuildLayout(executeContext, queryResultSet, pageDefine, dynamicForm);
        analysisLayout(pageDefine, dynamicForm);
    }

    /**
     * 处理数据导出操作
     * @param pageDefine
     */
    private void handleExportDataOperation(PageDefine pageDefine) {
        if (CollectionUtils.isEmpty(pageDefine.getOperations())) {
            return;
        }
        // Matches operations whose type is "data_export", ignoring case.
        List<OperationDTO> exportDataOperations = pageDefine.getOperations()
                .stream()
                .filter(operation -> StringUtils.equalsIgnoreCase("data_export", operation.getType()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(exportDataOperations)) {
            return;
        }
        // The parameters come from the action of the first data source only. If the data source
        // set, its list, the action or its paras is null, the export operations are left
        // unchanged.
        Optional<Map<String, Object>> actionParasOpt = Optional.ofNullable(pageDefine.getDataSourceSet())
                .map(DataSourceSetDTO::getDataSourceList)
                .map(dataSourceList -> dataSourceList.get(0))
                .map(DataSourceDTO::getAction)
                .map(Action::getParas);
        if (actionParasOpt.isPresent()) {
            for (OperationDTO exportDataOperation : exportDataOperations) {
                // Every matched export operation receives the same paras map instance under the
                // key "actionParas". An operation without an extended-field map gets a new one
                // first.
                if (null == exportDataOperation.getExtendedFields()) {
                    exportDataOperation.setExtendedFields(new HashMap<>());
                }
                exportDataOperation.getExtendedFields()
                        .put("actionParas", actionParasOpt.get());
            }
        }
    }

    private void analysisLayout(PageDefine pageDefine, DynamicForm dynamicForm) {
        // Builds a new list that keeps the original order. An empty or null layout ends up as an
        // empty list on the form.
        List<AbstractComponent> layout = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(dynamicForm.getLayout())) {
            for (AbstractComponent layoutTemp : dynamicForm.getLayout()) {
                // Each grid is replaced by a new BasicDataTableComponent. Spring
                // BeanUtils.copyProperties copies the grid's matching properties into it, the
                // table is flagged as base data, and its fields get the operations column.
                if (layoutTemp instanceof GridComponent) {
                    BasicDataTableComponent tableComponent = new BasicDataTableComponent();
                    BeanUtils.copyProperties(layoutTemp, tableComponent);
                    tableComponent.setIsBaseData(true);
                    tableComponent.setAllFields(appendAllFieldsButtonGroup(tableComponent.getAllFields()));
                    layout.add(tableComponent);
                } else if (layoutTemp instanceof FormComponent) {
                    FormComponent formComponent = (FormComponent) layoutTemp;
                    // Only the form whose schema equals the main data source name receives the
                    // page's submit actions. This assumes the data source set and its main data
                    // source are present whenever the layout contains a form.
                    if (pageDefine.getDataSourceSet().getMainDatasource().equals(layoutTemp.getSchema())) {
                        formComponent.setActions(pageDefine.getSubmitActions());
                    }
                    layout.add(formComponent);
                } else {
                    layout.add(layoutTemp);
                }
            }
        }
        dynamicForm.setLayout(layout);
    }

    //按钮组字段column
    private void addButtonGroupField(MetadataField responseField) {
        // Creates a UI-only field (uiBot "Y") whose path is the root field's name. It is appended
        // to the existing sub-field list in place and registered in the field map. A second call
        // would add another list entry while the map keeps a single one.
        MetadataField field = new MetadataField();
        field.setUiBot("Y");
        field.setName("BUTTON_GROUP");
        field.setDataType("string");
        field.setPath(responseField.getName());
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

    private void addManageStatusField(MetadataField responseField, PageDefine pageDefine) {
        // Replaces any existing manage_status sub-field. Matching entries are filtered out into a
        // new list, the new field is appended last, the root's sub-fields are set to that list,
        // and the map entry is overwritten.
        MetadataField field = new MetadataField();
        field.setName("manage_status");
        field.setDataType("string");
        field.setPath(responseField.getName());
        field.setDescription(messageUtils.getMessage("uibot.template.basicData.column.headerName"));
        List<TagDefinition> tagDefs = Lists.newArrayList();
        BaseDataManagerStatusTagDefinition tagDef = new BaseDataManagerStatusTagDefinition();
        tagDef.setCode("BASE_DATA_MANAGER_STATUS");
        tagDef.setCategory("BUSINESS");
        tagDef.setInterpreterServiceName(MANAGE_STATUS_INSTANCE_NAME);
        if (pageDefine != null) {
            Map<String, Object> extendedFields = pageDefine.getExtendedFields();
            // State configuration is copied only when both stateConfig and stateTransferConfig are
            // present. A value that is not a List fails the cast with ClassCastException.
            if (MapUtils.isNotEmpty(extendedFields)
                    && extendedFields.containsKey("stateConfig")
                    && extendedFields.containsKey("stateTransferConfig")) {
                tagDef.setStateConfig((List<Map<String, Object>>) extendedFields.get("stateConfig"));
                tagDef.setStateTransferConfig((List<Map<String, Object>>) extendedFields.get("stateTransferConfig"));
            }
        }
        tagDef.setCustomize(false);
        tagDefs.add(tagDef);
        field.setTagDefinitions(tagDefs);
        // 移除原有的manage_status字段，再加入新的字段
        List<MetadataField> metadataFields = responseField.getSubFields()
                .stream()
                .filter(fd -> !MANAGE_STATUS.equals(fd.getName()))
                .collect(Collectors.toList());
        metadataFields.add(field);
        responseField.setSubFields(metadataFields);
        responseField.getFieldMap().put(MANAGE_STATUS, field);
    }

    /**
     * 新增操作列:考虑多语言
     *
     * @param allFields
     * @return
     */
    private List<AllFields> appendAllFieldsButtonGroup(List<AllFields> allFields) {
        // A null or empty input returns an empty list with no operations column. Otherwise all
        // BUTTON_GROUP entries are dropped and a "btn_operations" column is appended last. Its
        // level and path are taken from the first original field, even if that field was a dropped
        // BUTTON_GROUP entry. For example, [code, name, BUTTON_GROUP] becomes [code, name,
        // btn_operations], with level and path taken from code.
        if (CollectionUtils.isEmpty(allFields)) {
            return new ArrayList<>();
        }
        List<AllFields> allFieldsNew =
                allFields
                        .stream()
                        .filter(field -> !"BUTTON_GROUP".equals(field.getName()))
                        .collect(Collectors.toList());
        AllFields allFieldsButtonGroup = new AllFields();
        allFieldsButtonGroup.setHeaderName(
                messageUtils.getMessage("uibot.activity.metadataField.operation"));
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
