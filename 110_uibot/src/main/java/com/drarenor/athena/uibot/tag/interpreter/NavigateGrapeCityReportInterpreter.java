/*
 * Spring service that builds a component for a tagged metadata field. It passes the field, the tag
 * definition and the build context to the injected NavigateGrapeCityReportComponentImpl and
 * returns what that gives back.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.NavigateGrapeCityReportComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("navigateGrapeCityReportInterpreter")
public class NavigateGrapeCityReportInterpreter implements TagInterpreter {

    public final static String BEAN_NAME = "navigateGrapeCityReportInterpreter";

    @Autowired
    private NavigateGrapeCityReportComponentImpl navigateGrapeCityReportComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return navigateGrapeCityReportComponent.initComponent(metadataField,tagDefinition, buildContext);
    }
}
