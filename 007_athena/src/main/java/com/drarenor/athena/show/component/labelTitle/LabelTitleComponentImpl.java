/*
 * Builds a label component from a metadata field, and is registered as a Spring service under a
 * bean name.
 */
package com.drarenor.athena.show.component.labelTitle;

import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.component.AbstractComponentService;
import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.metadata.MetadataField;

import org.springframework.stereotype.Service;

/**
 * The bean name lets callers look up this builder by the string labelTitleComponent.
 */
@Service("labelTitleComponent")
public class LabelTitleComponentImpl extends AbstractComponentService {
    /**
     * 组件类型
     */
    private static final String COMPONENT_TYPE = "LABEL";

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, BuildContext buildContext) {
        // The field name becomes the id, and its description fills both the title and the header
        // name; the type is always LABEL.
        final LabelTitleComponent labelTitleComponent = new LabelTitleComponent();
        labelTitleComponent.setId(metadataField.getName());
        labelTitleComponent.setType(COMPONENT_TYPE);
        labelTitleComponent.setId(metadataField.getName());
        labelTitleComponent.setTitle(metadataField.getDescription());
        labelTitleComponent.setHeaderName(metadataField.getDescription());

        return labelTitleComponent;
    }
}
