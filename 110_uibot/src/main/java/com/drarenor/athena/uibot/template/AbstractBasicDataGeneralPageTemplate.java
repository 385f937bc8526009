/*
 * Extends the general page template for basic-data pages by post-processing what the parent
 * builds. After the parent's data source is built, every row in the page data gets the entries of
 * EDIT_TYPE_MAP merged in. After the parent's layout is built, each GridComponent is replaced by a
 * BasicDataTableComponent copy that carries the page data keys and the base-data flag. In recycle
 * mode, that grid's columns are also made non-editable and the manager status column is dropped.
 * Actions come only from the page definition's submit actions, and the disableColumnEdit pair is
 * left for subclasses to call.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.BasicDataTableComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.constant.ActivityConstants;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadataCollection;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * base class for basic data generate
 *
 */
public class AbstractBasicDataGeneralPageTemplate extends GeneralPageTemplate<PageDefine> {

    @Autowired
    protected MessageUtils messageUtils;

    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm dynamicForm) {

        // The parent's result set is returned unchanged; only its page data map is modified, in
        // place.
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);

        Map<String, Object> pageData = queryResultSet.getPageData();

        // Row maps are changed in place, so the rows held by the result set must be mutable maps.
        appendField(pageData);

        return queryResultSet;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine,
                               List<PageDefine> pageDefines, DynamicForm dynamicForm) {

        super.BuildLayout(executeContext, queryResultSet, pageDefine, pageDefines, dynamicForm);

        // The new list keeps the original order and only replaces the layout when the original is
        // non-empty, so a null or empty layout is left as it was.
        List<AbstractComponent> layoutNew = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(dynamicForm.getLayout())){
            for (AbstractComponent layout: dynamicForm.getLayout()) {
                if (null != layout && layout instanceof GridComponent) {
                    BasicDataTableComponent tableComponent = new BasicDataTableComponent();
                    // Copies the grid's matching bean properties into a fresh table component;
                    // nulls and non-grid components fall to the else branch and are kept as they
                    // are.
                    BeanUtils.copyProperties(layout,tableComponent);
                    tableComponent.setPageDataKeys(queryResultSet.getPageDataKeys());
                    tableComponent.setIsBaseData(true);
                    layoutNew.add(tableComponent);
                }else {
                    layoutNew.add(layout);
                }
            }
            dynamicForm.setLayout(layoutNew);
        }

        // Runs after the replacement, so it sees the rebuilt layout rather than the parent's.
        removeManageStatusColumnForRecycle(executeContext, dynamicForm);
    }

    @Override
    protected void BuildActions(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm dynamicForm) {
        // The parent's action building is not called, so the form's actions are exactly the submit
        // actions.
        dynamicForm.setActions(pageDefine.getSubmitActions());
    }

    /**
     * 在资料维护-回收下，所有可以编辑的栏位设定为不可编辑，将栏管理状态栏位不呈现
     */
    protected void removeManageStatusColumnForRecycle(ExecuteContext executeContext, DynamicForm dynamicForm) {

        // A null flag counts as not recycling.
        Boolean isRecycle = executeContext.getIsRecycle();
        if (null!=isRecycle && isRecycle){
            List<AbstractComponent> layout = dynamicForm.getLayout();
            // Stops when the first entry is null, even if a later entry is a grid.
            if (CollectionUtils.isEmpty(layout) || null==layout.get(0)){
                return;
            }

            // Only the first GridComponent's column defs are processed; with no grid the list
            // stays empty and nothing changes.
            List<GridColumnDef> columnDefs = new ArrayList<>();
            // 获取 gridTableComponent
            for (AbstractComponent layoutTemp : layout) {
                if (null != layoutTemp && layoutTemp instanceof GridComponent) {
                    GridComponent tableComponent = (GridComponent) layoutTemp;
                    columnDefs = tableComponent.getColumnDefs();
                    break;
                }
            }

            // 将所有columns栏位设置为不可编辑，将栏管理状态移除
            for (GridColumnDef columnDef:columnDefs){
                List<AbstractComponent> columns = columnDef.getColumns();
                if (CollectionUtils.isEmpty(columns)) {
                    continue;
                }
                // Removal happens on a copy, and the copy is then set back, so the original list
                // is never modified; the column objects themselves are shared and are disabled
                // directly.
                List<AbstractComponent> tmpColumns = new ArrayList<>(columns);
                Iterator<AbstractComponent> iterator = tmpColumns.iterator();
                while (iterator.hasNext()) {
                    AbstractComponent column = iterator.next();
                    column.setDisabled(true);
                    column.setEditable(false);
                    if (column instanceof GridColumnDef && ((GridColumnDef)column).getEditor() != null) {
                        GridColumnDef editor = (GridColumnDef) column;
                        editor.setDisabled(true);
                        editor.setEditable(false);
                    }
                    // Example: columns [A, status of type BASE_DATA_MANAGER_STATUS, B] end as [A,
                    // B], with A and B disabled and not editable.
                    if (StringUtils.equals("BASE_DATA_MANAGER_STATUS", column.getType())) {
                        iterator.remove();
                    }
                }
                columnDef.setColumns(tmpColumns);
            }
        }
    }

    private void appendField(Map<String, Object> pageData) {
        if (MapUtils.isEmpty(pageData)){
            return;
        }

        // List values are treated as lists of rows, and each element is cast to Map, so such lists
        // must hold only maps; a Map value is a single row; other values are skipped. putAll
        // overwrites row keys that EDIT_TYPE_MAP also has.
        for (Object dataList: pageData.values()) {
            if (dataList instanceof List){
                List rowDataList = (List)dataList;
                for (Object rowData:rowDataList) {
                    Map rowDataMap = (Map)rowData;
                    rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
                }
                continue;
            } else if(dataList instanceof Map){
                Map rowData = (Map)dataList;
                rowData.putAll(ActivityConstants.EDIT_TYPE_MAP);
            }
        }

    }


    /**
     * 主数据源的所有列均设为不可编辑
     * @param queryResultSet
     */
    protected void disableColumnEdit(QueryResultSet queryResultSet) {
        // Any null link in the chain leaves the Optional empty and nothing is changed.
        Optional<ApiMetadata> apiMetadataOptional = Optional.ofNullable(queryResultSet)
            .map(QueryResultSet::getMainQueryResult)
            .map(QueryResult::getApiMetadataCollection)
            .map(ApiMetadataCollection::getMasterApiMetadata);
        if(apiMetadataOptional.isPresent()){
            List<MetadataField> metadataFields = apiMetadataOptional.get().getResponseFields();
            disableColumnEdit(metadataFields);
        }
    }

    /**
     * 如果列是object类型，自身及它的子项全部不可编辑。
     * @param metadataFields
     */
    protected void disableColumnEdit(List<MetadataField> metadataFields) {
        if(CollectionUtils.isNotEmpty(metadataFields)){
            for(MetadataField metadataField : metadataFields){
                // Example: an object field "header" with sub-fields a and b has a and b disabled
                // first, then header itself; a null or empty sub-field list ends the recursion.
                if("object".equals(metadataField.getDataType())){
                    disableColumnEdit(metadataField.getSubFields());
                }
                metadataField.setCanEdit(false);
            }
        }
    }

}
