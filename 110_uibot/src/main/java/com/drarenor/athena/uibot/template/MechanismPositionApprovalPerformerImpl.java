/*
 * Builds the page for a mechanism position approval task as a dynamic form. BuildLayout relies on
 * BuildDataSource having run first: BuildDataSource creates the page data map, stores the task
 * data, content title and empty messages in it, and returns no query result. BuildLayout then
 * reads that map back from the form, adds project, task and formula data, and appends components
 * in display order. Each component's schema names the page data key it renders. Every submit
 * action is bound to the mechanismFormula entry, whose nested newFormula map carries the workflow
 * instance id and mechanism key.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.TaskData;
import com.drarenor.athena.uibot.domain.TemplateContentData;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MechanismPositionApprovalPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {

    /**
     * Spring injects this; only setPageDetail uses it, to fetch global parameters.
     */
    @Autowired
    DataQueryService dataQueryService;

    /**
     * Fixed key that identifies this template; the suggestion and charge templates return keys of
     * their own.
     */
    @Override
    public String supportKey() {
        return "webplatform-mechanism-positionapproval-performer";
    }


    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // A fresh map replaces any page data on the form. BuildLayout reads it back through
        // getPageData, so uiBot__activity must be stored here before the layout is built.
        Map<String, Object> pageData = new HashMap<>();
        dynamicForm.setPageData(pageData);
        //拼装名称description等
        TaskData taskData = createTaskData(executeContext, pageDefine, null);
        pageData.put("uiBot__activity", taskData);
        TemplateContentData templateContentData = new TemplateContentData();
        String contentTitle = taskData.getName();
        // Title and subtitle stay unset when the task name is null, empty or only whitespace.
        if (StringUtils.isNotBlank(contentTitle)) {
            templateContentData.setTitle(contentTitle);
            templateContentData.setSubTitle(contentTitle);
        }

        pageData.put("uiBot__content", templateContentData);
        // Both messages start as empty strings rather than being absent, so the keys always exist
        // in page data.
        pageData.put("uiBot__prompt_message", "");
        pageData.put("approvalMessage", "");

        super.appendFixedParameters(pageData, pageDefine);

        // No query result is produced; the layout is built only from the context and page data.
        return null;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine bpmActionDTO, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
        Map<String, Object> pageData = dynamicForm.getPageData();
        // The TaskData stored by BuildDataSource; it supplies the end time and name for the title.
        TaskData flowNodeData = (TaskData) dynamicForm.getPageData().get("uiBot__activity");
        // A raw list, so it can hold both CommonComponent objects and plain maps, in the order the
        // calls below append them.
        List layout = new ArrayList<>();
        ProjectData projectData = executeContext.getProjectData();
        TaskWithBacklogData taskData = executeContext.getTaskWithBacklogData();

        Map<String, Object> style = dynamicForm.getStyle();
        dynamicForm.setLayout(layout);
        dynamicForm.setPageData(pageData);
        dynamicForm.setStyle(style);
        pageData.put("uibot__projectData", projectData);
        pageData.put("uibot__taskData", taskData);
        Map<String, Object> mechanismFormulaData = new HashMap<>();
        pageData.put("mechanismFormula", mechanismFormulaData);
        Map<String, Object> newFormulaData = new HashMap<>();
        mechanismFormulaData.put("newFormula", newFormulaData);
        // Both values come from the task's BPM data. A missing key stores null, but a null BPM
        // data map throws here.
        newFormulaData.put("instanceId", taskData.getBpmData().get("instanceId"));
        newFormulaData.put("mechanismKey", taskData.getBpmData().get("mechanismKey"));
        // Call order fixes component order: title, description, mechanism title, sign-off progress
        // link, description label, adjustment, and finally the formula group added by
        // setPageRemark.
        setPageTitle(projectData, layout, pageData, flowNodeData, taskData);
        setPageDescription(projectData, layout, pageData);
        setPageMechanismTitle(layout, pageData, bpmActionDTO);
        createSignOffProgressLink(layout);
        setPageLabel("mechanismDesc", bpmActionDTO.getDescription(), layout, pageData);
        setPageMechanismAdjustment(layout, bpmActionDTO);
        // Turns the TaskPageDefine into a plain PageDefine through a JSON round trip, then exposes
        // its execute context to the page under executeContext.
        String string = JsonUtils.objectToString(bpmActionDTO);
        PageDefine bpmAction = JsonUtils.jsonToObject(string, PageDefine.class);
        pageData.put("executeContext", bpmAction.getExecuteContext());
        dynamicForm.setFinished(bpmActionDTO.getFinished());
        dynamicForm.setFinishedTitle(bpmActionDTO.getFinishedTitle());
        dynamicForm.setActions(bpmActionDTO.getSubmitActions());
        setPageRemark(layout, pageData);
        // Every submit action, not only the first, gets its own non-batch SubmitType whose schema
        // is mechanismFormula. This ties submission to that page data entry.
        if (CollectionUtils.isNotEmpty(bpmActionDTO.getSubmitActions())) {
            for (SubmitAction action : bpmActionDTO.getSubmitActions()) {
                SubmitType submitType = new SubmitType();
                submitType.setIsBatch(false);
                submitType.setSchema("mechanismFormula");
                action.setSubmitType(submitType);
            }
        }

        setPageDetail(executeContext, pageData);

    }

    /**
     * Queries the action system.parameter.data.get. The result is stored under
     * uibot__global_parameter only when it is non-null, so that key is absent otherwise.
     */
    private void setPageDetail(ExecuteContext executeContext, Map<String, Object> pageData) {
        Map<String, Object> data = dataQueryService.queryByActionId(executeContext, "system.parameter.data.get");
        if (data != null) {
            pageData.put("uibot__global_parameter", data);
        }
    }

    /**
     * Adds a sign-off progress link bound to uiBot__activity, the task data stored by
     * BuildDataSource. Its id is a fresh random UUID.
     */
    private void createSignOffProgressLink(List<Object> layout) {
        CommonComponent component = new CommonComponent();
        component.setId(UUID.randomUUID().toString());
        component.setType("SIGN_OFF_PROGRESS_LINK");
        component.setSchema("uiBot__activity");
        layout.add(component);
    }


    /**
     * Adds a FORMGROUP bound to mechanismFormula that contains one nested FORMGROUP bound to
     * newFormula. This mirrors how BuildLayout nests newFormula inside mechanismFormula in page
     * data.
     */
    private void setPageRemark(List<Object> layout, Map<String, Object> pageData) {
        Map<String, Object> formulaIntroduction = new HashMap<>();
        formulaIntroduction.put("id", UUID.randomUUID().toString());
        formulaIntroduction.put("type", "FORMGROUP");
        formulaIntroduction.put("schema", "mechanismFormula");
        layout.add(formulaIntroduction);

        Map<String, Object> remark = new HashMap<>();
        remark.put("id", UUID.randomUUID().toString());
        remark.put("type", "FORMGROUP");
        remark.put("schema", "newFormula");
        List<Object> groups = new ArrayList<>();
        groups.add(remark);
        // The group list is attached after the outer map is already in the layout. This works
        // because the layout holds a reference to the same map.
        formulaIntroduction.put("group", groups);
    }

    /**
     * Adds a TASK_MECHANISM_SIGN_OFF component and attaches at most one data operation and one
     * chart operation to it. An operation whose attach target is inv_data goes under operations;
     * failing that, one whose operate is openChart goes under chartOperations. Each match replaces
     * the earlier single-element list, so with two inv_data operations only the later one remains.
     */
    private void setPageMechanismAdjustment(List<Object> layout, PageDefine bpmActionDTO) {
        Map<String, Object> mechanismAdjustment = new HashMap<>();
        mechanismAdjustment.put("type", "TASK_MECHANISM_SIGN_OFF");
        mechanismAdjustment.put("schema", "taskAdjustment");
        mechanismAdjustment.put("id", UUID.randomUUID().toString());
        layout.add(mechanismAdjustment);
        List<OperationDTO> operationDTOS = bpmActionDTO.getOperations();
        if (CollectionUtils.isNotEmpty(operationDTOS)) {
            for (OperationDTO oper : operationDTOS) {
                if (oper.getAttach() != null && "inv_data".equals(oper.getAttach().getTarget())) {
                    // Matching operations take the relation tag of the page define's execute
                    // context, which therefore must not be null.
                    oper.setRelationTag(bpmActionDTO.getExecuteContext().getRelationTag());
                    List<Object> listOpers = new ArrayList<>();
                    listOpers.add(oper);
                    mechanismAdjustment.put("operations", listOpers);
                } else if ("openChart".equals(oper.getOperate())) {
                    oper.setRelationTag(bpmActionDTO.getExecuteContext().getRelationTag());
                    List<Object> listOpers = new ArrayList<>();
                    listOpers.add(oper);
                    mechanismAdjustment.put("chartOperations", listOpers);
                }
            }
        }
    }

    /**
     * standard_difference_rate must be present in the BPM data and must parse as a double, or
     * toString or valueOf throws. The target text is a fixed Chinese prefix followed by the rate
     * as a percentage in the default locale, so 0.05 becomes 5%. The taskData argument is the
     * activity TaskData and supplies the end time and name.
     */
    private void setPageTitle(ProjectData projectData, List<Object> layout, Map<String, Object> pageData, TaskData taskData, TaskWithBacklogData dto) {
        Map<String, Object> bpmData = dto.getBpmData();
        Double valueRange = Double.valueOf(bpmData.get("standard_difference_rate").toString());
        this.addLayoutComponent(layout, "ACTIVITY_TITLE", "title");
        Map<String, Object> titleData = new HashMap<>();
        titleData.put("endTime", taskData.getEndTime());
        titleData.put("name", taskData.getName());
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        titleData.put("target", "差异率小于" + percentFormat.format(valueRange));
        titleData.put("projectStartTime", projectData.getStartTime());
        pageData.put("title", titleData);
    }


    /**
     * The description component shows the project start time under taskStartTime.
     */
    private void setPageDescription(ProjectData projectData, List<Object> layout, Map<String, Object> pageData) {
        this.addLayoutComponent(layout, "ACTIVITY_DESCRIPTION", "description");
        Map<String, Object> descriptionData = new HashMap<>();
        descriptionData.put("taskStartTime", projectData.getStartTime());
        pageData.put("description", descriptionData);
    }

    /**
     * Title and subtitle come from the page define, and data_count is always 0 on this page.
     */
    private void setPageMechanismTitle(List<Object> layout, Map<String, Object> pageData, TaskPageDefine bpmAction) {
        this.addLayoutComponent(layout, "MECHANISM_ADJUSTMENT_TITLE", "mechanismTitle");
        Map<String, Object> descriptionData = new HashMap<>();
        descriptionData.put("title", bpmAction.getTitle());
        descriptionData.put("subTitle", bpmAction.getSubTitle());
        descriptionData.put("data_count", 0);
        pageData.put("mechanismTitle", descriptionData);
    }


    /**
     * Binds a LABEL component to key and stores the text under the same key, so the component's
     * schema resolves to it. Here it is called with the page define's description under
     * mechanismDesc.
     */
    private void setPageLabel(String key, String description, List<Object> layout, Map<String, Object> pageData) {
        this.addLayoutComponent(layout, "LABEL", key);
        pageData.put(key, description);
    }

    /**
     * Shared builder for plain map components. Each one gets a new random UUID id, so ids differ
     * on every page build.
     */
    private void addLayoutComponent(List<Object> layout, String type, String schema) {
        Map<String, Object> cmpt = new HashMap<>();
        cmpt.put("type", type);
        cmpt.put("schema", schema);
        cmpt.put("id", UUID.randomUUID().toString());
        layout.add(cmpt);
    }

}
