/*
 * Builds the designer's process-node task page, following the same pattern as the data-entry
 * template but under the process performer key. It plugs its injected process builder into the
 * inherited flow. The header is the head area plus a sign-off progress link. Submit actions are
 * passed through as defined.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.DesignerProcessTaskBuilder;
import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

/**
 * 【设计器】【流程节点页面】 模板处理类
 */
public class DesignerProcessTaskPageTemplate extends CommonStandardPerformerGeneralPageTemplate {

    /**
     * Key returned by supportKey for the process performer page.
     */
    private static final String SUPPORT_KEY = "designer-webplatform-business-process-performer";

    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    @Resource
    private DesignerProcessTaskBuilder designerProcessTaskBuilder;

    /**
     * Routes the inherited getPageBuilder lookup to the process task builder.
     */
    @Override
    protected PageBuilder getPageBuilder() {
        return designerProcessTaskBuilder;
    }

    /**
     * Delegates unchanged to the parent's data loading.
     */
    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);
        return queryResultSet;
    }

    /**
     * Appends the head area, then the sign-off link, to the given layout list.
     */
    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> layout) {
        layout.add(createHeadArea());
        AbstractComponent signOffProgressLinkComponent = createSignOffProgress();
        layout.add(signOffProgressLinkComponent);
    }

    /**
     * Copies the definition's submit actions directly, with no data-presence check.
     */
    @Override
    protected void BuildActions(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        List<SubmitAction> actions = pageDefine.getSubmitActions();
        dynamicForm.setActions(actions);
    }

    /**
     * A fresh random UUID is created on each call, so component ids never repeat across builds.
     */
    private AbstractComponent createSignOffProgress() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("SIGN_OFF_PROGRESS_LINK");
        commonComponent.setSchema("uiBot__activity");
        return commonComponent;
    }

}
