/*
 * Builds the designer's data-entry task page on top of the inherited performer page flow. It
 * supplies its own injected builder for layout. Its header is the head area followed by a sign-off
 * progress link. The page definition's submit actions are copied to the form unchanged.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.DesignerDataEntryTaskBuilder;
import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("designerDataEntryTaskPageTemplate")
public class DesignerDataEntryTaskPageTemplate extends CommonStandardPerformerGeneralPageTemplate {

    private static final Logger log = LoggerFactory.getLogger(DesignerDataEntryTaskPageTemplate.class);

    /**
     * Key this template reports through supportKey, identifying it as the data-entry performer
     * template.
     */
    private static final String SUPPORT_KEY = "webplatform-business-data_entry-performer";

    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    @Resource
    private DesignerDataEntryTaskBuilder designerDataEntryTaskBuilder;

    /**
     * Anything asking for the page builder through getPageBuilder, as
     * GeneralPageTemplate.BuildLayout does, gets the injected data-entry builder instead of the
     * default tag builder.
     */
    @Override
    protected PageBuilder getPageBuilder() {
        return this.designerDataEntryTaskBuilder;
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
     * Order matters here: the head area is added first and the sign-off progress link second, both
     * appended to the caller's layout list in place.
     */
    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> layout) {
        layout.add(createHeadArea());
        AbstractComponent signOffProgressLinkComponent = createSignOffProgress();
        layout.add(signOffProgressLinkComponent);
    }

    /**
     * Unlike GeneralPageTemplate.BuildActions, the actions are set without checking whether any
     * data source returned rows, so they show even on an empty page.
     */
    @Override
    protected void BuildActions(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        List<SubmitAction> actions = pageDefine.getSubmitActions();

        dynamicForm.setActions(actions);
    }

    /**
     * Each call makes a new random UUID, so every built page gets a distinct id for its sign-off
     * link component.
     */
    private AbstractComponent createSignOffProgress() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("SIGN_OFF_PROGRESS_LINK");
        commonComponent.setSchema("uiBot__activity");
        return commonComponent;
    }

}
