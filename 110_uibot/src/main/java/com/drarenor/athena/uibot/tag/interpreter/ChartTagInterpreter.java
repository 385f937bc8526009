/*
 * Builds chart components for metadata fields through the injected ChartComponentImpl factory. It
 * either looks up the field's own DISPLAY_CHART tag itself, or builds from a tag definition that
 * the caller has already picked.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.ChartComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ChartComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("chartTagInterpreter")
public class ChartTagInterpreter implements TagInterpreter{

    @Autowired
    ChartComponentImpl componentFactory;

    @Override
    public AbstractComponent analysisTag(MetadataField originalMetadata, BuildContext buildContext) {
        List<TagDefinition> tagDefinitions = originalMetadata.getTagDefinitions();
        // Only a tag whose code is DISPLAY_CHART counts. A field without one makes analysisTag
        // return null, so the factory is never called for it.
        TagDefinition DISPLAY_CHART = TagUtil.getTagDefByCode(tagDefinitions, "DISPLAY_CHART");
        if(DISPLAY_CHART != null){
            // The cast requires the factory to return a ChartComponent for this tag; any other
            // type throws ClassCastException.
            ChartComponent chartComponent = (ChartComponent) componentFactory.createComponent(originalMetadata, DISPLAY_CHART, null,buildContext);
            return chartComponent;
        }
        return null;
    }

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The given tag is used without checking its code. Null goes in for both trailing factory
        // arguments, so the build context received here is not passed to the factory.
        ChartComponent chartComponent = (ChartComponent) componentFactory.createComponent(metadataField, tagDefinition,null,null);
        return chartComponent;
    }
}
