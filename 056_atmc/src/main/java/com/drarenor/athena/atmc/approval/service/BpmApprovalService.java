/*
 * Builds approval progress views for a task or project by turning stored BPM activity, step and
 * workitem records into ApprovalStepDTO and ApprovalActivityDTO lists. The mappers and services it
 * calls are inherited fields from ApprovalParentService. Each list is built in the same order:
 * records are read, each step is wrapped by the before and after sign hooks, state is normalised
 * against the entries already in the list, and for non task-engine flows, state-0 placeholders for
 * later nodes defined in the theme map are appended. When no step-level records exist, each entry
 * point hands the whole request to ptmBacklogTransformService.
 */
package com.drarenor.athena.atmc.approval.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.approval.model.ProcessInstanceDTO;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalWorkItemDTO;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmSolveActivtityDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmSolvePlanActivityDataDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 获取审批流状态
 *
 */
@Service
public class BpmApprovalService extends ApprovalParentService {
    /**
     * Used only to log the result of getTaskApprovalAndSignList.
     */
    private static final Logger log = LoggerFactory.getLogger(BpmApprovalService.class);

    /**
     * 获取任务包签核信息
     */
    @Override
    public List<ApprovalStepDTO> getTaskApprovalList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user) {
        // Only the first process instance and its first tmActivityId are read; an empty array
        // throws ArrayIndexOutOfBoundsException here.
        ProcessInstanceDTO processInstanceDTO = signOffProgressDataDTO.getProcessInstances()[0];
        // 流程编号
        String processSerialNumber = processInstanceDTO.getProcessSerialNumber();
        //UI流程ID
        String tmActivityId = processInstanceDTO.getTmActivityIds()[0];
        //UI流程实例ID
        Long workitemId = processInstanceDTO.getWorkitemId();

        // The activity is looked up only when a workitemId is given; without one the lookup below
        // falls back to the tenant, serial number and tmActivityId keys.
        BpmActivity bpmActivity = null;
        if (workitemId != null) {
            bpmActivity = bpmActivityMapper.getPartialByWorkitemSqlId(workitemId);
        }
        List<BpmActivityStep> stepList = null;
        List<BpmActivityWorkitem> workitemList = null;

        // Task-engine activities are read by the activity's SQL id; every other case is read by
        // tenant, serial number and tmActivityId, and only that path has the start performer
        // prepended.
        if (bpmActivity != null && Objects.equals(bpmActivity.getEngineType(), BpmEngineCategoryEnum.TaskEngine.getCategory())) {
            stepList = bpmActivityStepMapper.selectApprovalByBpmActivitySqlId(bpmActivity.getId());
            workitemList = bpmActivityWorkitemMapper.selectApprovalByBpmActivitySqlId(bpmActivity.getId());
        } else {
            stepList = bpmActivityStepMapper.selectApprovalByTmActivityId(user.getTenantId(), processSerialNumber, tmActivityId);
            workitemList = bpmActivityWorkitemMapper.selectApprovalByTmActivityId(user.getTenantId(), processSerialNumber, tmActivityId);
            /* 拼接起单真人 */
            addStartPerfomrmer(stepList,workitemList);
        }
        List<ApprovalStepDTO> list = new ArrayList<>();
        // A workitemId whose activity row is missing, or an empty step list, skips local building
        // and returns ptmBacklogTransformService's list for that workitemId instead.
        if (!CollectionUtils.isEmpty(stepList) && (workitemId == null || bpmActivity != null)) {
            //最后活动
            ApprovalStepDTO lastItem = null;
            // For each step, any before-sign entries come first, then the step, then any
            // after-sign entries; processStepState runs before the step is added, so it only sees
            // the earlier entries.
            for (BpmActivityStep step : stepList) {
                //拼接签核前
                appendSignBeforeApprovalStep(list, step);
                ApprovalStepDTO stepDTO = this.createStepDTO(step, workitemList);
                lastItem = stepDTO;
                this.processStepState(list, stepDTO);
                list.add(stepDTO);
                //拼接签核后
                appendSignAfterApprovalStep(list, step);
            }
            // Defaults to an empty string so the contains and equals checks below never see null.
            String lastItemActivityId = "";
            if(null != lastItem) {
                lastItemActivityId = lastItem.getBpmActivityId();
            }
            // 节点加签后的优化垫底数据
            if (lastItemActivityId.contains("-ADD-")) {
                // Only the part before the first "-ADD-" is kept, so an added-signer node such as
                // "N1-ADD-2" is matched against the theme map as its base node "N1".
                lastItemActivityId =lastItemActivityId.split("-ADD-")[0];
            }
            // 补充BPM处理中次要数据；taskEngine不需要
            if (bpmActivity == null || !Objects.equals(bpmActivity.getEngineType(), BpmEngineCategoryEnum.TaskEngine.getCategory())) {
                // The theme map's approve chain for the task detail page is looked up through the
                // task's tmTaskId. Placeholders are added only when that chain has more than one
                // approve.
                Task task = taskMapper.selectByProcessSerialNumber(user.getTenantId(), processSerialNumber);
                TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(task.getTmTaskId(), tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
                if (!CollectionUtils.isEmpty(tmActivityResponseDTO.getApproves()) && tmActivityResponseDTO.getApproves().size() > 1) {

                    //查找下个节点在 下个节点之前都不加入补充占位使用，只取下个节点之后的节点
                    boolean isFind = false;
                    // Nodes up to and including the one matching the last real step are skipped.
                    // Every node after it becomes a state-0 placeholder. Example: with approves
                    // [S, A, B, C] and a last step "A-ADD-1", the key becomes "A" and B and C are
                    // appended.
                    for (int i = 0; i < tmActivityResponseDTO.getApproves().size(); i++) {
                        TmActivityResponseDTO.Approves approve = tmActivityResponseDTO.getApproves().get(i);
                        if (isFind) {
                            ApprovalStepDTO activity = ApprovalStepDTO.builder()
                                    .bpmActivityId(approve.getKey())
                                    .bpmActivityName(approve.getTitle())
                                    .state(0)
                                    .isReexecute(false)
                                    .build();
                            list.add(activity);
                        } else if( Objects.equals(lastItemActivityId,approve.getKey()) ) {
                            isFind = true;
                        }
                    }
                    //找不到则代表全没有走过，按照正常输出全部
                    if(!isFind){
                        // If no approve key matched the last step, every approve in the chain is
                        // appended as a placeholder, in theme map order.
                        for (TmActivityResponseDTO.Approves approve : tmActivityResponseDTO.getApproves()) {
                            ApprovalStepDTO activity = ApprovalStepDTO.builder()
                                    .bpmActivityId(approve.getKey())
                                    .bpmActivityName(approve.getTitle())
                                    .state(0)
                                    .isReexecute(false)
                                    .build();
                            list.add(activity);
                        }
                    }
                }
            }
        } else {
            /* 没有步骤级的签核用千里眼*/
            return ptmBacklogTransformService.getTaskApprovalList(workitemId);
        }

        // The list holds the real steps and their hook entries first, followed by any
        // placeholders.
        return list;
    }

    /**
     * Builds the project-level progress for one backlog. The map must hold backlogId as a Long, a
     * non-null dataKeys value separated by ";", and originalQueryVariableName; solvePlanFieldValue
     * is optional. Each ApprovalActivityDTO carries either a flat workitem list or nested steps.
     */
    public List<ApprovalActivityDTO> programProgress(Map<String, Object> approvalStateMap, AuthoredUser user) {
        List<ApprovalActivityDTO> list = new ArrayList<>();
        Long backlogId = (Long) approvalStateMap.get("backlogId");
        // For example, "a;b" gives two keys, which hasData uses together with detailField to match
        // business rows.
        String[] dataKeys = approvalStateMap.get("dataKeys").toString().split(";");
        String key = (String) approvalStateMap.get("originalQueryVariableName");
        List<BpmActivity> activityList = bpmActivityMapper.selectApprovalByBacklogId(backlogId);
        List<BpmActivityStep> stepList = bpmActivityStepMapper.selectApprovalByBacklogId(backlogId);
        List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectApprovalByBacklogId(backlogId);
        // The transform service answers only when the activity, step and workitem lists are all
        // empty; if any one holds records, the list is built here.
        if (CollectionUtils.isEmpty(activityList) && CollectionUtils.isEmpty(stepList) && CollectionUtils.isEmpty(workitemList)) {
            return ptmBacklogTransformService.programProgress(approvalStateMap, user);
        }
        String detailField = null;
        /* 获取明细层状态变量 */
        if (!CollectionUtils.isEmpty(activityList)) {
            // detailField is read from the first activity only and is applied to the filtering of
            // every activity.
            BpmActivity activity = activityList.get(0);
            if (activity.getData() != null && activity.getData().containsKey("detailField")) {
                detailField = activity.getData().getString("detailField");
            }
        }
        ApprovalActivityDTO lastItem = null;
        for (BpmActivity bpmActivity : activityList) {
            boolean isValid = false;
            // Activities whose originalBacklogId is 0 are kept without checking their data.
            if (bpmActivity.getOriginalBacklogId().equals(0L)) {
                isValid = true;
            } else {
                JSONObject bpmData = bpmActivity.getData();
                // Any other activity is kept only if its data under the query variable is an
                // object that passes hasData, or an array with at least one element that passes.
                // Each array element is cast to JSONObject.
                if (bpmData != null && bpmData.containsKey(key)) {
                    Object workData = bpmData.get(key);
                    if (workData instanceof JSONObject) {
                        JSONObject workItem = (JSONObject) workData;
                        if (hasData(detailField, dataKeys, approvalStateMap, workItem)) {
                            isValid = true;
                        }
                    } else if (workData instanceof JSONArray) {
                        JSONArray workArray = (JSONArray) workData;
                        for (Object workItem : workArray) {
                            if (hasData(detailField, dataKeys, approvalStateMap, (JSONObject) workItem)) {
                                isValid = true;
                                break;
                            }
                        }
                    }
                }
            }

            /* 无符合条件资料*/
            if (!isValid) {
                continue;
            }
            // The display name comes from bpmnType. The state starts as the stored activity state
            // and may then be adjusted by processActivityState.
            ApprovalActivityDTO activityDTO = ApprovalActivityDTO.builder()
                    .id(bpmActivity.getId())
                    .bpmActivityId(bpmActivity.getActivityId())
                    .bpmActivityName(bpmActivity.getBpmnType())
                    .state(bpmActivity.getState())
                    .isReexecute(false)
                    .build();
            // processActivityState sees only the activities kept so far, because the current one
            // is added after it runs.
            processActivityState(list, activityDTO, bpmActivity);
            list.add(activityDTO);
            //最后活动
            lastItem = activityDTO;
            // Only steps belonging to this activity go through the before and after sign hooks
            // and are turned into step DTOs.
            List<ApprovalStepDTO> stepDTOList = new ArrayList<>();
            for (BpmActivityStep step : stepList) {
                // Steps are matched to the activity's SQL id, not its activityId string.
                if (step.getActivityId().equals(bpmActivity.getId())) {
                    //拼接签核前
                    appendSignBeforeApprovalStep(stepDTOList, step);
                    ApprovalStepDTO stepDTO = this.createStepDTO(step, workitemList);
                    this.processStepState(stepDTOList, stepDTO);
                    stepDTOList.add(stepDTO);
                    //拼接签核后
                    appendSignAfterApprovalStep(stepDTOList, step);
                }
            }
            // The steps are collapsed into the activity's own workitem list only when the list has
            // exactly one entry with the activity's id. For that, the hooks must have added
            // nothing. Example: one step plus one after-sign entry gives size 2, so the steps stay
            // nested.
            if (stepDTOList.size() == 1 && Objects.equals(activityDTO.getBpmActivityId(), stepDTOList.get(0).getBpmActivityId())) {
                activityDTO.setWorkitemList(stepDTOList.get(0).getWorkitemList());
            } else {
                activityDTO.setSteps(stepDTOList);
            }

            // 起单只取第一个, 则将workitem提出
            if (list.size() == 1) {
                // The list reaches size 1 only right after the first kept activity is added. That
                // starting activity is forced to COMPLETED, along with all its steps and their
                // workitems, or its flat workitems.
                activityDTO.setState(ActivityState.COMPLETED.getValue());
                if (!CollectionUtils.isEmpty(activityDTO.getSteps())) {
                    for (ApprovalStepDTO step : activityDTO.getSteps()) {
                        step.setState(ActivityState.COMPLETED.getValue());
                        if (!CollectionUtils.isEmpty(step.getWorkitemList())) {
                            for (ApprovalWorkItemDTO workitem : step.getWorkitemList()) {
                                workitem.setState(ActivityState.COMPLETED.getValue());
                            }
                        }
                    }
                } else if (!CollectionUtils.isEmpty(activityDTO.getWorkitemList())) {
                    for (ApprovalWorkItemDTO workitem : activityDTO.getWorkitemList()) {
                        workitem.setState(ActivityState.COMPLETED.getValue());
                    }
                }
            }
        }
        // With several activities, the first entry is set to COMPLETED again, here covering only
        // its flat workitems or its steps' own states.
        if (list.size() > 1) {
            Optional<ApprovalActivityDTO> firstItemOption = list.stream().findFirst();
            ApprovalActivityDTO firstItem = firstItemOption.orElseGet(firstItemOption::get);
            firstItem.setState(ActivityState.COMPLETED.getValue());
            if (!CollectionUtils.isEmpty(firstItem.getWorkitemList())) {
                for (ApprovalWorkItemDTO workitem : firstItem.getWorkitemList()) {
                    workitem.setState(ActivityState.COMPLETED.getValue());
                }
            } else if (!CollectionUtils.isEmpty(firstItem.getSteps())) {
                for (ApprovalStepDTO step : firstItem.getSteps()) {
                    step.setState(ActivityState.COMPLETED.getValue());
                }
            }
        }
        // 补充BPM处理中次要数据；taskEngine不需要
        BpmActivity bpmActivity = bpmActivityMapper.getPartialByWorkitemSqlId(backlogId);
        // The engine type is read by using backlogId as the workitem SQL id. Placeholder
        // activities are appended only when no row is found or the engine is not TaskEngine.
        if (bpmActivity == null || !Objects.equals(bpmActivity.getEngineType(), BpmEngineCategoryEnum.TaskEngine.getCategory())) {
            // The solve-plan lookup needs both the field value from the request map and the
            // taskProblematicData name from the first activity's data; if either is empty, no
            // placeholders are added.
            String solvePlanFieldValue = "";
            if (approvalStateMap.get("solvePlanFieldValue") != null) {
                solvePlanFieldValue = approvalStateMap.get("solvePlanFieldValue").toString();
            }
            String solvePlanDataName = "";
            if (!CollectionUtils.isEmpty(activityList) && activityList.get(0).getData() != null && activityList.get(0).getData().get("taskProblematicData") != null) {
                solvePlanDataName =  activityList.get(0).getData().getString("taskProblematicData");
            }
            TmSolvePlanActivityDataDTO solveActivitiesDTO = null;
            if (StringUtils.isNotEmpty(solvePlanDataName) && StringUtils.isNotEmpty(solvePlanFieldValue)) {
                solveActivitiesDTO = themeMapService.getSolvePlanActivities(solvePlanDataName, solvePlanFieldValue);
            }
            // The activities are sorted by ascending sequence, so any placeholders are appended in
            // plan order.
            if (solveActivitiesDTO != null) {
                //排序工作项
                solveActivitiesDTO.getActivities().sort((o1, o2) -> o1.getSequence() - o2.getSequence());
            }


            // With no kept activity, for example when every activity failed the data filter,
            // nothing is appended.
            if (lastItem != null) {
                //查找下个节点在 下个节点之前都不加入补充占位使用，只取下个节点之后的节点
                boolean isFind = false;
                if (solveActivitiesDTO != null) {
                    // Plan activities up to and including the one whose activityId equals the last
                    // kept activity are skipped. Each one after it is appended with state 0.
                    // Example: with the plan [P1, P2, P3] and a last activity P1, P2 and P3 are
                    // appended.
                    for (int i = 0; i < solveActivitiesDTO.getActivities().size(); i++) {
                        TmSolveActivtityDTO tmActivity = solveActivitiesDTO.getActivities().get(i);
                        if (isFind) {
                            ApprovalActivityDTO activity = ApprovalActivityDTO.builder()
                                    .bpmActivityId(tmActivity.getActivityId())
                                    .bpmActivityName(tmActivity.getActivityName())
                                    .state(0)
                                    .isReexecute(false)
                                    .build();
                            list.add(activity);
                        } else if (Objects.equals(lastItem.getBpmActivityId(), tmActivity.getActivityId())) {
                            isFind = true;
                        }
                    }
                }
                //找不到则代表全没有走过，按照正常输出全部
                if (!isFind && solveActivitiesDTO != null) {
                    // If the last activity is not in the plan, the whole sorted plan is appended.
                    for (TmSolveActivtityDTO tmActivity : solveActivitiesDTO.getActivities()) {
                        ApprovalActivityDTO activity = ApprovalActivityDTO.builder()
                                .bpmActivityId(tmActivity.getActivityId())
                                .bpmActivityName(tmActivity.getActivityName())
                                .state(0)
                                .isReexecute(false)
                                .build();
                        list.add(activity);
                    }
                }
            }
        }
        // Kept activities come first in stored order, followed by any solve-plan placeholders.
        return list;
    }


    /**
     * Returns one entry per approval task row for the tenant, its task codes, its distinct project
     * codes and the given workitem ids. Each entry holds that task's approval steps and its
     * business keys.
     */
    @Override
    public List<TaskAndSignResponseDTO> getTaskApprovalAndSignList(TaskAndSignRequestDTO taskAndSignRequestDTO,
                                                                   AuthoredUser user, List<String> tmProjectCodeList, Set<Long> bkList) {
        List<TaskAndSignResponseDTO> result = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("tenantId", user.getTenantId());
        // 校验返回，如果为空直接返回空集合
        paramMap.put("taskCodes", taskAndSignRequestDTO.getTaskCodes());
        // Duplicate project codes are removed before the list goes to the query.
        paramMap.put("tmProjectCodes", tmProjectCodeList.stream().distinct().collect(Collectors.toList()));
        // An empty or null bkList returns an empty list before any query runs, because the query
        // is restricted to these workitem ids.
        if(CollectionUtils.isEmpty(bkList)){
            return result;
        }
        paramMap.put("workitemIds",bkList);
        List<Map> approvalTasks = Lists.newArrayList();
        // Each row must supply processSerialNumber, tmActivityId, bpmActivityName and a Long
        // workitemId, since each is read with toString or a cast.
        List<Map> flowEngineApprovalTasks = bpmActivityWorkitemMapper.queryApprovalTask(paramMap);
        if(!CollectionUtils.isEmpty(flowEngineApprovalTasks)){
            approvalTasks.addAll(flowEngineApprovalTasks);
        }
        //根据业务情况查询到对应的任务步骤列表和签核列表
        approvalTasks.forEach(map->{
            // Each row is wrapped as a single-instance sign-off request. This is the shape that
            // the approval lookup reads from index 0.
            ProcessInstanceDTO processInstanceDTO = ProcessInstanceDTO.builder()
                    .processSerialNumber(map.get("processSerialNumber").toString())
                    .tmActivityIds(new String[]{map.get("tmActivityId").toString()})
                    .workitemId((Long)map.get("workitemId")).build();
            SignOffProgressDataDTO signOffProgressDataDTO = SignOffProgressDataDTO.builder()
                    .processInstances(new ProcessInstanceDTO[]{processInstanceDTO}).build();
            // The task code is the row's tmActivityId. The approvals come from the two-argument
            // getTaskApprovalAndSignList overload, called with the request built from this row.
            TaskAndSignResponseDTO dto = TaskAndSignResponseDTO.builder().taskCode(map.get("tmActivityId").toString())
                    .taskName(map.get("bpmActivityName").toString())
                    .taskApprovals(this.getTaskApprovalAndSignList(signOffProgressDataDTO, user)).build();
            //获取任务对应的bps数据
            List<Map> bks = bkTaskActivityService.selectBusinessKeyByTaskId(user.getTenantId(), (Long) map.get("workitemId"));
            // Only the "bk" value of each business-key row is kept; the keys are left unset when
            // none exist.
            if(!CollectionUtils.isEmpty(bks)){
                dto.setTaskBusinessKeys(bks.stream().map(y->y.get("bk")).collect(Collectors.toList()));
            }
            result.add(dto);
        });
        // The request, the workitem ids and the full result are serialised to JSON for the log.
        log.info("【getTaskApprovalAndSignList result】 reportData：{},bkData：{},result：{}",
                JsonUtils.objectToString(taskAndSignRequestDTO), JsonUtils.objectToString(bkList),JsonUtils.objectToString(result));
        // The order follows the rows returned by queryApprovalTask.
        return result;
    }

}
