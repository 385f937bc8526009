/*
 * Turns a named task-engine operation into a SubmitAction that carries the service URI and request
 * parameters for it. createAction maps the service name to a BpmServiceInvokeType and hands it to
 * createSubmitAction. That method rejects any type with no entry in the shared static uriMap. It
 * sends the two terminate types to their own builders. Every other type is built from the first
 * workitem of the first backlog, including who performs it and whether the current user acts as an
 * agent. createAction then adds the placeholder parameters specific to each type, and PTM-sourced
 * submit and reassign actions are redirected to card endpoints.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.domain.ActionServiceId;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class TaskEngineActionCreateService extends ActionCreateServiceBase {

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Static, so every instance shares one map; a type with no entry here is rejected by
     * createSubmitAction, terminateProcess and terminateTask with UNSUPPORTED_TYPE_SUBMIT.
     */
    static HashMap<BpmServiceInvokeType, String> uriMap = new HashMap<>();

    /**
     * The constructor fills the static map, so entries exist only once an instance has been built;
     * building it again re-puts the same keys and values. SubmitData and StartNewProject share one
     * URI and differ only in the switch in createAction.
     */
    TaskEngineActionCreateService() {
        uriMap.put(BpmServiceInvokeType.TerminateProcess, "api/project/terminate");
        uriMap.put(BpmServiceInvokeType.TerminateTask, "api/task/terminate");
        uriMap.put(BpmServiceInvokeType.SubmitData, "api/task/manual/submit-data");
        uriMap.put(BpmServiceInvokeType.StartNewProject, "api/task/manual/submit-data");
        uriMap.put(BpmServiceInvokeType.Dispatch, "v2/api/backlog/dispatch");
        //流程引擎操作重派
        uriMap.put(BpmServiceInvokeType.TaskEngineReAssign, "api/task/manual/reassign");
        uriMap.put(BpmServiceInvokeType.Agree, "v2/api/workitem/approve/agree");
        uriMap.put(BpmServiceInvokeType.Disagree, "v2/api/workitem/approve/disagree");
        // The ReAssign service name is a separate type from TaskEngineReAssign and is routed to a
        // different path.
        uriMap.put(BpmServiceInvokeType.ReAssign,"api/task/approve/work/reassign");
        uriMap.put(BpmServiceInvokeType.ReExecute,"v2/api/workitem/approve/re-do");
        uriMap.put(BpmServiceInvokeType.ReApprove,"v2/api/workitem/approve/re-sign");
        uriMap.put(BpmServiceInvokeType.AddTask,"v2/api/workitem/approve/add");
        //撤回
        uriMap.put(BpmServiceInvokeType.Retrieve, "api/task/card/retrieve");
    }


    /**
     * Every type but TerminateTask throws if the task has no backlog entry, because the first
     * backlog's workitem is read to build the action.
     */
    public SubmitAction createAction(String serviceName, TaskWithBacklogData taskWithBacklogData, String dataFrom) {
        BpmServiceInvokeType invokeType = BpmServiceInvokeType.nameOf(serviceName);
        // The base action already holds workitem, performer, comment and locale parameters; the
        // switch below only adds or overwrites keys in that same paras map.
        SubmitAction action = this.createSubmitAction(invokeType, taskWithBacklogData, dataFrom);
        Map<String, Object> paras = action.getParas();
        switch (invokeType) {
            case Dispatch:
                // The base builders never set extendParas, so the map is created here; a
                // dataSource value the action already has is kept, and only a missing one defaults
                // to "parent".
                if (action.getExtendParas() == null) action.setExtendParas(new HashMap<>());
                if (!action.getExtendParas().containsKey("dataSource"))
                    action.getExtendParas().put("dataSource", "parent");
                break;
            case TaskEngineReAssign:
            case ReAssign:
                // Both reassign types get an empty-string newPerformerId key next to the performer
                // fields set by createSubmitAction.
                paras.put("newPerformerId", "");
                break;
            case ReApprove:
                paras.put("activityId", "");
                break;
            case AddTask:
                // The added step is named from the first backlog's performer plus a localized
                // suffix; for performer name "P1" the activityName is "P1 " followed by the
                // message for uibot.bpm.step.addtask. It is one single-sign activity with an empty
                // performerIds value.
                BacklogData backlogData = taskWithBacklogData.getBacklog().get(0);
                paras.put("addType", "BackwardDispatch");
                List<Map<String, Object>> activities = new ArrayList<>();
                Map<String, Object> activity = new HashMap<>();
                activity.put("activityName", backlogData.getPerformerName() + " " + messageUtils.getMessage("uibot.bpm.step.addtask"));
                activity.put("signType", "single");
                activity.put("performerIds", "");
                activities.add(activity);
                paras.put("activities", activities);
                break;
            case SubmitData:
            case StartNewProject:
                // createSubmitAction puts dispatchData only on PTM SubmitData actions, so a fresh
                // empty list replaces it only there; for StartNewProject the key is absent and
                // nothing changes.
                if (paras.containsKey("dispatchData")) {
                    List<Map<String, Object>> dispatchData = new ArrayList<>();
                    paras.put("dispatchData", dispatchData);
                }
                break;
            default:
                break;

        }
        return action;
    }


    /**
     * Throws for unregistered types, and reads backlog and workitem lists with get(0), so an empty
     * list raises IndexOutOfBoundsException.
     */
    private SubmitAction createSubmitAction(BpmServiceInvokeType invokeType, TaskWithBacklogData taskWithBacklogData, String dataFrom) {
        if (!uriMap.containsKey(invokeType)) {
            String message = messageUtils.getMessage("exception.unsupport.type.submit") + invokeType.getName();
            throw BusinessException.create(ErrorCodeEnum.UNSUPPORTED_TYPE_SUBMIT.getErrCode(), message);
        }
        // Terminate types skip the workitem-based parameters entirely: the process variant uses
        // the serial number and the task variant uses the task uid.
        if (invokeType == BpmServiceInvokeType.TerminateProcess) {
            return createTerminateProcessAction(taskWithBacklogData);
        }
        if (invokeType == BpmServiceInvokeType.TerminateTask) {
            return createTerminateTaskAction(taskWithBacklogData);
        }
        BacklogData backlogData = taskWithBacklogData.getBacklog().get(0);

        Map<String, Object> map = backlogData.getWorkitemList().get(0);
        // MapUtils returns null for a missing key, so only workitemId is checked below; a null
        // performerId or performerType is passed on as-is.
        String performerId = MapUtils.getString(map, "performerId");
        String workitemId = MapUtils.getString(map, "workitemId");
        Integer performerType = MapUtils.getInteger(map, "performerType");
        // Only an Integer state equal to 3 matches; the performerType then becomes 0, and the
        // agent branch below can still replace it with 1.
        if (Objects.equals(backlogData.getWorkitemList().get(0).get("state"), 3)) {
            performerType = 0;//未认领
        }
        String serviceUri = uriMap.get(invokeType);

        SubmitAction action = new SubmitAction();
        action.setTitle(invokeType.getTitle());
        action.setCategory("TaskEngine");
        action.setServiceId(createActionServiceId(serviceUri, invokeType.getName()));
        action.setTrackCode("SUBMIT");
        Map<String, Object> paras = new HashMap<>();

        // Checked only after the action object is built but before any parameter is stored, so an
        // action never leaves here without a workitemId; the message names the backlog id.
        if (workitemId == null) {
            String message = String.format(messageUtils.getMessage("exception.workitem.empty"), backlogData.getBacklogId());
            throw BusinessException.create(ErrorCodeEnum.WORKITEM_EMPTY.getErrCode(), message);
        }
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();

        paras.put("workitemId", workitemId);
        paras.put("performerType", performerType);
        paras.put("performerId", performerId);
        // If the workitem belongs to someone other than the current user, that user submits as
        // agent: for performerId "u1" and user "u2", performerType becomes 1 and agentPerformerId
        // is "u2", while performerId stays "u1".
        if (!Objects.equals(performerId, authoredUser.getUserId())) {
            paras.put("performerType", 1);
            paras.put("agentPerformerId", authoredUser.getUserId());
        }
        paras.put("comment", "");
        // Locale.toString form, for example "zh_CN", taken from Spring's thread-bound locale.
        paras.put("locale", LocaleContextHolder.getLocale().toString());
        action.setParas(paras);
        //PTM 来源的提交与重派改走卡片接口
        if ("PTM".equals(dataFrom) && (invokeType == BpmServiceInvokeType.SubmitData || invokeType == BpmServiceInvokeType.TaskEngineReAssign)) {
            // The category changes from TaskEngine to PTM, the PTM backlog id is added and
            // dispatchData is an empty list. Only the URI on the ActionServiceId is replaced; its
            // name stays the invoke type's name.
            action.setCategory("PTM");
            paras.put("backlogId", backlogData.getPtmBacklogId());
            List<Map> dispatchDataList = new ArrayList<>();
            paras.put("dispatchData", dispatchDataList);
            if (invokeType == BpmServiceInvokeType.SubmitData) {
                action.getServiceId().setServiceUri("api/task/card/submit");
            }else if(invokeType == BpmServiceInvokeType.TaskEngineReAssign) {
                action.getServiceId().setServiceUri("api/task/card/reassign");
            }
        }

        return action;
    }

    /**
     * The caller already checked uriMap, so the check here only matters for direct callers.
     * performerId and performerType are read with toString and parseInt, so a missing key throws
     * NullPointerException and a non-numeric type throws NumberFormatException.
     */
    private SubmitAction createTerminateProcessAction(TaskWithBacklogData taskWithBacklogData) {
        BpmServiceInvokeType invokeType = BpmServiceInvokeType.TerminateProcess;
        if (!uriMap.containsKey(invokeType)) {
            String message = messageUtils.getMessage("exception.unsupport.type.submit") + invokeType.getName();
            throw BusinessException.create(ErrorCodeEnum.UNSUPPORTED_TYPE_SUBMIT.getErrCode(), message);
        }
        BacklogData backlogData = taskWithBacklogData.getBacklog().get(0);
        String performerId = backlogData.getWorkitemList().get(0).get("performerId").toString();
        Integer performerType = Integer.parseInt(backlogData.getWorkitemList().get(0).get("performerType").toString());
        if (Objects.equals(backlogData.getWorkitemList().get(0).get("state"), 3)) {
            performerType = 0;//未认领
        }
        String serviceUri = uriMap.get(invokeType);

        SubmitAction action = new SubmitAction();
        action.setTitle(invokeType.getTitle());
        action.setCategory("TaskEngine");
        action.setServiceId(createActionServiceId(serviceUri, invokeType.getName()));

        Map<String, Object> paras = new HashMap<>();

        // The process is identified by the task's serial number, not by a workitem id, so no
        // workitemId check is made on this path.
        paras.put("serialNumber", taskWithBacklogData.getProcessSerialNumber());
        paras.put("performerType", performerType);

        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        paras.put("performerId", performerId);
        // Same agent rule as for workitem actions: when the performer is not the current user,
        // performerType becomes 1 and the current user is added as agent.
        if (!Objects.equals(performerId, authoredUser.getUserId())) {
            paras.put("performerType", 1);
            paras.put("agentPerformerId", authoredUser.getUserId());
        }
        paras.put("comment", "");
        paras.put("locale", LocaleContextHolder.getLocale().toString());

        action.setParas(paras);
        return action;
    }

    /**
     * Needs no backlog data: the only parameter is a one-element taskUids list, and it holds a
     * null element if the task has no uid.
     */
    public SubmitAction createTerminateTaskAction(TaskWithBacklogData taskWithBacklogData) {
        BpmServiceInvokeType invokeType = BpmServiceInvokeType.TerminateTask;
        if (!uriMap.containsKey(invokeType)) {
            String message = messageUtils.getMessage("exception.unsupport.type.submit") + invokeType.getName();
            throw BusinessException.create(ErrorCodeEnum.UNSUPPORTED_TYPE_SUBMIT.getErrCode(), message);
        }

        String taskUid = taskWithBacklogData.getTaskUid();
        String serviceUri = uriMap.get(invokeType);
        SubmitAction action = new SubmitAction();
        action.setTitle(invokeType.getTitle());
        action.setCategory("TaskEngine");
        action.setServiceId(createActionServiceId(serviceUri, invokeType.getName()));
        Map<String, Object> paras = new HashMap<>();
        paras.put("taskUids", Arrays.asList(taskUid));
        action.setParas(paras);

        return action;
    }

    /**
     * The name set here is the invoke type's name; TmApprovalService compares it with "reapprove"
     * and "reexecute" to choose where re-signing starts.
     */
    private ActionServiceId createActionServiceId(String serviceUri, String name) {
        ActionServiceId actionServiceId = new ActionServiceId();
        actionServiceId.setServiceUri(serviceUri);
        actionServiceId.setName(name);
        return actionServiceId;
    }

}
