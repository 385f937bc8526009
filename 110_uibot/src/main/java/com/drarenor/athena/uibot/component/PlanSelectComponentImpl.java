/*
 * Builds a PLAN_SELECT selector for picking a handling plan. Inside a TABLE parent it returns a
 * GridColumnDef wrapping a PlanSelectComponent and copies plan-progress data from the tag
 * definition into it. When there is no tag definition, that data comes from the field's first
 * caseSelectInterpreter tag instead. Outside a table it returns a standalone PlanSelectComponent.
 * createOptions picks the option list from sources in a fixed order: explicit PlanSelectDefinition
 * options, then a solve-plan lookup by name, then editor options in the tag's extended info, then
 * a solve-plan lookup keyed by the task's problematic data. Solve-plan lookups go through
 * ThemeMapService in getKmOptions, which turns each plan into a title/value/approve map.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.EditorDefineDTO;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.PlanSelectComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.support.thememap.domain.SolvePlan;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.tag.domain.PlanSelectDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 处理方案选择
 */
@Service
public class PlanSelectComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * 组件类型
     */
    private static final String COMPONENT_TYPE = "PLAN_SELECT";

    /**
     * Compared against the build context's parent component type to choose between the grid-column
     * and standalone branches.
     */
    private static final String PARENT_COMPONENT_TYPE_TABLE = "TABLE";

    /**
     * 进展扩展字段名称
     */
    private static final String PROGRESS_EXTEND_NAME = "planProgress";

    /**
     * Used only by getKmOptions to fetch solve plans by name and locale.
     */
    @Autowired
    private ThemeMapService themeMapService;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {

        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName(COMPONENT_TYPE);
        metadataField.setDescription("多选组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The demo field gets an empty, non-null sub-field list.
        metadataField.setSubFields(new ArrayList<>());

        // The demo definition carries two fixed options. If it reaches createOptions, this
        // non-empty list is returned as is and no solve-plan lookup is made.
        PlanSelectDefinition selectDefinition = new PlanSelectDefinition();
        List<Map<String, Object>> options = new ArrayList<>();
        selectDefinition.setOptions(options);
        // Each option is a map with value and title keys, the same keys getKmOptions writes, minus
        // approve.
        Map<String, Object> option = new HashMap<>();
        option.put("value", "1");
        option.put("title", "更换");
        options.add(option);
        Map<String, Object> option2 = new HashMap<>();
        option2.put("value", "2");
        option2.put("title", "维修");
        options.add(option2);
        responseFields.add(metadataField);
        return createComponent(metadataField, selectDefinition, null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField,
                                           TagDefinition tagDefinition,BuildContext buildContext) {

        // The constant is on the left, so a null parent component type falls to the standalone
        // branch instead of throwing.
        if (PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType())) {//在table组件中的情况

            GridColumnDef gridColumnDef = new GridColumnDef();
            gridColumnDef.setSchema(metadataField.getName());
            gridColumnDef.setHeaderName(metadataField.getDescription());
            // The net effect is disabled = !canEdit: true by default, cleared when the field is
            // editable.
            gridColumnDef.setDisabled(true);
            if (metadataField.isCanEdit()) {
                gridColumnDef.setDisabled(false);
            }

            gridColumnDef.setWidth(120);

            PlanSelectComponent planSelectComponent = new PlanSelectComponent();
            // The editor is attached before it is populated; the column holds this same object, so
            // the settings below are seen through gridColumnDef.
            gridColumnDef.setEditor(planSelectComponent);

            planSelectComponent.setId(UUID.randomUUID().toString());
            planSelectComponent.setSchema(metadataField.getName());
            planSelectComponent.setType(COMPONENT_TYPE);

            List<Map<String, Object>> options = createOptions(buildContext, metadataField, tagDefinition);

            planSelectComponent.setOptions(options);

            // The field's tag definitions are iterated directly, so that list must be non-null
            // when no tag definition is passed.
            if(tagDefinition==null){
                // 取字段上第一个caseSelectInterpreter标签的方案进展数据
                for (TagDefinition tagDefinitionItem:metadataField.getTagDefinitions()) {
                    // Only the first caseSelectInterpreter tag is looked at. The loop breaks after
                    // it whether or not it carried progress data.
                    if(Objects.equals("caseSelectInterpreter", tagDefinitionItem.getInterpreterServiceName())){
                        if(tagDefinitionItem.getExtendedInfo()!=null && tagDefinitionItem.getExtendedInfo().containsKey(PROGRESS_EXTEND_NAME) ){
                            // The map is created only when missing, so any extended info already
                            // on the component is kept.
                            if (planSelectComponent.getExtendedInfo()==null){
                                planSelectComponent.setExtendedInfo(new HashMap<>());

                            }
                            planSelectComponent.getExtendedInfo().put(PROGRESS_EXTEND_NAME,tagDefinitionItem.getExtendedInfo().get(PROGRESS_EXTEND_NAME));
                        }
                        break;

                    }

                }
                return gridColumnDef;
            }
            // 添加方案进展数据
            if (tagDefinition.getExtendedInfo() != null && tagDefinition.getExtendedInfo().containsKey(PROGRESS_EXTEND_NAME)) {
                if (planSelectComponent.getExtendedInfo() == null) {
                    planSelectComponent.setExtendedInfo(new HashMap<>());
                }
                planSelectComponent.getExtendedInfo().put(PROGRESS_EXTEND_NAME, tagDefinition.getExtendedInfo().get(PROGRESS_EXTEND_NAME));
            }
            return gridColumnDef;

        }else{//不在table组件中的情况
            // The standalone selector uses the field name as id and the description as both title
            // and header. It carries no disabled flag and no progress data.
            PlanSelectComponent selectComponent = new PlanSelectComponent();
            selectComponent.setId(metadataField.getName());
            selectComponent.setTitle(metadataField.getDescription());
            selectComponent.setType(COMPONENT_TYPE);
            selectComponent.setSchema(metadataField.getName());
            selectComponent.setHeaderName(metadataField.getDescription());

            List<Map<String, Object>> options = createOptions(buildContext, metadataField, tagDefinition);

            selectComponent.setOptions(options);
            return selectComponent;
        }

    }

    /**
     * Returns the first non-empty source, in order. Example: a PlanSelectDefinition with empty
     * options and solve plan name X looks up X. If that finds nothing, it tries the editor
     * options, then the task's problematic data. The result may be empty but is never null.
     */
    private List<Map<String, Object>> createOptions(BuildContext buildContext, MetadataField metadataField, TagDefinition tagDefinition) {
        if(tagDefinition instanceof PlanSelectDefinition) {
            PlanSelectDefinition planSelectDefinition = (PlanSelectDefinition) tagDefinition;
            // A null or empty option list falls through to the solve-plan lookup.
            if(planSelectDefinition.getOptions() != null && planSelectDefinition.getOptions().size() > 0) {
                return planSelectDefinition.getOptions();
            }
            List<Map<String, Object>> options = getKmOptions(planSelectDefinition.getSolvePlanName(), buildContext.getExecuteContext());
            if(CollectionUtils.isNotEmpty(options)) {
                return options;
            }
        }
        // The execute context is read without a check, so any path reaching this line needs one;
        // task data itself may be null.
        TaskWithBacklogData taskWithBacklogData = buildContext.getExecuteContext().getTaskWithBacklogData();
        String taskProblematicData;
        List<Map<String, Object>> options = new ArrayList<>();
        if(tagDefinition != null) {
            if(tagDefinition.getExtendedInfo() != null && tagDefinition.getExtendedInfo().containsKey("editor")) {
                // Editor info that is not an EditorDefineDTO is ignored, and options stay empty
                // for the fallback.
                if(tagDefinition.getExtendedInfo().get("editor") instanceof EditorDefineDTO) {
                    EditorDefineDTO editorDefineDTO = (EditorDefineDTO) tagDefinition.getExtendedInfo().get("editor");
                    if(editorDefineDTO.getOptions() != null) {
                        // Each option map is rebuilt into a new map. String or Map values are
                        // localized for the current language through MessageUtils, and all other
                        // values are copied unchanged.
                        List<Map<String, Object>> editorOptions = editorDefineDTO.getOptions().stream().map(operationItem -> {
                            Map<String, Object> newOperation = new HashMap<>();
                            for (Map.Entry<String, Object> stringObjectEntry : operationItem.entrySet()) {
                                Object valueObj = stringObjectEntry.getValue();
                                if (valueObj instanceof String || valueObj instanceof Map) {
                                    newOperation.put(stringObjectEntry.getKey(), MessageUtils.getMessageByCurrentLanguage(valueObj));
                                } else {
                                    newOperation.put(stringObjectEntry.getKey(), valueObj);
                                }
                            }
                            return newOperation;

                        }).collect(Collectors.toList());
                        options.addAll(editorOptions);
                        // Once editor options are taken, the caller's field has its operations
                        // cleared, so building options changes the passed-in MetadataField.
                        metadataField.setOperations(null);
                    }
                }
            }
        }
        // The task-data fallback runs only when no editor options were found and task data exists;
        // otherwise an empty list is returned.
        if(CollectionUtils.isEmpty(options) && taskWithBacklogData != null) {
            // A missing taskProblematicData entry becomes an empty string, and the lookup is still
            // made with that name.
            taskProblematicData = taskWithBacklogData.getBpmData().get("taskProblematicData") == null?"":taskWithBacklogData.getBpmData().get("taskProblematicData").toString();
            options = getKmOptions(taskProblematicData, buildContext.getExecuteContext());
        }
        return options;
    }

    /**
     * Turns each solve plan into an option whose title is the plan name, value the plan id and
     * approve its approval flag. The options keep the order the service returns. A null or empty
     * result gives an empty list.
     */
    private List<Map<String, Object>> getKmOptions(String dataName, ExecuteContext executeContext) {
        List<Map<String, Object>> options = new ArrayList<>();
        // The lookup uses the execute context's locale, so executeContext must be non-null.
        List<SolvePlan> solvePlans = themeMapService.getSolvePlan(dataName, executeContext.getLocale());
        if (CollectionUtils.isNotEmpty(solvePlans)) {
            for (SolvePlan solvePlan : solvePlans) {
                Map<String, Object> option = new HashMap<>();
                option.put("title", solvePlan.getName());
                option.put("value", solvePlan.getPlanId());
                option.put("approve", solvePlan.getEnableApprove());
                options.add(option);
            }
        }
        return options;
    }
}
