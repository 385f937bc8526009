/*
 * Spring component that builds a drawer button by delegating to DrawerButtonComponentImpl with the
 * field, tag definition and build context it receives.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.DrawerButtonComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component(DrawerButtonInterpreter.INSTANCE_NAME)
public class DrawerButtonInterpreter implements TagInterpreter {
    public static final String INSTANCE_NAME = "drawerButtonInterpreter";

    @Resource
    private DrawerButtonComponentImpl drawerButtonComponentImpl;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return this.drawerButtonComponentImpl.createComponent(metadataField, tagDefinition, buildContext);
    }
}
