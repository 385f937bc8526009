/*
 * Spring service registered as "timeRangeTagInterpreter". It builds a time range component for a
 * field and tag definition by passing both, with the build context, to TimeRangeComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.TimeRangeComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("timeRangeTagInterpreter")
public class TimeRangeTagInterpreter implements TagInterpreter {

    @Autowired
    private TimeRangeComponentImpl componentImpl;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Whatever the factory returns, null included, is passed straight back to the caller.
        return componentImpl.createComponent(metadataField, tagDefinition, buildContext);
    }
}
