/*
 * Builds a Gantt chart (WBS) component through WbsComponentImpl. analysisTag finds the
 * "DISPLAY_WBS" tag among the field's own tags, and interpreter uses a tag definition given by the
 * caller. Both call the four-argument factory overload with null as the third argument and cast
 * the result to WbsComponent.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.WbsComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.WbsComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 甘特图
 */
@Service("wbsTagInterpreter")
public class WbsTagInterpreter implements TagInterpreter {

    @Autowired
    WbsComponentImpl wbsComponentFactory;

    @Override
    public AbstractComponent analysisTag(MetadataField originalMetadata, BuildContext buildContext) {
        List<TagDefinition> tagDefinitions = originalMetadata.getTagDefinitions();
        // Only DISPLAY_WBS matters here. Without it the result is null and no component is built.
        TagDefinition tagDefinition = TagUtil.getTagDefByCode(tagDefinitions, "DISPLAY_WBS");
        if (tagDefinition != null) {
            // The cast requires the factory to return a WbsComponent; any other type would throw
            // ClassCastException here.
            WbsComponent wbsComponent = (WbsComponent) wbsComponentFactory.createComponent(originalMetadata, tagDefinition, null, buildContext);
            return wbsComponent;
        }
        return null;
    }

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Unlike analysisTag, the tag definition is not checked here; it is passed to the factory
        // as given.
        WbsComponent wbsComponent = (WbsComponent) wbsComponentFactory.createComponent(metadataField, tagDefinition, null, buildContext);
        return wbsComponent;
    }
}
