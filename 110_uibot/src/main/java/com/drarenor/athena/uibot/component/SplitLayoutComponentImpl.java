/*
 * Creates split-layout components. Each component gets a new random UUID id and the type
 * SPLIT_LAYOUT. initComponent ignores the metadata field, the tag definition and the build
 * context. initDemoComponent instead passes nulls to the inherited createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.SplitLayoutComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service("splitLayoutComponent")
public class SplitLayoutComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String TYPE = "SPLIT_LAYOUT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        return createComponent(null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        SplitLayoutComponent splitLayoutComponent = new SplitLayoutComponent();
        // Each call yields a different id, so ids change between builds of the same page; group
        // and orientation are left unset.
        splitLayoutComponent.setId(UUID.randomUUID().toString());
        splitLayoutComponent.setType(TYPE);
        return splitLayoutComponent;
    }
}
