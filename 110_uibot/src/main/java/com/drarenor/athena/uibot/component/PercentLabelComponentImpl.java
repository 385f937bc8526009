/*
 * Describes a read-only percent label. The field's name becomes the schema, its description the
 * header, and the type is PERCENT_LABEL. No demo sample exists for it.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("percentLabelComponent")
public class PercentLabelComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * 组件类型
     */
    private static final String COMPONENT_TYPE = "PERCENT_LABEL";


    /**
     * Returns null and leaves responseFields untouched.
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        return null;
    }

    /**
     * Overrides initComponent directly and reads neither the tag definition nor the build context,
     * so the same column is built for a field whatever else is passed.
     */
    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        gridColumnDef.setType(COMPONENT_TYPE);
        return gridColumnDef;
    }


}
