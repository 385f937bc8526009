/*
 * Spring service that maps a tag to a component by forwarding the field, tag definition and build
 * context to NavigateReportComponentImpl.initComponent, returning its result unchanged.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.NavigateReportComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("navigateReportInterpreter")
public class NavigateReportInterpreter implements TagInterpreter {

    public final static String BEAN_NAME = "navigateReportInterpreter";

    @Autowired
    private NavigateReportComponentImpl navigateReportComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return navigateReportComponent.initComponent(metadataField,tagDefinition,buildContext);
    }
}
