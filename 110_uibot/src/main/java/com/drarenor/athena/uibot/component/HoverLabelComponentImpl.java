/*
 * Produces a HOVERLABEL grid column that shows a field by schema and description.
 * initDemoComponent builds a sample string field with a "plan_type" tag definition bound to
 * "hoverLabelInterpreter", appends it to the response fields and passes it to the inherited
 * createComponent. initComponent ignores the tag definition and context and delegates to the
 * private one-argument createComponent. That method marks the column disabled unless the field can
 * be edited.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 逾时方案显示组件
 */
@Service("hoverLabelComponent")
public class HoverLabelComponentImpl extends AbstractComponentService implements ComponentService {
    private static final String  COMPONENT_TYPE = "HOVERLABEL";
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setDescription("逾时方案显示组件");
        metadataField.setName("hoverLabelComponent");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // Unlike the other demo fields, this one carries a tag definition built from its own
        // description.
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType("plan_type",metadataField.getDescription(),"hoverLabelInterpreter"));
        responseFields.add(metadataField);
        return createComponent(metadataField, null, null, buildContext);
    }
    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return createComponent(metadataField);
    }

    /**
     * This one-argument overload is separate from the four-argument createComponent that
     * initDemoComponent calls.
     */
    private AbstractComponent createComponent(MetadataField metadataField){
        GridColumnDef gridColumnDef = new GridColumnDef();

        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        // Disabled by default; it is cleared only when the field's canEdit flag is true.
        gridColumnDef.setDisabled(true);
        if(metadataField.isCanEdit()) {
            gridColumnDef.setDisabled(false);
        }

        gridColumnDef.setType(COMPONENT_TYPE);
        return gridColumnDef;
    }

}
