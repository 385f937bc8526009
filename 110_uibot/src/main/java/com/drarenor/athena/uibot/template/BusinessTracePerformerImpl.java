/*
 * Builds the trace-task page header on the common performer template: a reply-style title and
 * description, both bound to uiBot__activity, then an activity description component on
 * task-detail pages whose category is not APPROVAL. The data source, actions and page builder come
 * from the base class.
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
public class BusinessTracePerformerImpl extends CommonStandardPerformerGeneralPageTemplate {
    @Override
    public String supportKey() {
        return "webplatform-business-trace-performer";
    }


    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> components) {
        // 环节名称
        components.add(this.createHeadArea());
        // 环节描述
        components.add(this.createDescriptionArea());
        // 活动动态链接
        if (executeContext!=null &&"task-detail".equals(executeContext.getPageCode()) && executeContext != null && !"APPROVAL".equals(executeContext.getCategory())) {
            // Skipped on other page codes or for APPROVAL, and a null result from the base helper
            // adds nothing.
            AbstractComponent activityDescriptionComponent = createActivityDescriptionComponent(executeContext, pageDefine);
            if(activityDescriptionComponent != null)
                components.add(activityDescriptionComponent);
        }
    }


    /**
     * Overrides the base head area with DELIVERY_REPLY_TITLE and a new random id on each call; the
     * description area below differs only in type.
     */
    @Override
    protected CommonComponent createHeadArea() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("DELIVERY_REPLY_TITLE");
        String schema = "uiBot__activity";
        commonComponent.setSchema(schema);
        return commonComponent;
    }

    @Override
    protected CommonComponent createDescriptionArea() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("DELIVERY_REPLY_DESCRIPTION");
        String schema = "uiBot__activity";
        commonComponent.setSchema(schema);
        return commonComponent;
    }


}
