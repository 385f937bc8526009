/*
 * Builds the approval-task page by specializing the common performer template. The data step
 * copies the first main query row into page data under the activity-description key and clears the
 * approval message. The header step appends a head area, an approval description component and a
 * sign-off progress link. The action step attaches rework data to workflow actions. The
 * description component and the page data meet on the same key, so the component reads the row
 * that BuildDataSource stored, while injected beans supply localized field descriptions and the
 * approval pattern builder returned by getPageBuilder.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.ApprovalTaskPatternBuilder;
import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.component.ApprovalDescriptionComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ApprovalDescriptionComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class BusinessApprovalPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Page-data key shared by two steps: BuildDataSource stores the first main query row under it,
     * and createApprovalDescriptionComponent binds the description component to it.
     */
    private static final String ACTIVITY_DESCRIPTION_SCHEMA_NAME = "uiBot__APPROVAL_DESCRIPTION";

    /**
     * Fixed key string for this template; each performer class in this package returns a different
     * one.
     */
    @Override
    public String supportKey() {
        return "webplatform-business-approval-performer";
    }

    @Resource
    private ApprovalTaskPatternBuilder approvalTaskPatternBuilder;

    @Override
    protected PageBuilder getPageBuilder() {
        return approvalTaskPatternBuilder;
    }


    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // The base data build runs first, so the puts below add to, or replace entries in, the
        // page data it already produced.
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);
        Map<String, Object> pageData = dynamicForm.getPageData();
        // 放入活动描述的数据源数据
        if (queryResultSet.getMainQueryResult() != null && queryResultSet.getMainQueryResult().size() > 0) {
            // With a main result of three rows, only row 0 is stored. A null or empty result
            // leaves the key unset, and the description component then finds nothing under its
            // schema.
            pageData.put(ACTIVITY_DESCRIPTION_SCHEMA_NAME, queryResultSet.getMainQueryResult().getData().get(0));
        }
        // 设置审核信息默认值为空字符串
        pageData.put("uiBot__approvalMessage", "");
        return queryResultSet;
    }

    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> components) {
        // Header order is fixed: the head area, then the approval description only when show
        // metadata exists, then the sign-off progress link, which is added even when the metadata
        // is null.
        components.add(this.createHeadArea());
        // 处理活动描述
        ShowMetadata showMetadata = pageBuilder.createShowMetadata(executeContext,pageDefine);
        if (showMetadata != null) {
            // The purchase-approval field is appended before the component is built, so the
            // component's group includes that field.
            addFiledToMetadata(showMetadata, executeContext);
            ApprovalDescriptionComponent approvalDescriptionComponent = createApprovalDescriptionComponent(executeContext, pageDefine, showMetadata);
            components.add(approvalDescriptionComponent);
        }
        // 审批审核动态链接
        AbstractComponent abstractComponent = createSignOffProgress();
        components.add(abstractComponent);
    }
    @Override
    protected void BuildActions(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // Each action, and recursively its attach actions, gets extended fields before the list is
        // handed to the form. A null or empty list skips the loop and is set on the form as it is.
        List<SubmitAction> submitActions = pageDefine.getSubmitActions();
        if(CollectionUtils.isNotEmpty(submitActions)){
            for (SubmitAction submitAction : submitActions) {
                setExtendedFieldsForAction(executeContext,submitAction);
            }
        }
        dynamicForm.setActions(submitActions);
    }

    /**
     * Acts only when the activity id is purchaseApproval; every other activity leaves the metadata
     * unchanged. It appends one object field, uiBot__activity, at the end of the show fields, with
     * two sub-fields, taskSourceIds and bpmSignReason, whose descriptions come from localized
     * message keys.
     */
    private void addFiledToMetadata(ShowMetadata showMetadata, ExecuteContext executeContext) {
        if (!"purchaseApproval".equals(executeContext.getRelationTag().getActivityId())) {
            return;
        }
        MetadataField activityField = new MetadataField();
        activityField.setName("uiBot__activity");
        activityField.setDataType("object");
        List<MetadataField> subField = new ArrayList<>();
        MetadataField taskSourceIdsField = new MetadataField();
        taskSourceIdsField.setName("taskSourceIds");
        taskSourceIdsField.setDescription(messageUtils.getMessage("uibot.template.approval.taskSourceIds"));
        subField.add(taskSourceIdsField);

        MetadataField bpmSignReasonField = new MetadataField();
        bpmSignReasonField.setName("bpmSignReason");
        bpmSignReasonField.setDescription(messageUtils.getMessage("uibot.template.approval.bpmSignReason"));
        subField.add(bpmSignReasonField);
        activityField.setSubFields(subField);
        showMetadata.getShowFields().add(activityField);
    }

    /**
     * Builds a new link component with a fresh random id on each call, typed
     * SIGN_OFF_PROGRESS_LINK and bound to the uiBot__activity data key.
     */
    private AbstractComponent createSignOffProgress() {
        AbstractComponent abstractComponent = new CommonComponent();
        abstractComponent.setId(UUID.randomUUID().toString());
        abstractComponent.setType("SIGN_OFF_PROGRESS_LINK");
        String schema = "uiBot__activity";
        abstractComponent.setSchema(schema);
        return abstractComponent;
    }

    /**
     * When show fields exist, it fills the id, the type and a group of child components.
     * ApprovalDescriptionComponentImpl builds that group from all show fields, using a build
     * context that carries the execute context and page define. With no show fields, the component
     * gets no id, type or group.
     */
    private ApprovalDescriptionComponent createApprovalDescriptionComponent(ExecuteContext executeContext, TaskPageDefine pageDefine, ShowMetadata showMetadata) {
        ApprovalDescriptionComponent approvalDescriptionComponent = new ApprovalDescriptionComponent();
        if (CollectionUtils.isNotEmpty(showMetadata.getShowFields())) {
            approvalDescriptionComponent.setId(UUID.randomUUID().toString());
            approvalDescriptionComponent.setType("APPROVAL_DESCRIPTION");
            String schemaName = showMetadata.getShowFields().get(0).getName();
            approvalDescriptionComponent.setSchema(schemaName);
            BuildContext buildContext = new BuildContext();
            buildContext.setExecuteContext(executeContext);
            buildContext.setPageDefine(pageDefine);
            List<AbstractComponent> group = new ArrayList<>();
            ApprovalDescriptionComponentImpl.createGroupByShowMetadata(group, null, showMetadata.getShowFields(), buildContext);
            approvalDescriptionComponent.setGroup(group);
        }
        // This runs after the branch, so the final schema is always the activity-description key,
        // replacing the first field's name set above. It ties the component to the row that
        // BuildDataSource stored.
        approvalDescriptionComponent.setSchema(ACTIVITY_DESCRIPTION_SCHEMA_NAME);
        return approvalDescriptionComponent;
    }

    /**
     * Only WF-category actions whose service id is named reexecute or reapprove get extended
     * fields, and any existing extended fields are replaced by a new map holding one entry,
     * reexecuteData. Attach actions are visited recursively whatever the parent's category.
     */
    private void setExtendedFieldsForAction(ExecuteContext executeContext, SubmitAction action) {
        if ("WF".equals(action.getCategory()) && action.getServiceId() != null && ("reexecute".equals(action.getServiceId().getName()) || "reapprove".equals(action.getServiceId().getName()))) {
            TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();
            Map<String, Object> extendedFields = new HashMap<>();
            action.setExtendedFields(extendedFields);
            Map<String, Object> reexecuteData = new HashMap<>();
            extendedFields.put("reexecuteData", reexecuteData);
            // Without backlog data, only tmActivityIds and locale are filled, and
            // processSerialNumber and workitemId are left out.
            if (taskWithBacklogData != null) {
                reexecuteData.put("processSerialNumber", taskWithBacklogData.getProcessSerialNumber());
                // 取待办数据第一个工作项的workitemId
                if (CollectionUtils.isNotEmpty(taskWithBacklogData.getBacklog())) {
                    List<Map<String, Object>> workitemList = taskWithBacklogData.getBacklog().get(0).getWorkitemList();
                    if (CollectionUtils.isNotEmpty(workitemList)) {
                        Map<String, Object> workitemInfo = workitemList.get(0);
                        if (workitemInfo.containsKey("workitemId")) {
                            reexecuteData.put("workitemId", workitemInfo.get("workitemId"));
                        }
                    }
                }
            }

            // tmActivityIds holds the whole start-approve list, which may be null, while locale is
            // the locale Spring holds for the current thread.
            reexecuteData.put("tmActivityIds",action.getStartApproveActivity());
            reexecuteData.put("locale", LocaleContextHolder.getLocale());

            // 兼容重派逻辑
            if("reexecute".equals(action.getServiceId().getName()) && action.getParas() != null && !CollectionUtils.isEmpty(action.getStartApproveActivity())){
                Map<String, Object> actionParas = action.getParas();
                actionParas.put("taskId",action.getStartApproveActivity().get(0));
            }
        }

        if (!CollectionUtils.isEmpty(action.getAttachActions())) {
            for (SubmitAction submitAction : action.getAttachActions()) {
                setExtendedFieldsForAction(executeContext, submitAction);
            }
        }

    }


}
