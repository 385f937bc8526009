/*
 * Builds the page for a mechanism adjustment suggestion task as one ordered layout list, so the
 * order of the calls in BuildLayout is the order of components on screen. The components are
 * activity title, description, mechanism title, description label, formula comparison and detail
 * label, then an optional query button, then whatever the tag page builder returns, and last a
 * remark group. Most helpers append a component and store its data in pageData under the same key
 * as the component's schema, which is how each component is matched to its data. The form's
 * finished flag, finished title and submit actions are copied from the page definition.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GroupComponent;
import com.drarenor.athena.uibot.component.domain.QueryButtonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.TaskData;
import com.drarenor.athena.uibot.tag.service.TagService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MechanismSuggestionPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {
    @Autowired
    TagService tagService;

    @Override
    public String supportKey() {
        return "webplatform-mechanism-suggestion-performer";
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
        Map<String, Object> pageData = dynamicForm.getPageData();

        // The task data must be present here, because setPageTitle and setPageDescription read its
        // fields without a null check.
        TaskData taskData = (TaskData)pageData.get("uiBot__activity");

        List<AbstractComponent> layout = new ArrayList<>();
        // The list is attached before it is filled, so the later addAll on dynamicForm.getLayout()
        // appends to this same list, after the query button.
        dynamicForm.setLayout(layout);

        setPageTitle(layout, pageData, taskData);
        setPageDescription(layout, pageData, taskData);

        setPageMechanismTitle(layout, pageData, pageDefine);
        setPageLabel("mechanismDesc", pageDefine.getDescription(), layout, pageData);
        setPageMechanismFormula(executeContext, layout, pageData, pageDefine, queryResultSet);

        setPageLabel("tableTitle", "明细", layout, pageData);

        dynamicForm.setFinished(pageDefine.getFinished());
        dynamicForm.setFinishedTitle(pageDefine.getFinishedTitle());
        dynamicForm.setActions(pageDefine.getSubmitActions());

        // Runs before the tag page builder call, so that builder sees the data source list already
        // cut down to the "supplier" entry.
        createDynamicArea(queryResultSet, layout, pageDefine, pageDefines);

        //适应TAG的动态表单生成页面
        DynamicForm dynamicFormByTag = getPageBuilder().createPage(executeContext, queryResultSet, pageDefine);
        // Tag-built parts are merged into this form: layout entries go after the fixed components,
        // and style and pageData entries from the tag page replace entries with the same key.
        if(dynamicFormByTag != null){
            if(dynamicFormByTag.getLayout() != null && dynamicFormByTag.getLayout().size() > 0){
                dynamicForm.getLayout().addAll(dynamicFormByTag.getLayout());
            }
            if(CollectionUtils.isNotEmpty(dynamicFormByTag.getRules())){
                dynamicForm.getRules().addAll(dynamicFormByTag.getRules());
            }
            if(MapUtils.isNotEmpty(dynamicFormByTag.getStyle())){
                dynamicForm.getStyle().putAll(dynamicFormByTag.getStyle());
            }
            if(MapUtils.isNotEmpty(dynamicFormByTag.getPageData())){
                // Only pageData gets a new map when it is missing.
                if(null == dynamicForm.getPageData()){
                    dynamicForm.setPageData(new HashMap<>());
                }
                dynamicForm.getPageData().putAll(dynamicFormByTag.getPageData());
            }
        }

        // Added last so the remark group sits below every tag-built component.
        setPageRemark(layout, pageData);
    }

    /**
     * When pageDefines is given, this keeps only data sources named "supplier", changing the page
     * definition's own list, and then adds a query button built from the sibling definitions. The
     * loop runs from the end so that removing index i never shifts an entry not yet visited. For
     * example, [a, supplier, b] loses b at i=2, keeps supplier at i=1 and loses a at i=0, which
     * leaves [supplier].
     */
    private void createDynamicArea(QueryResultSet queryResultSet, List<AbstractComponent> layout, TaskPageDefine pageDefine, List<TaskPageDefine> pageDefines){
        if(pageDefines != null) {
            for (int i=pageDefine.getDataSourceSet().getDataSourceList().size() - 1; i >= 0; i--){
                if(Objects.equals(pageDefine.getDataSourceSet().getDataSourceList().get(i).getName(), "supplier")){
                    continue;
                }
                pageDefine.getDataSourceSet().getDataSourceList().remove(i);
            }
            QueryButtonComponent queryButtonComponent = createQueryButton(queryResultSet, pageDefines);
            layout.add(queryButtonComponent);
        }
    }

    /**
     * Builds nested groups with schemas mechanismFormula, newFormula and remark, which follow the
     * "mechanismFormula" pageData map whose "newFormula" key is filled by setPageMechanismFormula.
     * The remark text area's value is read along that path.
     */
    private void setPageRemark(List<AbstractComponent> layout, Map<String, Object> pageData){
        GroupComponent component = new GroupComponent();
        component.setType("FORMGROUP");
        component.setSchema("mechanismFormula");
        component.setId(UUID.randomUUID().toString());
        layout.add(component);
        GroupComponent subComponent = new GroupComponent();
        subComponent.setType("FORMGROUP");
        subComponent.setSchema("newFormula");
        subComponent.setId(UUID.randomUUID().toString());
        List<AbstractComponent> list = new ArrayList<>();
        list.add(subComponent);
        component.setGroup(list);

        CommonComponent remarkComponent = new CommonComponent();
        remarkComponent.setId(UUID.randomUUID().toString());
        remarkComponent.setType("TEXTAREA");
        remarkComponent.setSchema("remark");
        remarkComponent.setTitle("备注");
        list = new ArrayList<>();
        list.add(remarkComponent);
        subComponent.setGroup(list);
    }

    /**
     * Every operation of the page definition gets the context's relation tag before being handed
     * to the component, and this changes the same objects the page definition holds.
     */
    private void setPageMechanismFormula(ExecuteContext executeContext, List<AbstractComponent> layout, Map<String, Object> pageData, PageDefine pageDefine, QueryResultSet queryResultSet){
        CommonComponent component = new CommonComponent();
        component.setType("MECHANISM_ADJUSTMENT_FORMULA_COMPARSION");
        component.setSchema("mechanismFormula");
        component.setEditable(true);
        component.setId(UUID.randomUUID().toString());
        List<OperationDTO> operations = pageDefine.getOperations();
        if(CollectionUtils.isNotEmpty(operations)) {
            for(OperationDTO oper : operations) {
                oper.setRelationTag(executeContext.getRelationTag());
            }
        }
        component.setOperations(operations);
        layout.add(component);

        Map<String, Object> componentData = new HashMap<>();
        pageData.put("mechanismFormula", componentData);
        componentData.put("description", pageDefine.getSubDescription());
        // Each formula is taken from the first row of its query result and only when that result
        // exists, so a missing result leaves its key out of the map.
        if(queryResultSet.contains("oldFormulaData")){
            componentData.put("oldFormula", queryResultSet.get("oldFormulaData").getData().get(0));
        }
        if(queryResultSet.contains("newFormulaData")){
            componentData.put("newFormula", queryResultSet.get("newFormulaData").getData().get(0));
        }
    }

    private void setPageTitle(List<AbstractComponent> layout, Map<String, Object> pageData, TaskData taskData){
        addLayoutComponent(layout, "ACTIVITY_TITLE", "title");
        Map<String, Object> componentData = new HashMap<>();
        componentData.put("endTime", taskData.getTaskEndTime());
        componentData.put("name", taskData.getName());
        pageData.put("title", componentData);
    }
    private void setPageDescription(List<AbstractComponent> layout, Map<String, Object> pageData, TaskData taskData){
        addLayoutComponent(layout, "ACTIVITY_DESCRIPTION", "description");
        Map<String, Object> componentData = new HashMap<>();
        componentData.put("taskDueDate", taskData.getTaskDueDate());
        pageData.put("description", componentData);
    }

    private void setPageMechanismTitle(List<AbstractComponent> layout, Map<String, Object> pageData, TaskPageDefine taskPageDefine){
        addLayoutComponent(layout, "MECHANISM_ADJUSTMENT_TITLE", "mechanismTitle");
        Map<String, Object> componentData = new HashMap<>();
        componentData.put("title", taskPageDefine.getTitle());
        componentData.put("subTitle", taskPageDefine.getSubTitle());
        pageData.put("mechanismTitle", componentData);
    }

    /**
     * Unlike the other helpers, a label stores its text directly as the pageData value instead of
     * as a nested map.
     */
    private void setPageLabel(String labelSchema, String labelValue, List<AbstractComponent> layout, Map<String, Object> pageData){
        addLayoutComponent(layout, "LABEL", labelSchema);
        pageData.put(labelSchema, labelValue);
    }

    /**
     * Each component gets a random UUID, so ids differ on every build of the page.
     */
    private void addLayoutComponent(List<AbstractComponent> layout, String type, String schema){
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setType(type);
        commonComponent.setSchema(schema);
        commonComponent.setId(UUID.randomUUID().toString());
        layout.add(commonComponent);
    }
}
