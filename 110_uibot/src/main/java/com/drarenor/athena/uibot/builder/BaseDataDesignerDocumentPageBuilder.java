/*
 * Builds pages for the base-data designer document on top of the DSL page builder. On the data
 * side, BuildDataSource stamps the entries of ActivityConstants.EDIT_TYPE_MAP into every master
 * and detail row before the page is assembled. createPage then adds the page parameter and a
 * "manage_status" of "N" on the main data source's record. On the layout side, BuildLayout first
 * lets the base class lay out the page. In browse mode it then locks the columns of the first
 * grid. Next it converts grids to base-data tables, attaches submit actions to the first component
 * and sets group editability. Finally it appends the explanation component.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.BasicDataTableComponent;
import com.drarenor.athena.uibot.component.domain.FormAttachmentComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.constant.ActivityConstants;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.dealWithService.ShowFieldService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("baseDataDesignerDocumentPageBuilder")
public class BaseDataDesignerDocumentPageBuilder extends DslPageBuilderBase<PageDefine> {

    @Autowired
    ShowFieldService showFieldService;

    @Override
    public String supportKey() {
        return "baseDataDesignerDocumentPageBuilder";
    }

    @Override
    public DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine) {
        DynamicForm dynamicForm = super.createPage(executeContext, queryResultSet, pageDefine);
        // The parameter is written to page data and manage_status is set only when the page has a
        // parameter.
        if (pageDefine.getParameter() != null) {
            dynamicForm.getPageData().put("uibot__page__parameter", pageDefine.getParameter());
            // 设置 manage_status = N
            Object key = pageDefine.getDataSourceSet().getMainDatasource();
            // The main data source name is the key into page data. Only a Map value, the master
            // record, gets the status. A List value is left as it is.
            Object pageDataObj = dynamicForm.getPageData().get(key);
            if (pageDataObj instanceof Map) {
                Map pageDataMap = (Map) pageDataObj;
                pageDataMap.put("manage_status", "N");
                dynamicForm.getPageData().put(pageDefine.getDataSourceSet().getMainDatasource(), pageDataMap);
            }
        }
        return dynamicForm;
    }

    @Override
    public QueryResultSet BuildDataSource(ExecuteContext executeContext, PageDefine pageDefine) {
        // 构建数据实体
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine);
        // appendField works on the map returned here and changes its row maps in place.
        Map<String, Object> pageData = queryResultSet.getPageData();
        // 主子表 数据添加额外标识
        appendField(pageData);
        return queryResultSet;
    }

    protected void appendField(Map<String, Object> pageData) {
        if (MapUtils.isEmpty(pageData)) {
            return;
        }
        // Each List value is taken as detail rows. Every element is cast to Map, so a non-map
        // element raises ClassCastException.
        for (Object data : pageData.values()) {
            // 子表
            if (data instanceof List) {
                List rowDataList = (List) data;
                for (Object rowData : rowDataList) {
                    Map rowDataMap = (Map) rowData;
                    // EDIT_TYPE_MAP entries overwrite any row values under the same keys.
                    rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
                    // The default applies only when the key is absent. For example, a row holding
                    // manage_status "U" keeps "U", while an empty row gets "N". Master maps never
                    // get this default here.
                    if (!rowDataMap.containsKey("manage_status")) {
                        rowDataMap.put("manage_status", "N");
                    }
                }
            }
            // 主表
            else if (data instanceof Map) {
                Map rowDataMap = (Map) data;
                rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
            }
        }
    }

    @Override
    protected void BuildLayout(BuildContext buildContext, QueryResultSet queryResultSet, PageDefine pageDefine, DynamicForm dynamicForm) {
        super.BuildLayout(buildContext, queryResultSet, pageDefine, dynamicForm);
        // Column locking happens only for the "browse-page" page code. It runs before
        // analysisLayout, so it acts on the grid components produced by the base layout.
        if ("browse-page".equals(buildContext.getExecuteContext().getPageCode())) {
            disableColumnEdit(dynamicForm);
        }
        analysisLayout(pageDefine, dynamicForm);
        // 追加说明组件
        BuildExplanationLayout(pageDefine.getExplanation(), dynamicForm);
    }

    private void disableColumnEdit(DynamicForm dynamicForm) {
        List<GridColumnDef> columnDefs = new ArrayList<>();
        List<AbstractComponent> layout = dynamicForm.getLayout();
        if(CollectionUtils.isEmpty(layout)){
            return;
        }
        // Only the first GridComponent in the layout is processed. Later grids keep their column
        // settings.
        for(AbstractComponent layoutTemp : layout){
            if(null != layoutTemp && layoutTemp instanceof GridComponent){
                GridComponent tableComponent = (GridComponent) layoutTemp;
                columnDefs = tableComponent.getColumnDefs();
                break;
            }
        }
        if(CollectionUtils.isEmpty(columnDefs)){
            return;
        }
        for (GridColumnDef columnDef : columnDefs) {
            List<AbstractComponent> columns = columnDef.getColumns();
            if (CollectionUtils.isEmpty(columns)) {
                continue;
            }
            // The list is copied, but the column components are the same objects, so the flags set
            // below change them directly. setColumns then installs the copied list.
            List<AbstractComponent> tmpColumns = new ArrayList<>(columns);
            Iterator<AbstractComponent> iterator = tmpColumns.iterator();
            while (iterator.hasNext()) {
                AbstractComponent column = iterator.next();
                // Button groups keep their own editable state so row actions stay usable. Every
                // other column becomes read-only and disabled.
                if (!"BUTTON_GROUP".equals(column.getType())) {
                    column.setEditable(false);
                    column.setDisabled(true);
                }
                if (column instanceof FormAttachmentComponent) {
                    FormAttachmentComponent columnAtt = (FormAttachmentComponent) column;
                    // 预览状态中  不支持上传
                    if (columnAtt.getAttribute() != null && columnAtt.getAttribute().containsKey("uploadEnable")) {
                        columnAtt.getAttribute().put("uploadEnable", false);
                    }
                }
            }
            columnDef.setColumns(tmpColumns);
        }
    }

    private void analysisLayout(PageDefine pageDefine, DynamicForm dynamicForm) {
        List<AbstractComponent> layout = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(dynamicForm.getLayout())) {
            // The index counts every component, not only grids and forms. Only the component at
            // position 0 receives submit actions and data keys. If that first component is neither
            // a grid nor a form, no component gets them.
            int index = 0;
            List<String> dataKeys = null;
            if (pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstDataQuery() != null
                    && CollectionUtils.isNotEmpty(pageDefine.getDataSourceSet().getFirstDataQuery().getDataKeys())) {
                dataKeys = pageDefine.getDataSourceSet().getFirstDataQuery().getDataKeys();
            }
            //遍历布局，首个组件挂载提交按钮
            for (AbstractComponent layoutTemp : dynamicForm.getLayout()) {
                if (layoutTemp instanceof GridComponent) {
                    // 表格组件转为基础资料表格组件
                    BasicDataTableComponent tableComponent = new BasicDataTableComponent();
                    // Matching bean properties are copied into a new BasicDataTableComponent,
                    // which replaces the grid in the rebuilt layout.
                    BeanUtils.copyProperties(layoutTemp, tableComponent);
                    if (index == 0) {
                        tableComponent.setActions(pageDefine.getSubmitActions());
                        Map<String, List<String>> pageDataKeys = new HashMap<>();
                        // The table's schema is mapped to the first query's data keys. The value
                        // is null when the data source set, its first query or its keys are
                        // missing or empty.
                        pageDataKeys.put(tableComponent.getSchema(), dataKeys);
                        tableComponent.setPageDataKeys(pageDataKeys);
                    }
                    tableComponent.setIsBaseData(true);
                    //回收站页面隐藏默认工具条
                    if (pageDefine.getExecuteContext() != null && "RECYCLE".equals(pageDefine.getExecuteContext().getCategory())) {
                        JSONArray settingList = new JSONArray();
                        JSONObject setting = new JSONObject();
                        settingList.add("composite-sort");
                        settingList.add("setting");
                        settingList.add("advanced-search");
                        //隐藏组合排序、设置以及高级搜索
                        setting.put("hideDefaultToolbar", settingList);
                        tableComponent.setSetting(setting);
                    }
                    layout.add(tableComponent);
                }else if (layoutTemp instanceof FormComponent) {
                    FormComponent formComponent = (FormComponent) layoutTemp;
                    if (index == 0) {
                        formComponent.setActions(pageDefine.getSubmitActions());
                        //依编辑类型设置分组可编辑状态
                        if (CollectionUtils.isNotEmpty(dataKeys) && CollectionUtils.isNotEmpty(formComponent.getGroup())) {
                            List<String> finalDataKeys = dataKeys;
                            formComponent.getGroup().forEach(group -> {
                                // An edit type of "query" disables every group. Otherwise a group
                                // is made editable only when its schema is among the data keys and
                                // the edit type is null or "edit". For example, with keys [order]
                                // and edit type "edit", group order is enabled while group item is
                                // left unchanged.
                                if ("query".equals(pageDefine.getExecuteContext().getEditType())) {
                                    group.setEditableDisabled(true);
                                } else if (finalDataKeys.contains(group.getSchema()) && ( pageDefine.getExecuteContext().getEditType() == null || "edit".equals(pageDefine.getExecuteContext().getEditType()) )) {
                                    group.setEditableDisabled(false);
                                }
                            });
                        }
                    }
                    layout.add(formComponent);
                } else {
                    layout.add(layoutTemp);
                }
                index++;
            }
            // The layout is replaced with the rebuilt list. An empty layout is left untouched.
            dynamicForm.setLayout(layout);
        }
    }
}
