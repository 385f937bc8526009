/*
 * Builds the designer page for business approval tasks under its own support key, reusing the base
 * page template's flow. The header holds the head area, an approval description block built from
 * the show metadata, and a sign-off progress link. Each WF reexecute or reapprove submit action,
 * at any depth of attached actions, gets a reexecuteData map drawn from the task's backlog. Its
 * data source step seeds page data with the description row and an empty approval message.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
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

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class DesignerBusinessApprovalPerformerImpl extends DesignerPageTemplate {

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Page data key that stores the first main query row; the approval description component is
     * bound to the same key, so the two uses must stay equal.
     */
    private static final String ACTIVITY_DESCRIPTION_SCHEMA_NAME="uiBot__APPROVAL_DESCRIPTION";

    @Override
    public String supportKey() {
        return "webplatform-designer-business-approval-performer";
    }

    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // Takes the base result set and then writes into the page data of the form passed in. The
        // approval message is reset to an empty string on every call. The description key is
        // written only when the main query returned at least one row; for example, three rows put
        // row zero under uiBot__APPROVAL_DESCRIPTION.
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);
        Map pageData = dynamicForm.getPageData();
        //行数不是0行
        if (queryResultSet.getMainQueryResult() != null && queryResultSet.getMainQueryResult().size() > 0) {
            //覆盖流程描述的内容
            pageData.put(ACTIVITY_DESCRIPTION_SCHEMA_NAME,queryResultSet.getMainQueryResult().getData().get(0));
        }
        //先初始化审批意见
        pageData.put("uiBot__approvalMessage","");
        return queryResultSet;
    }

    @Override
    protected void createHeader(ExecuteContext executeContext, TaskPageDefine pageDefine, List<AbstractComponent> layout) {
        // Sets the on-screen order: head area first, then the description block when metadata
        // exists, then the sign-off link, which is added even when no metadata is found.
        layout.add(createHeadArea(executeContext));
        ShowMetadata showMetadata=super.createShowMetadata(executeContext, pageDefine);
        if(showMetadata!=null) {
            // Runs before the description component is built, so for the purchaseApproval activity
            // the extra uiBot__activity field is already among the show fields and ends up in the
            // description group.
            addFiledToMetadata(showMetadata, executeContext);
            //将流程描述放到顶部
            Object approvalDescriptionComponent=createApprovalDescriptionComponent(executeContext,pageDefine,showMetadata);
            layout.add((AbstractComponent) approvalDescriptionComponent);
        }
        Object signOffProgressLinkComponent = createSignOffProgress();
        layout.add((AbstractComponent) signOffProgressLinkComponent);
    }

    @Override
    protected void BuildActions(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // Puts the page define's own list on the form, replacing the actions the base layout step
        // copied from the designer builder; a null or empty list is set as given.
        List<SubmitAction> actions = pageDefine.getSubmitActions();
		if (CollectionUtils.isNotEmpty(actions)) {
			for (SubmitAction action : actions) {
				setExtendedFieldsForAction(executeContext, action);
			}
		}
        dynamicForm.setActions(actions);
    }

    private void addFiledToMetadata(ShowMetadata showMetadata, ExecuteContext executeContext){
        // Only for the purchaseApproval activity, appends an object field uiBot__activity with
        // taskSourceIds and bpmSignReason subfields, whose labels come from message keys; other
        // activities leave the metadata unchanged.
        if ("purchaseApproval".equals(executeContext.getRelationTag().getActivityId())) {
            MetadataField metadataField = new MetadataField();
            metadataField.setName("uiBot__activity");
            metadataField.setDataType("object");
            List<MetadataField> subMetadataField = new ArrayList<>();
            MetadataField metadataFieldTaskSourceIds = new MetadataField();
            metadataFieldTaskSourceIds.setName("taskSourceIds");
            metadataFieldTaskSourceIds.setDescription(messageUtils.getMessage("uibot.template.approval.taskSourceIds"));
            subMetadataField.add(metadataFieldTaskSourceIds);
            MetadataField metadataFieldBpmSignReason = new MetadataField();
            metadataFieldBpmSignReason.setName("bpmSignReason");
            metadataFieldBpmSignReason.setDescription(messageUtils.getMessage("uibot.template.approval.bpmSignReason"));
            subMetadataField.add(metadataFieldBpmSignReason);
            metadataField.setSubFields(subMetadataField);
            showMetadata.getShowFields().add(metadataField);
        }
    }

    private AbstractComponent createSignOffProgress() {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType("SIGN_OFF_PROGRESS_LINK");
        commonComponent.setSchema("uiBot__activity");
        return commonComponent;
    }

    private ApprovalDescriptionComponent createApprovalDescriptionComponent(ExecuteContext executeContext,TaskPageDefine pageDefine,ShowMetadata showMetadata){
        ApprovalDescriptionComponent approvalDescriptionComponent=new ApprovalDescriptionComponent();
        //当提供了相关字段，则按照显示字段来构建流程相关内容
        if(CollectionUtils.isNotEmpty(showMetadata.getShowFields()))
        {
            approvalDescriptionComponent.setId(UUID.randomUUID().toString());
            approvalDescriptionComponent.setType("APPROVAL_DESCRIPTION");
            approvalDescriptionComponent.setSchema(showMetadata.getShowFields().get(0).getName());
            BuildContext buildContext = new BuildContext();
            buildContext.setExecuteContext(executeContext);
            buildContext.setPageDefine(pageDefine);
            List<AbstractComponent> group = new ArrayList<AbstractComponent>();
            // Fills group from all show fields, using a context that holds the execute context and
            // the page define.
            ApprovalDescriptionComponentImpl.createGroupByShowMetadata(group,null,
                    showMetadata.getShowFields(),buildContext);
            approvalDescriptionComponent.setGroup(group);
        }
        // Applies even when there are no show fields; such a component then carries only this
        // schema, with no id, type or group. In every case it replaces the first field name set
        // above.
        approvalDescriptionComponent.setSchema(ACTIVITY_DESCRIPTION_SCHEMA_NAME);
        return approvalDescriptionComponent;
    }
    private void setExtendedFieldsForAction(ExecuteContext executeContext, SubmitAction action) {

		// Only WF-category actions whose service name is reexecute or reapprove are filled; any
		// extended fields set earlier are replaced by the new map, not merged.
		if ("WF".equals(action.getCategory()) && action.getServiceId() != null
				&& ("reexecute".equals(action.getServiceId().getName()) || "reapprove".equals(action.getServiceId().getName()))) {

			TaskWithBacklogData taskData = executeContext.getTaskWithBacklogData();

			Map<String, Object> extend = new HashMap<>();
			action.setExtendedFields(extend);

			Map<String, Object> reExecuteData = new HashMap<>();
			extend.put("reexecuteData", reExecuteData);

			// Without task data, reexecuteData still gets tmActivityIds and locale but no
			// processSerialNumber or workitemId. workitemId comes only from the first work item of
			// the first backlog entry, and only when that map has the key.
			if (taskData != null) {
				reExecuteData.put("processSerialNumber", taskData.getProcessSerialNumber());
				if (CollectionUtils.isNotEmpty(taskData.getBacklog())) {
					List<Map<String, Object>> workitemList = taskData.getBacklog().get(0).getWorkitemList();
					if (CollectionUtils.isNotEmpty(workitemList)) {
						Map<String, Object> workitem = workitemList.get(0);
						if (workitem.containsKey("workitemId")) {
							reExecuteData.put("workitemId", workitem.get("workitemId"));
						}
					}
				}
			}

			reExecuteData.put("tmActivityIds", action.getStartApproveActivity());
			reExecuteData.put("locale", LocaleContextHolder.getLocale());

			// Only reexecute, not reapprove, copies the first start approve activity into the
			// action's existing paras as taskId; start activities [A, B] give taskId A, and null
			// paras get nothing.
			if ("reexecute".equals(action.getServiceId().getName()) && action.getParas() != null
					&& !CollectionUtils.isEmpty(action.getStartApproveActivity())) {
				Map<String, Object> para = action.getParas();
				para.put("taskId", action.getStartApproveActivity().get(0));
			}
		}

		// Attached actions are visited whether or not this action matched, so a non-WF parent with
		// a WF reapprove child still gets the child filled in.
		if (CollectionUtils.isEmpty(action.getAttachActions())) {
			return;
		}

		for (SubmitAction attachAction : action.getAttachActions()) {
			setExtendedFieldsForAction(executeContext, attachAction);
		}
	}
}
