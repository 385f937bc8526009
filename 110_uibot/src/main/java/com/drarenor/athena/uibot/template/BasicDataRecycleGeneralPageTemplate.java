/*
 * Recycle variant of the basic-data page. Before building, it sets the category to RECYCLE on the
 * execute context and on the page's own context, and marks the main page non-editable. During
 * layout it first disables every master response metadata field. It then lets the parent build the
 * layout, clears operations on every top-level component, and rebuilds grids as table components.
 * Submit actions go only to the grid or form whose schema equals the main data source. Rules are
 * only filtered of edit rules.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.BasicDataTableComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 资料维护-回收模板
 *
 */
@Service
public class BasicDataRecycleGeneralPageTemplate extends AbstractBasicDataGeneralPageTemplate {

    /**
     * Lower-casing gives "webplatform-data_entry-recycle".
     */
    public static final String SUPPORT_KEY = StringUtils.lowerCase("webplatform-DATA_ENTRY-recycle");

    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    @Override
    public DynamicForm createTaskPage(ExecuteContext executeContext, PageDefine mainAction, List<PageDefine> pageDefines) {
        // recycle 分类
        changeCategoryToRecycle(executeContext, mainAction);
        mainAction.setCanEdit(false);
        // The category and canEdit are changed before delegating, so every later build step sees
        // the recycle state.
        return super.createTaskPage(executeContext, mainAction, pageDefines);
    }

    private void changeCategoryToRecycle(ExecuteContext executeContext, PageDefine mainAction) {
        executeContext.setCategory("RECYCLE");
        // The page's own context may be null; then only the shared context is changed.
        if (null != mainAction.getExecuteContext()) {
            mainAction.getExecuteContext().setCategory("RECYCLE");
        }
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine,
                               List<PageDefine> pageDefines, DynamicForm dynamicForm) {
        // Runs before the parent layout is built, so any use of the metadata in that step sees
        // canEdit false.
        disableColumnEdit(queryResultSet);
        // 列表栏位不可编辑
        super.BuildLayout(executeContext, queryResultSet, pageDefine, pageDefines, dynamicForm);
        // 移除表格的操作按钮
        removeOperations(dynamicForm.getLayout());
        // 主数据源的表格/表单挂载提交按钮
        analysisLayout(pageDefine, dynamicForm);
    }

    private void removeOperations(List<AbstractComponent> layoutList) {
        if (CollectionUtils.isEmpty(layoutList)) {
            return;
        }
        // Applies only to top-level components; nested components keep their operations.
        for (AbstractComponent layout : layoutList) {
            // 设置 operations 为空 ，列表操作按钮不显示
            layout.setOperations(null);
        }
    }

    @Override
    protected void BuildRule(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm dynamicForm, QueryResultSet queryResultSet) {
        // The parent's rule building is not called; only rules already on the form are filtered.
        filterEditRules(dynamicForm.getRules());
    }

    private void analysisLayout(PageDefine pageDefine, DynamicForm dynamicForm) {
        List<AbstractComponent> layout = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(dynamicForm.getLayout())){
            for (AbstractComponent layoutTemp : dynamicForm.getLayout()) {
                if(layoutTemp instanceof GridComponent){
                    BasicDataTableComponent tableComponent = new BasicDataTableComponent();
                    BeanUtils.copyProperties(layoutTemp,tableComponent);
                    // Example: with main data source "orders", grids with schema "orders" and
                    // "lines" both become table components, but only "orders" gets the submit
                    // actions.
                    if(pageDefine.getDataSourceSet().getMainDatasource().equals(layoutTemp.getSchema())){
                        tableComponent.setActions(pageDefine.getSubmitActions());
                    }
                    tableComponent.setIsBaseData(true);
                    layout.add(tableComponent);
                }else if(layoutTemp instanceof FormComponent){
                    // Forms are kept as the same object and changed in place, unlike grids, which
                    // are copied.
                    FormComponent formComponent = (FormComponent) layoutTemp;
                    if(pageDefine.getDataSourceSet().getMainDatasource().equals(layoutTemp.getSchema())){
                        formComponent.setActions(pageDefine.getSubmitActions());
                    }
                    layout.add(formComponent);
                }else{
                    layout.add(layoutTemp);
                }
            }
        }
        // Always set, so a null or empty layout becomes an empty list.
        dynamicForm.setLayout(layout);
    }
}
