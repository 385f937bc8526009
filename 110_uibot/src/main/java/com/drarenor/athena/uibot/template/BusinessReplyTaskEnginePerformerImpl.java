/*
 * Builds the reply-task page for the engine-based key, using the injected reply pattern builder
 * returned from getPageBuilder. When backlog data carries a reply invite, BuildDataSource puts it
 * in page data under uibot__reply_invite, and createHeader adds an exception-handling component
 * bound to that key. The header also gets reply-style title and description areas and, on
 * task-detail pages outside APPROVAL, an activity description. Apart from the builder, the steps
 * match the non-engine reply template.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.builder.ReplyTaskPatternBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BusinessReplyTaskEnginePerformerImpl extends CommonStandardPerformerGeneralPageTemplate {

    @Override
    public String supportKey() {
        return "webplatform-business-reply-performer-2.0";
    }

    @Resource
    private ReplyTaskPatternBuilder replyTaskPatternBuilder;

    @Override
    protected PageBuilder getPageBuilder() {
        return replyTaskPatternBuilder;
    }


    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // The base data build runs first; the invite is then added only when present, so without
        // it the page data keeps no uibot__reply_invite entry.
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);
        Map<String, Object> pageData = dynamicForm.getPageData();
        Map<String, Object> replyInviteMap = getReplyInviteData(executeContext);
        if (replyInviteMap != null) {
            pageData.put("uibot__reply_invite", replyInviteMap);
        }
        return queryResultSet;
    }

    /**
     * Yields null when the context, its backlog data or the reply invite is absent, and otherwise
     * yields the invite map itself. Both BuildDataSource and createHeader use it, so the data and
     * the component agree.
     */
    private Map<String, Object> getReplyInviteData(ExecuteContext executeContext) {
        if (executeContext == null || executeContext.getTaskWithBacklogData() == null)
            return null;
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();
        if (taskWithBacklogData == null || taskWithBacklogData.getReplyInvite() == null)
            return null;
        Map<String, Object> replyInvite = taskWithBacklogData.getReplyInvite();
        return replyInvite;
    }


    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> components) {
        // The invite component leads the header and is added only when the data step also stored
        // the invite.
        Map<String, Object> replyInviteMap = getReplyInviteData(executeContext);
        if (replyInviteMap != null) {
            components.add(this.createReplyInvite());
        }
        // 环节名称
        components.add(this.createHeadArea());
        // 环节描述
        components.add(this.createDescriptionArea());
        // 活动动态链接
        if (executeContext != null && "task-detail".equals(executeContext.getPageCode()) && executeContext != null && !"APPROVAL".equals(executeContext.getCategory())) {
            // Only task-detail pages whose category is not APPROVAL get this component, and a null
            // result adds nothing.
            AbstractComponent activityDescriptionComponent = createActivityDescriptionComponent(executeContext, pageDefine);
            if (activityDescriptionComponent != null)
                components.add(activityDescriptionComponent);
        }
    }

    private CommonComponent createReplyInvite() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("TASK_DISTRIBUTION_EXCEPTION_HANDLING");
        commonComponent.setSchema("uibot__reply_invite");
        return commonComponent;
    }

    /**
     * Overrides the base head area with a DELIVERY_REPLY_TITLE component on uiBot__activity,
     * generating a new random id per call.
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

    /**
     * Mirrors the title, with type DELIVERY_REPLY_DESCRIPTION.
     */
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
