/*
 * Builds SELECT_CONFIGURABLE components. Under a TABLE parent it returns a GridColumnDef whose
 * options and formula come from the field's own tag definitions with interpreter
 * selectConfigurableInterpreter; under any other parent it returns a LabelTitleComponent that
 * carries only id, title, type, schema and header, with no options. The demo builds such a tag
 * holding a null formula and two fixed options.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("selectConfigurableComponent")
public class SelectConfigurableComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE="SELECT_CONFIGURABLE";
    private static final String PARENT_COMPONENT_TYPE_TABLE ="TABLE";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext,String path,List<MetadataField> responseFields) {
        MetadataField metadataField=new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("selectConfigurableComponent");
        metadataField.setDescription("选择组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);
        // The tag goes both onto the field and to createComponent, because createOptions reads the
        // field's tag list, not the tagDefinition argument.
        TagDefinition tagDefinition = new TagDefinition();
        tagDefinition.setInterpreterServiceName("selectConfigurableInterpreter");
        tagDefinition.setExtendedInfo(new HashMap<>());
        tagDefinition.getExtendedInfo().put("formula",null);
        List<Map<String,Object>> options=new ArrayList<>();
        tagDefinition.getExtendedInfo().put("options",options);
        Map<String,Object> option=new HashMap<>();
        option.put("value", "1");
        option.put("title", "更换");
        options.add(option);

        Map<String,Object> option2=new HashMap<>();
        option2.put("value", "2");
        option2.put("title", "维修");
        options.add(option2);

        metadataField.setTagDefinitions(new ArrayList<>());
        metadataField.getTagDefinitions().add(tagDefinition);
        return createComponent(metadataField,tagDefinition,null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField,TagDefinition tagDefinition,BuildContext buildContext) {
        // Only "TABLE" selects the grid form; unlike the plain select, a BASE_DATA_MANAGER_TABLE
        // parent gets the label form.
        if(PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType())){
            GridColumnDef gridColumnDef=new GridColumnDef();
            gridColumnDef.setSchema(metadataField.getName());
            gridColumnDef.setHeaderName(metadataField.getDescription());
            gridColumnDef.setType(COMPONENT_TYPE);
            // 默认是不可编辑和不可操作的，通过业务组件进行设计
            gridColumnDef.setDisabled(true);
            // Only the disabled flag follows canEdit here; the editable flag is never set.
            if(metadataField.isCanEdit()){
                gridColumnDef.setDisabled(false);
            }

            List<Map<String, Object>> options = createOptions(metadataField, gridColumnDef);
            gridColumnDef.setOptions(options);

            return gridColumnDef;
        }
        else{
            LabelTitleComponent labelTitleComponent=new LabelTitleComponent();
            labelTitleComponent.setId(metadataField.getName());
            labelTitleComponent.setTitle(metadataField.getDescription());
            labelTitleComponent.setType(COMPONENT_TYPE);
            labelTitleComponent.setSchema(metadataField.getName());
            labelTitleComponent.setHeaderName(metadataField.getDescription());

            return labelTitleComponent;
        }

    }

    /**
     * Scans every tag definition on the field; if several have the matching interpreter, the last
     * one wins for both options and formula. A field without tag definitions, or without a
     * matching tag, gets an empty list, and a matching tag without an "options" entry gives null.
     */
    private List<Map<String,Object>> createOptions(MetadataField metadataField, GridColumnDef gridColumnDef) {
        List<Map<String, Object>> options = new ArrayList<>();
        if(null == metadataField.getTagDefinitions()){
            return options;
        }
        for(TagDefinition tagDefinition : metadataField.getTagDefinitions()){
            if("selectConfigurableInterpreter".equals(tagDefinition.getInterpreterServiceName())){
                //标签方式生成的组件
                options = (List<Map<String, Object>>) tagDefinition.getExtendedInfo().get("options");
                // A matching tag must have non-null extendedInfo; a null formula becomes "", and
                // any other value is stored through toString.
                gridColumnDef.setFormula(tagDefinition.getExtendedInfo().get("formula")==null ? "" : tagDefinition.getExtendedInfo().get("formula").toString());
            }
        }

        return options;
    }
}
