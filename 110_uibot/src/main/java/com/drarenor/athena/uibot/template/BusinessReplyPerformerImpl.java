/*
 * Builds the reply-task page on the common performer template without overriding the page builder.
 * When the task's backlog data carries a reply invite, BuildDataSource stores that map in page
 * data under uibot__reply_invite. createHeader then adds an exception-handling component bound to
 * the same key, so the component and its data appear together. The header also gets reply-style
 * title and description areas and, on task-detail pages outside the APPROVAL category, an activity
 * description component.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class BusinessReplyPerformerImpl extends CommonStandardPerformerGeneralPageTemplate{

    @Override
    public String supportKey() {
        return "webplatform-business-reply-performer";
    }


    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);
        Map<String, Object> pageData = dynamicForm.getPageData();
        Map<String,Object> replyInviteMap = getReplyInviteData(executeContext);
        if(replyInviteMap != null){
            pageData.put("uibot__reply_invite", replyInviteMap);
        }
        return queryResultSet;
    }

    /**
     * Returns the reply invite map from the task's backlog data, or null when the context, its
     * backlog data or the invite is missing. BuildDataSource and createHeader each call it, so
     * both decide from the same data.
     */
    private Map<String, Object> getReplyInviteData(ExecuteContext executeContext) {
        if(executeContext == null || executeContext.getTaskWithBacklogData()== null)
            return null;
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();
        if(taskWithBacklogData == null || taskWithBacklogData.getReplyInvite() == null)
            return null;
        Map<String, Object> replyInvite = taskWithBacklogData.getReplyInvite();
        return replyInvite;
    }


    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> components) {
        // The invite component comes first, ahead of the title, and only when invite data exists,
        // matching the page data key set in BuildDataSource.
        Map<String, Object> replyInviteMap = getReplyInviteData(executeContext);
        if(replyInviteMap != null){
            components.add(this.createReplyInvite());
        }
        // 环节名称
        components.add(this.createHeadArea());
        // 环节描述
        components.add(this.createDescriptionArea());
        // 活动动态链接
        if (executeContext!=null &&"task-detail".equals(executeContext.getPageCode()) && executeContext != null && !"APPROVAL".equals(executeContext.getCategory())) {
            // Reached only on task-detail pages whose category is not APPROVAL. A null component
            // from the base helper is skipped.
            AbstractComponent activityDescriptionComponent = createActivityDescriptionComponent(executeContext, pageDefine);
            if(activityDescriptionComponent != null)
                components.add(activityDescriptionComponent);
        }
    }

    private CommonComponent createReplyInvite(){
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("TASK_DISTRIBUTION_EXCEPTION_HANDLING");
        commonComponent.setSchema("uibot__reply_invite");
        return commonComponent;
    }
    /**
     * Replaces the base head area with a DELIVERY_REPLY_TITLE component bound to uiBot__activity,
     * with a fresh random id on each call.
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
     * Same shape as the title, but typed DELIVERY_REPLY_DESCRIPTION.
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
