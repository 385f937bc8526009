/*
 * Handles remedies for overdue BPM workitems. It builds the default remedy form for a backlog
 * item, validates and records a chosen remedy as an OverdueTrace and then carries it out, and it
 * lists candidate assistants for a workitem. Each public method first looks the item up in the BPM
 * tables and, when nothing is found there, hands off to the PTM route
 * (saveOverdueTaskDataSourceByPTM or ptmTransformService). The mappers and the theme-map, EOC and
 * PTM services used here come from DataSourceParentService.
 */
package com.drarenor.athena.atmc.datasource.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.datasource.domain.OverduePlanType;
import com.drarenor.athena.atmc.domain.OverdueTrace;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.reassign.service.BpmReassignHandleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmDataSourceService extends DataSourceParentService {

    @Autowired
    private BpmReassignHandleService bpmReassignHandleService;

    /**
     * Only the first entry of atmc_data is read. Its id is the overdue backlog workitem, and the
     * task being remedied is the workitem that its overdue id points to. On the BPM path the
     * returned list is always empty.
     */
    @Override
    public List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user, String operatorUserName) {
        List<Map> list = new ArrayList<>();
        JSONArray values = dataMap.getJSONArray("atmc_data");
        JSONObject data = (JSONObject) values.get(0);
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(data.getLong("id"));
        if (workitem == null) {
           // No BPM workitem with this id means the item is handled by the PTM route instead.
           return saveOverdueTaskDataSourceByPTM(dataMap,user,operatorUserName);
        }
        //原任务信息
        BpmActivityWorkitem originalWorkitem = bpmActivityWorkitemMapper.selectById(workitem.getOverdueWorkitemId());
        BpmActivity bpmActivity = bpmActivityMapper.selectByWorkItemId(workitem.getOverdueWorkitemId());
        // Defaults to FlowEngine and switches only when the activity's engine value equals the
        // TaskEngine value, so any other or null value is treated as the flow engine.
        BpmEngineCategoryEnum engineType = BpmEngineCategoryEnum.FlowEngine;
        if (Objects.equals(bpmActivity.getEngineType(),BpmEngineCategoryEnum.TaskEngine.getValue())) {
            engineType = BpmEngineCategoryEnum.TaskEngine;
        }
        // The old performer comes from the original workitem. The new performer, message and
        // assistant start as null and are filled below according to the plan type.
        OverdueTrace trace = OverdueTrace.builder().id(SnowflakeIdWorker.getInstance().newId())
                .backlogId(data.getLong("id"))
                .operatorId(user.getUserId()).operatorName(operatorUserName)
                .planType(data.getString("plan_type"))
                .oldPerformerId(originalWorkitem.getPerformerId()).oldPerformerName(originalWorkitem.getPerformerName())
                .newPerformerId(null).newPerformerName(null).message(null).assistant(null)
                .build();
        OverduePlanType planType = OverduePlanType.codeOf(data.getString("plan_type"));
        // This first pass only validates and fills the trace. DELAY and BY_PASS are rejected
        // unless the engine is TaskEngine, and an unknown plan type throws. Both happen before
        // anything is written.
        switch (planType) {
            case MESSAGE:
                trace.setMessage(data.getString("message"));
                break;
            case CHANGE_PERFORMER:
                trace.setNewPerformerId(data.getString("performer_id"));
                trace.setNewPerformerName(data.getString("performer_name"));
                break;
            case ASSISTANT:
            case ADDWORKITEM:
                trace.setAssistant(data.getString("assistant"));
                break;
            case DELAY:
                if (!Objects.equals(engineType,BpmEngineCategoryEnum.TaskEngine)) {
                    throw ErrorCodeEnum.TE_PLAN_END_TIME.getBusinessException();
                }
                break;
            case BY_PASS:
                if (!Objects.equals(engineType,BpmEngineCategoryEnum.TaskEngine)) {
                    throw ErrorCodeEnum.TASK_TE_SKIP.getBusinessException();
                }
                break;
            default:
                throw ErrorCodeEnum.TASK_PLAN_CAN_NOT_BE_EMPTY.getBusinessException();
        }
        // Runs after validation, so a rejected plan leaves no trace row. It also runs before the
        // action below, so the trace is written before the reassignment or assistant change.
        overdueTraceMapper.insert(trace);
        // This second pass performs the action. For MESSAGE, DELAY and BY_PASS, nothing beyond the
        // trace row is done here.
        switch (planType) {
            case MESSAGE:
                //仅发通知
                break;
            case CHANGE_PERFORMER:
                //变更执行者
                bpmReassignHandleService.reassignTask(originalWorkitem.getId(), data.getString("performer_id"),"逾期任务转派",user);
                break;
            case ASSISTANT:
                //增加协助人
                addAssistant(originalWorkitem.getActivityStepId(),data.getString("assistant"),user);
                break;
            case ADDWORKITEM:
                //任务引擎：新建工作项，否则增加协助人
                if (Objects.equals(engineType.getValue(),BpmEngineCategoryEnum.TaskEngine.getValue())) {
                    addWorkitem(originalWorkitem.getActivityStepId(),data.getString("assistant"),user);
                }else {
                    addAssistant(originalWorkitem.getActivityStepId(),data.getString("assistant"),user);
                }
                break;
            case DELAY:
                //扩展执行截止时间
                break;
            case BY_PASS:
                //跳过当前任务
                break;
            default:
                //抛出异常
                throw ErrorCodeEnum.TASK_PLAN_CAN_NOT_BE_EMPTY.getBusinessException();
        }
        return list;
    }

    /**
     * 返回逾期任务处理方案的默认值
     */
    public List<Map> getOverdueTaskDataSource(JSONObject queryMap, AuthoredUser user) {
        List<Map> list = new ArrayList<>();
        Long backogId = queryMap.getLong("backlogId");

        // Resolves the original task the same way the save path does: through the BPM overdue
        // workitem when one exists, otherwise through the PTM lookup by backlog id.
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(backogId);
        BpmActivityWorkitem originalWorkitem=null;
        if (workitem != null) {
            originalWorkitem = bpmActivityWorkitemMapper.selectById(workitem.getOverdueWorkitemId());
        }else {
            originalWorkitem = ptmTransformService.getOverdueOriginalByBacklogId(backogId);
        }
        // Builds a single row keyed like the fields read by saveOverdueTaskDataSource, so the form
        // can be submitted back unchanged. The performer is prefilled with the current performer
        // of the original task.
        Map map = new HashMap();
        map.put("id", backogId);
        map.put("performer_id", originalWorkitem.getPerformerId());
        map.put("performer_name", originalWorkitem.getPerformerName());

        map.put("plan_type", "01");

        map.put("message", "");
        map.put("assistant", null);
        list.add(map);
        return list;
    }


    public List<TmUserResponseDto> getAssistantList(long workitemId, AuthoredUser user) {
        List<TmUserResponseDto> list = new ArrayList<>();
        // An activity definition exists only for BPM workitems, and a missing one sends the lookup
        // to the PTM service.
        ActivityDefine activityDefine = activityDefineMapper.selectByWorkItemId(workitemId);
        if(activityDefine != null){
            TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(activityDefine.getTmTaskId(),
                    activityDefine.getTmActivityId(), TmPageName.TASK_CARD_NAME.getValue());
            // When the theme-map activity has no assistant configured, the result is an empty
            // list.
            TmUserDTO assistantUser = tmActivityResponseDTO.getAssistant();
            if(assistantUser == null){
                return list;
            }
            Task task = taskMapper.selectPartialByWorkitemSqlId(workitemId);
            // The EOC query is driven by the configured assistant rule together with the person in
            // charge of the task linked to this workitem.
            list = eocFacadeService.query(assistantUser, task.getPersonInCharge(), null, null);
        }else{
            //新任务
            list = ptmTransformService.getAssistantList(workitemId);
        }
        return list;
    }
}
