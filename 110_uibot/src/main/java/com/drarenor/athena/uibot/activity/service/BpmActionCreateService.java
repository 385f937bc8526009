/*
 * Builds workflow submit actions for a task, namely agree, reject or terminate. It chooses a task
 * parser bean from the task's activity type and combines that parser's relative URL and parameters
 * with the configured base URI. The three named methods only fix the invoke type passed to
 * createAction.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.domain.ActionServiceId;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmActionCreateService extends ActionCreateServiceBase {
    @Autowired
    EnvProperties envProperties;

    public SubmitAction createAgreeAction(TaskWithBacklogData taskData, BacklogData backlogData) {
        return createAction(taskData, backlogData, BpmServiceInvokeType.Agree);
    }

    public SubmitAction createRejectAction(TaskWithBacklogData taskData, BacklogData backlogData) {
        return createAction(taskData, backlogData, BpmServiceInvokeType.Reject);
    }

    public SubmitAction createTerminateProcessAction(TaskWithBacklogData taskData, BacklogData backlogData) {
        return createAction(taskData, backlogData, BpmServiceInvokeType.TerminateProcess);
    }

    public SubmitAction createAction(TaskWithBacklogData taskData, BacklogData backlogData, BpmServiceInvokeType invokeType) {
        BpmTaskParser bpmTaskParser = getBpmTaskParser(taskData);
        // An unrecognised activity type yields an empty SubmitAction rather than null, with no
        // title, category or service id.
        if (bpmTaskParser == null) {
            return new SubmitAction();
        }

        // The service URI is the configured base URI with the parser's relative path appended
        // directly, so any separator must come from one of the two parts. The invoke type supplies
        // both the title and the service name.
        SubmitAction action = createSubmitAction(invokeType.getTitle(), envProperties.getBpmUri() + bpmTaskParser.getRelativeUrl(invokeType), invokeType.getName());
        action.setParas(bpmTaskParser.getParameter(taskData, backlogData, invokeType));

        return action;
    }

    private BpmTaskParser getBpmTaskParser(TaskWithBacklogData taskData) {

        // "UserTask" maps to the user-task parser, and "WaitingTask" and "UIBOT__ERROR" share the
        // waiting-task parser. Any other value, including null, returns null. The beans are looked
        // up by name on each call.
        if (Objects.equals("UserTask", taskData.getBpmActivityType())) {
            BpmTaskParser bpmTaskParser = (BpmTaskParser) SpringUtil.getBean("bpmUserTaskParser");
            return bpmTaskParser;
        }

        if (Objects.equals("WaitingTask", taskData.getBpmActivityType()) || Objects.equals("UIBOT__ERROR", taskData.getBpmActivityType())) {
            BpmTaskParser bpmTaskParser = (BpmTaskParser) SpringUtil.getBean("bpmWaitingTaskParser");
            return bpmTaskParser;
        }

        return null;
    }

    private SubmitAction createSubmitAction(String title, String serviceUri, String name) {
        SubmitAction action = new SubmitAction();
        action.setTitle(title);
        //流程的分类定义
        action.setCategory("WF");
        action.setServiceId(createActionServiceId(serviceUri, name));

        return action;
    }

    private ActionServiceId createActionServiceId(String serviceUri, String name) {
        ActionServiceId actionServiceId = new ActionServiceId();
        actionServiceId.setServiceUri(serviceUri);
        actionServiceId.setName(name);
        return actionServiceId;
    }

}
