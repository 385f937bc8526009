/*
 * Turns a metadata field into a sign-off progress widget whose shape depends on where it sits.
 * Under a parent of type TABLE it becomes a grid column, and anywhere else it becomes a
 * select-style form component. Both shapes get the same option list, read from the field's tag
 * definitions whose code is SIGN_OFF_PROGRESS, so one tag configuration drives both table and form
 * rendering. The demo entry point builds a string field, appends it to the caller's response list
 * and hands it to the inherited createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.SelectComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 签核进度组件
 */
@Service("signOffProgressComponent")
public class SignOffProgressComponentImpl extends AbstractComponentService implements ComponentService {
    /**
     * Serves as the component type on both shapes and as the tag code createOptions looks for, so
     * renaming it also changes which tags supply options.
     */
    private static final String COMPONENT_TYPE = "SIGN_OFF_PROGRESS";

    private static final String PARENT_COMPONENT_TYPE_TABLE = "TABLE";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,
                                               List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName(COMPONENT_TYPE);
        metadataField.setDescription("签核组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);

        // The caller's list is mutated, and the field is added before any component is built from
        // it.
        responseFields.add(metadataField);

        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The constant comes first in equals, so a null parent type falls through to the form
        // shape instead of throwing.
        if (PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType())) {
            return gridComponent(metadataField,buildContext.getExecuteContext());
        }
        return formComponent(metadataField);
    }

    private AbstractComponent formComponent(MetadataField metadataField) {
        SelectComponent labelTitleComponent = new SelectComponent();
        //id和字段相关
        labelTitleComponent.setId(
                metadataField.getName()
        );
        labelTitleComponent.setType(COMPONENT_TYPE);
        //schema需要和元数据字段相同
        labelTitleComponent.setSchema(metadataField.getName());

        labelTitleComponent.setTitle(metadataField.getDescription());

        labelTitleComponent.setOptions(createOptions(metadataField));

        return labelTitleComponent;

    }

    private AbstractComponent gridComponent(MetadataField metadataField,ExecuteContext executeContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        gridColumnDef.setType(COMPONENT_TYPE);
        gridColumnDef.setOptions(createOptions(metadataField));

        // Sets the display width on the passed field itself as well as on the column, so the field
        // leaves this call with width 100.
        metadataField.setDisplayWidth(100);
        gridColumnDef.setWidth(100);
        return gridColumnDef;
    }

    private List<Map<String, Object>> createOptions(MetadataField metadataField) {
        List<Map<String , Object>> options = new ArrayList<>();
        // A field without tag definitions yields an empty, non-null option list.
        if(metadataField.getTagDefinitions()==null){
            return options;
        }
        for (TagDefinition tagDefinition : metadataField.getTagDefinitions()) {
            if(COMPONENT_TYPE.equals(tagDefinition.getCode())){
                // A matching tag without an "option" entry ends the whole scan. Options already
                // collected from earlier matching tags are returned, and later tags are not
                // examined.
                if(tagDefinition.getExtendedInfo().get("option")==null){
                    return options;
                }
                Map<String , Object>  option = (Map<String , Object>) tagDefinition.getExtendedInfo().get("option");
                // Each map entry becomes one option, with the key as value and the mapped object
                // as title, in the map's iteration order; e.g. {"1": "Approved"} gives [{value:
                // "1", title: "Approved"}]. Several matching tags append to the same list.
                option.forEach((k,v)->{
                    Map<String , Object> o = new HashMap<>();
                    o.put("value",k);
                    o.put("title",v);
                    options.add(o);
                });
            }
        }
        return options;
    }
}
