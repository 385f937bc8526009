/*
 * Builds the page for a mechanism position suggestion task in the same two steps as the approval
 * page. BuildDataSource puts the task data, content title and empty messages into a new page data
 * map and returns no query result; BuildLayout then fills that map and a list of map components.
 * This page uses a TASK_MECHANISM_ADJUSTMENT component and shows the raw standard_difference_rate
 * in the mechanism title. It adds no sign-off link or formula group, and gives a SubmitType only
 * to the first submit action. The layout list is attached to the form at the very end.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.Action;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.QueryAction;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.TaskData;
import com.drarenor.athena.uibot.domain.TemplateContentData;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.tag.service.TagService;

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
public class MechanismPositionSuggestionPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {

    @Autowired
    TagService tagService;

    /**
     * Spring injects this; setPageDetail uses it for the global parameter query.
     */
    @Autowired
    DataQueryService dataQueryService;

    @Override
    public String supportKey() {
        // Fixed key that identifies this template among the page templates.
        return "webplatform-mechanism-positionsuggestion-performer";
    }


    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // BuildLayout reads this map back from the form, so uiBot__activity must be stored here
        // first.
        Map<String, Object> pageData = new HashMap<>();
        dynamicForm.setPageData(pageData);
        //拼装名称description等
        TaskData taskData = createTaskData(executeContext, pageDefine, null);
        pageData.put("uiBot__activity", taskData);
        TemplateContentData templateContentData = new TemplateContentData();
        String contentTitle = taskData.getName();
        // A blank or null task name leaves both the title and the subtitle unset.
        if (StringUtils.isNotBlank(contentTitle)) {
            templateContentData.setTitle(contentTitle);
            templateContentData.setSubTitle(contentTitle);
        }

        pageData.put("uiBot__content", templateContentData);
        // Empty strings, not absent keys, so the page can always read these entries.
        pageData.put("uiBot__prompt_message", "");
        pageData.put("approvalMessage", "");

        super.appendFixedParameters(pageData, pageDefine);

        return null;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
        Map<String, Object> pageData = dynamicForm.getPageData();
        // The TaskData stored by BuildDataSource; it provides the end time and name for the title.
        TaskData flowNodeData = (TaskData) dynamicForm.getPageData().get("uiBot__activity");
        List layout = new ArrayList<>();
        ProjectData projectData = executeContext.getProjectData();

        TaskWithBacklogData taskData = executeContext.getTaskWithBacklogData();
        // The page define must have a data source set; its first query action is passed to
        // setPageDescription.
        QueryAction action = pageDefine.getDataSourceSet().getFirstAction();
        pageData.put("uibot__projectData", projectData);
        pageData.put("uibot__taskData", taskData);
        Map<String, Object> mechanismFormulaData = new HashMap<>();
        pageData.put("mechanismFormula", mechanismFormulaData);
        Map<String, Object> newFormulaData = new HashMap<>();
        mechanismFormulaData.put("newFormula", newFormulaData);
        // Both values come from the task's BPM data; a missing key stores null, while a null BPM
        // data map throws.
        newFormulaData.put("instanceId", taskData.getBpmData().get("instanceId"));
        newFormulaData.put("mechanismKey", taskData.getBpmData().get("mechanismKey"));
        // Component order: title, description, mechanism title, mechanismDesc label, then the
        // adjustment component.
        setPageTitle(projectData, layout, pageData, flowNodeData, taskData);
        setPageDescription(projectData, layout, pageData,action);
        setPageMechanismTitle(layout, pageData, pageDefine,taskData);
        setPageLabel("mechanismDesc", pageDefine.getDescription(), layout, pageData);
        setPageMechanismAdjustment(layout, pageDefine);
        // A JSON round trip yields a plain PageDefine whose execute context is exposed under
        // executeContext.
        String string = JsonUtils.objectToString(pageDefine);
        PageDefine bpmAction = JsonUtils.jsonToObject(string, PageDefine.class);
        pageData.put("executeContext", bpmAction.getExecuteContext());
        setPageDetail(executeContext, pageData);
        // 完成提示
        dynamicForm.setFinished(pageDefine.getFinished());
        dynamicForm.setFinishedTitle(pageDefine.getFinishedTitle());
        // Only the first submit action gets the non-batch SubmitType bound to mechanismFormula.
        // Any others keep the submit type they already had.
        if (CollectionUtils.isNotEmpty(pageDefine.getSubmitActions())) {
            SubmitType submitType = new SubmitType();
            submitType.setIsBatch(false);
            submitType.setSchema("mechanismFormula");
            pageDefine.getSubmitActions().get(0).setSubmitType(submitType);
        }
        dynamicForm.setActions(pageDefine.getSubmitActions());
        // The layout is attached last, after every component has been appended.
        dynamicForm.setLayout(layout);
    }

    /**
     * The result of system.parameter.data.get is stored only when it is non-null, so
     * uibot__global_parameter may be absent.
     */
    private void setPageDetail(ExecuteContext executeContext, Map<String, Object> pageData) {
        Map<String, Object> data = dataQueryService.queryByActionId(executeContext, "system.parameter.data.get");
        if (data != null) {
            pageData.put("uibot__global_parameter", data);
        }
    }

    /**
     * An inv_data attach target goes under operations, and failing that an openChart operate goes
     * under chartOperations. A later match replaces the earlier single-element list. A matching
     * operation needs a non-null execute context on the page define to copy its relation tag.
     */
    private void setPageMechanismAdjustment(List<Object> layout, PageDefine bpmActionDTO) {
        Map<String, Object> mechanismAdjustment = new HashMap<>();
        mechanismAdjustment.put("type", "TASK_MECHANISM_ADJUSTMENT");
        mechanismAdjustment.put("schema", "taskAdjustment");
        mechanismAdjustment.put("id", UUID.randomUUID().toString());
        layout.add(mechanismAdjustment);
        List<OperationDTO> operationDTOS = bpmActionDTO.getOperations();
        if (CollectionUtils.isNotEmpty(operationDTOS)) {
            for (OperationDTO oper : operationDTOS) {
                if (oper.getAttach() != null && "inv_data".equals(oper.getAttach().getTarget())) {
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
     * standard_difference_rate must exist and parse as a double, or the call throws. It is shown
     * with a fixed Chinese prefix as a default-locale percentage, so 0.05 becomes 5%.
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
     * The description data holds the project start time under taskStartTime.
     */
    private void setPageDescription(ProjectData projectData, List<Object> layout, Map<String, Object> pageData, Action action) {
        this.addLayoutComponent(layout, "ACTIVITY_DESCRIPTION", "description");
        Map<String, Object> descriptionData = new HashMap<>();
        descriptionData.put("taskStartTime", projectData.getStartTime());
        pageData.put("description", descriptionData);
    }

    /**
     * Unlike the approval page, the mechanism title carries the raw, unformatted
     * standard_difference_rate value from the BPM data instead of a data_count.
     */
    private void setPageMechanismTitle(List<Object> layout, Map<String, Object> pageData, PageDefine bpmAction, TaskWithBacklogData taskWithBacklogData) {
        Map<String, Object> bpmData = taskWithBacklogData.getBpmData();
        this.addLayoutComponent(layout, "MECHANISM_ADJUSTMENT_TITLE", "mechanismTitle");
        Map<String, Object> descriptionData = new HashMap<>();
        descriptionData.put("title", bpmAction.getTitle());
        descriptionData.put("subTitle", bpmAction.getSubTitle());
        descriptionData.put("standard_difference_rate", bpmData.get("standard_difference_rate"));
        pageData.put("mechanismTitle", descriptionData);
    }


    /**
     * The LABEL component and its text share the key, so the schema resolves to the stored
     * description.
     */
    private void setPageLabel(String key, String description, List<Object> layout, Map<String, Object> pageData) {
        this.addLayoutComponent(layout, "LABEL", key);
        pageData.put(key, description);
    }

    /**
     * Each map component gets a fresh random UUID id on every build.
     */
    private void addLayoutComponent(List<Object> layout, String type, String schema) {
        Map<String, Object> cmpt = new HashMap<>();
        cmpt.put("type", type);
        cmpt.put("schema", schema);
        cmpt.put("id", UUID.randomUUID().toString());
        layout.add(cmpt);
    }

}
