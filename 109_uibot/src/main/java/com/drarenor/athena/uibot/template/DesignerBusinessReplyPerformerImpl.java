/*
 * Builds business reply task pages with the base template flow, except that the header always
 * holds a reply title and a reply description.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class DesignerBusinessReplyPerformerImpl extends DesignerPageTemplate {
    @Override
    public String supportKey() {
        return "webplatform-designer-business-reply-performer";
    }

    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> layout) {
        // Adds both areas whatever the context's category, unlike the base header, which adds the
        // description only for REPLY.
        layout.add(createHeadArea());
        layout.add(createDescriptionArea());
    }

    protected CommonComponent createHeadArea() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("DELIVERY_REPLY_TITLE");
        commonComponent.setSchema("uiBot__activity");
        return commonComponent;
    }

    @Override
    protected CommonComponent createDescriptionArea( ) {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("DELIVERY_REPLY_DESCRIPTION");
        commonComponent.setSchema("uiBot__activity");
        return commonComponent;
    }
}
