/*
 * Builds plan-selection components whose choices come from the theme map service. initComponent
 * reads the task's backlog data from the execute context. When that data is present, it asks
 * createOptions for the solve plans matching the task's problematic data. Inside a TABLE parent
 * the result is a fixed-width grid column whose CaseSelectComponent editor can also carry a
 * planProgress value taken from tag definitions. Elsewhere the result is a plain SelectComponent
 * with the same options. Both outputs use the SELECT type.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CaseSelectComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.SelectComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.support.thememap.domain.SolvePlan;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("caseSelectComponent")
public class CaseSelectComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "SELECT";

    private static final String PARENT_COMPONENT_TYPE_TABLE = "TABLE";

    /**
     * This key is looked up in a tag's extended info, and its value is copied unchanged into the
     * editor's extended info.
     */
    private static final String PROGRESS_EXTEND_NAME = "planProgress";


    @Autowired
    private ThemeMapService themeMapService;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("case-select");
        metadataField.setDataType("string");
        metadataField.setDescription("方案组件");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        // The tags are attached after the add, on the same object the caller now holds.
        metadataField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(metadataField));
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // This value is read once for both branches and needs getExecuteContext() to be non-null.
        // A null task only means that no options are set.
        TaskWithBacklogData taskWithBacklogData = buildContext.getExecuteContext().getTaskWithBacklogData();
        if (PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType())) {
            GridColumnDef gridColumnDef = new GridColumnDef();
            gridColumnDef.setSchema(metadataField.getName());
            gridColumnDef.setHeaderName(metadataField.getDescription());
            gridColumnDef.setDisabled(true);
            // The width is a fixed 150px, applied whatever the field or tag says.
            gridColumnDef.setWidth(150);
            gridColumnDef.setType(COMPONENT_TYPE);
            if (metadataField.isCanEdit()) {
                gridColumnDef.setDisabled(false);
            }
            CaseSelectComponent caseSelectComponent = new CaseSelectComponent();
            // The editor is attached before it is filled. It is the same object, so the later
            // setters still reach the column's editor.
            gridColumnDef.setEditor(caseSelectComponent);
            caseSelectComponent.setId(UUID.randomUUID().toString());
            caseSelectComponent.setSchema(metadataField.getName());

            caseSelectComponent.setType(COMPONENT_TYPE);
            if (taskWithBacklogData != null) {
                // A missing taskProblematicData entry becomes an empty string, which is still sent
                // to the theme map service rather than skipped.
                String taskProblematicData = taskWithBacklogData.getBpmData().get("taskProblematicData") == null ? "" : taskWithBacklogData.getBpmData().get("taskProblematicData").toString();
                List<Map<String, Object>> options = createOptions(taskProblematicData, buildContext.getExecuteContext());
                caseSelectComponent.setOptions(options);
            }
            // An explicit tag definition wins: its planProgress is used, and the field's own tags
            // are not searched.
            if (tagDefinition != null) {
                if (tagDefinition.getExtendedInfo() != null && tagDefinition.getExtendedInfo().containsKey(PROGRESS_EXTEND_NAME)) {
                    // The extended info map is created only when planProgress is present, so an
                    // editor without it keeps a null map.
                    if (caseSelectComponent.getExtendedInfo() == null) {
                        caseSelectComponent.setExtendedInfo(new HashMap<>());
                    }
                    caseSelectComponent.getExtendedInfo().put(PROGRESS_EXTEND_NAME, tagDefinition.getExtendedInfo().get(PROGRESS_EXTEND_NAME));
                }
            }else {
                //从原始数据获取
                if(metadataField.getTagDefinitions() != null){
                    for(TagDefinition tagDefinitionItem :metadataField.getTagDefinitions() ){
                        // Only the first tag whose interpreter is caseSelectInterpreter is
                        // consulted. The break fires after that tag even when it lacks
                        // planProgress, so later matching tags are ignored.
                        if(Objects.equals("caseSelectInterpreter",tagDefinitionItem.getInterpreterServiceName())){
                            if (tagDefinitionItem.getExtendedInfo() != null && tagDefinitionItem.getExtendedInfo().containsKey(PROGRESS_EXTEND_NAME)) {
                                if (caseSelectComponent.getExtendedInfo() == null) {
                                    caseSelectComponent.setExtendedInfo(new HashMap<>());
                                }
                                caseSelectComponent.getExtendedInfo().put(PROGRESS_EXTEND_NAME, tagDefinitionItem.getExtendedInfo().get(PROGRESS_EXTEND_NAME));
                            }
                            break;
                        }
                    }
                }
            }
            return gridColumnDef;
        }
        // Outside a table the options go on a SelectComponent whose id is the field name, and
        // planProgress is not copied.
        SelectComponent selectComponent = new SelectComponent();
        selectComponent.setId(metadataField.getName());
        selectComponent.setTitle(metadataField.getDescription());
        selectComponent.setType(COMPONENT_TYPE);
        selectComponent.setSchema(metadataField.getName());
        selectComponent.setHeaderName(metadataField.getDescription());
        if (taskWithBacklogData != null) {
            String taskProblematicData = taskWithBacklogData.getBpmData().get("taskProblematicData") == null ? "" : taskWithBacklogData.getBpmData().get("taskProblematicData").toString();
            List<Map<String, Object>> options = createOptions(taskProblematicData, buildContext.getExecuteContext());
            selectComponent.setOptions(options);
        }
        return selectComponent;
    }

    /**
     * Each solve plan becomes an option with the plan name as title and the plan id as value, in
     * the order the service returns them. The plans are requested for the locale in the execute
     * context. A null or empty result gives an empty list, never null.
     */
    private List<Map<String, Object>> createOptions(String dataName, ExecuteContext executeContext) {
        List<Map<String, Object>> options = new ArrayList<>();
        //调用thememap服务，获取问题数据select选择项
        List<SolvePlan> solvePlans = themeMapService.getSolvePlan(dataName, executeContext.getLocale());
        if (CollectionUtils.isNotEmpty(solvePlans)) {
            for (SolvePlan solvePlan : solvePlans) {
                Map<String, Object> option = new HashMap<>();
                option.put("title", solvePlan.getName());
                option.put("value", solvePlan.getPlanId());
                options.add(option);
            }
        }
        return options;
    }

}
