/*
 * Assembles approval (sign-off) progress data for the UI from the bpm activity, step and workitem
 * tables, and decides through isPtm whether a flow has rows in those tables or must be treated as
 * PTM data. Step DTOs are built from step rows and their workitems, with the previous performer
 * after a reassignment, synthetic starter steps, and pre/post added-sign entries read from a
 * step's informer JSON. processStepState and processActivityState then set the add-task, reassign,
 * re-execute and abort flags. getTaskApprovalAndSignList(SignOffProgressDataDTO, AuthoredUser)
 * adds signature-picture URLs per performer to whatever getTaskApprovalList returns, and that
 * method returns an empty list unless overridden. Other public methods check task-and-sign
 * requests, collect card ids for business keys, and resolve approval steps for task ids through
 * the PTM services.
 */
package com.drarenor.athena.atmc.approval.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.approval.model.ProcessInstanceDTO;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalWorkItemDTO;
import com.drarenor.athena.atmc.common.enums.SignCategory;
import com.drarenor.athena.atmc.common.enums.WorkitemCreateType;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.domain.SignNotice;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.Metadata;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserMetadataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose only state is its injected collaborators, so calls share nothing between
 * requests; the protected mappers and services can also be used by extending classes.
 */
@Service
public class ApprovalParentService {
    private static final Logger log = LoggerFactory.getLogger(ApprovalParentService.class);

    /**
     * 前加簽節點數據
     */
    private static final int SIGN_TYPE_BEFORE = 81;
    /**
     * 後加簽節點數據
     */
    private static final int SIGN_TYPE_AFTER = 82;

    @Autowired
    protected BpmActivityStepMapper bpmActivityStepMapper;
    @Autowired
    protected BpmActivityMapper bpmActivityMapper;
    @Autowired
    protected ThemeMapService themeMapService;
    @Autowired
    protected BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    protected TaskMapper taskMapper;
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    protected BkTaskActivityService bkTaskActivityService;
    @Autowired
    protected PtmBacklogTransformService ptmBacklogTransformService;
    @Autowired
    private PtmService ptmService;

    /**
     * check是否為PTM流程（舊表中無對應簽核步驟）
     * @param signOffProgressDataDTO
     * @param user
     * @return
     */
    public boolean isPtm(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user){
        // processInstances 固定取第一個
        ProcessInstanceDTO processInstanceDTO = signOffProgressDataDTO.getProcessInstances()[0];
        // Only the first process instance and its first tmActivityId are read, so callers must
        // send at least one of each or the array access throws ArrayIndexOutOfBoundsException.
        String processSerialNumber = processInstanceDTO.getProcessSerialNumber();
        String tmActivityId = processInstanceDTO.getTmActivityIds()[0];
        Long workitemId = processInstanceDTO.getWorkitemId();

        BpmActivity bpmActivity = null;

        // Without a workitem id, bpmActivity stays null and the step lookup falls through to the
        // tmActivityId query below.
        if(workitemId != null){
            bpmActivity = bpmActivityMapper.getPartialByWorkitemSqlId(workitemId);
        }

        List<BpmActivityStep> stepList = null;
        // 當前流程引擎為任務引擎 則由bpm-activity去查詢
        if(bpmActivity!=null && Objects.equals(bpmActivity.getEngineType(),BpmEngineCategoryEnum.TaskEngine.getCategory())){
            stepList = bpmActivityStepMapper.selectApprovalByBpmActivitySqlId(bpmActivity.getId());
        }else{
            // 由bpm-step反查對應
            stepList = bpmActivityStepMapper.selectApprovalByTmActivityId(user.getTenantId(),processSerialNumber,tmActivityId);
        }

        // Not PTM only when steps exist and either no workitem id was sent or it resolved to an
        // activity. Example: workitemId 5 with no matching activity returns true even if the
        // tmActivityId query found steps; workitemId null with steps found returns false.
        if(!CollectionUtils.isEmpty(stepList) && (workitemId==null || bpmActivity!=null) ){
            return false;
        }
        return true;
    }

    /**
     * 任务签核列表，默认返回空列表
     *
     * @param signOffProgressDataDTO
     * @param user
     */
    public List<ApprovalStepDTO> getTaskApprovalList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user){
       // Base result is always empty, so getTaskApprovalAndSignList(SignOffProgressDataDTO,
       // AuthoredUser) returns at once unless this method is overridden.
       return Collections.emptyList();
    }

    /**
     * 添加后加签审批环节
     *
     * @param approvalStepList
     * @param step
     */
    protected void appendSignAfterApprovalStep(List<ApprovalStepDTO> approvalStepList, BpmActivityStep step) {
        // json-lib stores a JSON null as the JSONNull singleton, which containsKey still reports
        // and which is not Java null, so all three checks are needed before getJSONArray is safe
        // to call.
        JSONObject informer = step.getInformer();
        if (null == informer || !informer.containsKey("signAfter") || null == informer.get("signAfter")
                || JSONNull.getInstance().equals(informer.get("signAfter"))) {
            return;
        }
        // A null result means the signAfter array held no entries, and then nothing is appended.
        ApprovalStepDTO stepDTO = buildSignApprovalStep(step, informer.getJSONArray("signAfter"));
        if (null != stepDTO) {
            // The builder never sets signType, so the post-sign marker 82 is set here; pre-sign
            // entries get 81 instead.
            stepDTO.setSignType(SIGN_TYPE_AFTER);
            approvalStepList.add(stepDTO);
        }
    }

    /**
     * 添加前加签审批环节
     *
     * @param approvalStepList
     * @param step
     */
    protected void appendSignBeforeApprovalStep(List<ApprovalStepDTO> approvalStepList, BpmActivityStep step) {
        // Same guard as the post-sign case, applied to the signBefore key of the informer JSON.
        JSONObject informer = step.getInformer();
        if (null == informer || !informer.containsKey("signBefore") || null == informer.get("signBefore")
                || JSONNull.getInstance().equals(informer.get("signBefore"))) {
            return;
        }
        ApprovalStepDTO stepDTO = buildSignApprovalStep(step, informer.getJSONArray("signBefore"));
        if (null != stepDTO) {
            // Marks the entry as pre-sign with 81 so the UI can tell it apart from post-sign (82)
            // entries built from the same step.
            stepDTO.setSignType(SIGN_TYPE_BEFORE);
            approvalStepList.add(stepDTO);
        }
    }

    /**
     * 获取审批环节数据
     *
     * @param step
     * @param signNoticeArray
     * @return
     */
    private ApprovalStepDTO buildSignApprovalStep(BpmActivityStep step, JSONArray signNoticeArray) {
        // The JSONArray is serialised to text and read back through Jackson to get typed
        // SignNotice objects.
        List<SignNotice> signNoticeList = JsonUtils.jsonToObject(signNoticeArray.toString(), new TypeReference<List<SignNotice>>() {});
        if (CollectionUtils.isEmpty(signNoticeList)) {
            // The empty check runs before blank user ids are filtered, so a list whose entries all
            // lack a user id still yields a step with an empty workitem list.
            return null;
        }
        // The added-sign step reuses the source step's id and activity id, and state 3 matches the
        // completed state tested in setWorkItem.
        ApprovalStepDTO stepDTO = ApprovalStepDTO.builder()
                .id(step.getId())
                .bpmActivityId(step.getBpmActivityId())
                .bpmActivityName(step.getBpmActivityName())
                .state(3)//加签默认已完成
                .isReassign(false)
                .isReexecute(false)
                .build();
        List<ApprovalWorkItemDTO> workItemList = new ArrayList<>();
        for (SignNotice signNotice : signNoticeList) {
            //过滤无用数据
            if (StringUtils.isBlank(signNotice.getUserId())) {
                continue;
            }
            ApprovalWorkItemDTO workItem = ApprovalWorkItemDTO.builder()
                    .performerId(signNotice.getUserId())
                    .performerName(signNotice.getUserName())
                    .closedTime(signNotice.getSendTime())
                    .build();
            workItemList.add(workItem);
        }
        stepDTO.setWorkitemList(workItemList);
        return stepDTO;
    }

    /**
     * 通过backlog判断是否为PTM数据
     *
     * @return true or false
     */

    public Boolean isPtm(Map<String, Object> approvalStateMap) {
        //通过backlog判断是否先行化节点
        Long backlogId = (Long) approvalStateMap.get("backlogId");
        // Treated as PTM only when the activity, step and workitem tables all have no approval
        // rows for the backlog; a hit in any one returns false. The backlogId value must be a Long
        // or absent, otherwise the cast throws ClassCastException.
        List<BpmActivity> activityList = bpmActivityMapper.selectApprovalByBacklogId(backlogId);
        List<BpmActivityStep> stepList = bpmActivityStepMapper.selectApprovalByBacklogId(backlogId);
        List<BpmActivityWorkitem> workitemList =  bpmActivityWorkitemMapper.selectApprovalByBacklogId(backlogId);
        if(CollectionUtils.isEmpty(activityList) && CollectionUtils.isEmpty(stepList) && CollectionUtils.isEmpty(workitemList)){
            return true;
        }
        return false;
    }

    /**
     * 处理主管工作审批当前步骤状态
     *
     * @param stepDTOList
     * @param stepDTO
     */
    protected void processStepState(List<ApprovalStepDTO> stepDTOList, ApprovalStepDTO stepDTO) {
        // Activity ids containing "-ADD-" only get the add-task flag; reassign and re-execute are
        // not checked for them, and a null bpmActivityId would throw here.
        if (stepDTO.getBpmActivityId().contains("-ADD-")) {
            stepDTO.setIsAddTask(true);
            return;
        }
        //转出和重办标记
        if (!CollectionUtils.isEmpty(stepDTO.getWorkitemList())) {
            //任一任务的执行动作是转出
            for (ApprovalWorkItemDTO workitem : stepDTO.getWorkitemList()) {
                // The first workitem created by reassignment marks the whole step as reassigned
                // and ends the method, so a reassigned step is never also marked re-executed.
                if (Objects.equals(workitem.getCreateType(), WorkitemCreateType.REASSIGN.getValue())) {
                    stepDTO.setIsReassign(true);
                    return;
                }
            }
        }
        // A step counts as re-executed when its activity id appears at any index except the last.
        // Example: for list [A, B, A] and step A, index 0 matches, so the flag is set; for list
        // [A, B] and step B, the only match is the last index, so it is not.
        for (int i = 0; i < stepDTOList.size(); i++) {
            ApprovalStepDTO item = stepDTOList.get(i);
            if (Objects.equals(item.getBpmActivityId(), stepDTO.getBpmActivityId()) && i != stepDTOList.size() - 1) {
                //被回退重办
                stepDTO.setIsReexecute(true);
                return;
            }
        }
    }

    /**
     * 处理管理者工作汇报的活动状态
     *
     * @param list
     * @param activityDTO
     * @param bpmActivity
     */
    protected void processActivityState(List<ApprovalActivityDTO> list, ApprovalActivityDTO activityDTO, BpmActivity bpmActivity) {
        //处理流程是否终止的状态
        if (bpmActivity.getData() != null && bpmActivity.getData().containsKey("abort-task")) {
            // The mere presence of the abort-task key in the activity data, whatever its value,
            // marks the activity aborted and skips the re-execute check.
            activityDTO.setIsAbortTask(true);
            return;
        } else {
            //该节点是否被回退
            for (ApprovalActivityDTO item : list) {
                //如果存在同名节点
                if (Objects.equals(item.getBpmActivityId(), activityDTO.getBpmActivityId())) {
                    // Unlike processStepState, a match at any position counts, so calling this
                    // after activityDTO is already in the list would always flag it as
                    // re-executed.
                    activityDTO.setIsReexecute(true);
                    return;
                }
            }
        }
    }

    /**
     * 创建执行步骤
     *
     * @param step
     * @return
     */
    protected ApprovalStepDTO createStepDTO(BpmActivityStep step, List<BpmActivityWorkitem> workitemList) {
        // State and signType are copied from the step because setWorkItem filters on both; the
        // reassign and re-execute flags start false.
        ApprovalStepDTO stepDTO = ApprovalStepDTO.builder()
                .id(step.getId())
                .bpmActivityId(step.getBpmActivityId())
                .bpmActivityName(step.getBpmActivityName())
                .state(step.getState())
                .isReassign(false)
                .isReexecute(false)
                .signType(step.getSignType())
                .build();
        // 处理参与者数据
        setWorkItem(stepDTO, workitemList);
        return stepDTO;
    }

    /**
     * 处理参与者数据
     *
     * @param stepDTO
     */
    private void setWorkItem(ApprovalStepDTO stepDTO, List<BpmActivityWorkitem> workitemList) {
        List<ApprovalWorkItemDTO> itemList = new ArrayList<>();
        // 已完成且为签核者 则只取已关闭的记录
        if (Objects.equals(stepDTO.getState(), 3) && Objects.equals(stepDTO.getSignType(), SignCategory.SIGNOR.getValue())) {
            for (BpmActivityWorkitem item : workitemList) {
                // getActivityStepId must be non-null on every workitem in the list, or equals
                // throws NullPointerException.
                if (item.getActivityStepId().equals(stepDTO.getId()) && item.getClosedTime() !=null) {
                    ApprovalWorkItemDTO dto = ApprovalWorkItemDTO.fromBpmActivityWorkitem(item);
                    setWorkitemFrom(dto, item, workitemList);
                    itemList.add(dto);
                }
            }
        } else {
            // 其餘按正常回傳
            for (BpmActivityWorkitem item : workitemList) {
                if (item.getActivityStepId().equals(stepDTO.getId())) {
                    ApprovalWorkItemDTO dto = ApprovalWorkItemDTO.fromBpmActivityWorkitem(item);
                    setWorkitemFrom(dto, item, workitemList);
                    itemList.add(dto);
                }
            }
        }
        // The list is always set, possibly empty, never null, when no workitem belongs to this
        // step.
        stepDTO.setWorkitemList(itemList);
    }

    //设置上一参与者信息
    private void setWorkitemFrom(ApprovalWorkItemDTO dto, BpmActivityWorkitem workitem, List<BpmActivityWorkitem> workitemList) {
        // When reassign records exist, the last array element is taken as the most recent one and
        // must be a JSONObject, or the cast fails.
        if (!CollectionUtils.isEmpty(workitem.getReassign())) {
            JSONObject reassign = (JSONObject) workitem.getReassign().get(workitem.getReassign().size() - 1);
            if (reassign.containsKey("oldAssigneeId")) {
                ApprovalWorkItemDTO.From from = new ApprovalWorkItemDTO.From();
                from.setPerformerId(reassign.getString("oldAssigneeId"));
                // The id stands in as the display name until the user lookup below returns a user
                // with a name.
                from.setPerformerName(from.getPerformerId());
                from.setComment(reassign.getString("comment"));

                // Makes one user-service call per reassigned workitem, with no caching across the
                // list.
                UserDTO userDTO = getUserByUserId(from.getPerformerId());
                if (userDTO != null) {
                    from.setPerformerName(userDTO.getName());
                }
                dto.setFrom(from);
            }
        } else {
            //数据兼容
            if (StringUtils.isNotBlank(workitem.getFromWorkitemId())) {
                for (BpmActivityWorkitem bpmActivityWorkitem : workitemList) {
                    if (Objects.equals(bpmActivityWorkitem.getWorkitemId(), workitem.getFromWorkitemId())) {
                        ApprovalWorkItemDTO.From from = new ApprovalWorkItemDTO.From();
                        from.setPerformerId(bpmActivityWorkitem.getPerformerId());
                        from.setPerformerName(bpmActivityWorkitem.getPerformerName());
                        from.setComment(bpmActivityWorkitem.getComment());
                        dto.setFrom(from);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null or empty id returns null without calling the user service.
     */
    private UserDTO getUserByUserId(String userId) {
        UserDTO userDTO = null;
        if (StringUtils.isNotEmpty(userId)) {
            userDTO = userService.query(userId);
        }
        return userDTO;
    }
    /**
     * 判斷流程節點數據是否與dataKeys對應值一致.
     * @param detailField
     * @param dataKeys
     * @param approvalStateMap
     * @param workJSONObject
     * @return
     */
    protected boolean hasData(String detailField, String[] dataKeys, Map<String, Object> approvalStateMap, JSONObject workJSONObject) {
        // Detail mode applies when detailField names a key in the work object; that value is read
        // as an array of rows, and the method returns true as soon as one row matches the state
        // map on every data key.
        if(!StringUtils.isEmpty(detailField) && workJSONObject.containsKey(detailField)){
            //jsonData中如果有子项目作分别判断
            JSONArray uuidData = workJSONObject.getJSONArray(detailField);
            boolean hasKey = true;
            for(Object subData : uuidData){
                // Reset for each row, so only one row has to match on all keys. Example: keys [no,
                // seq], state {no:1, seq:2}, rows [{no:1, seq:3}, {no:1, seq:2}] gives false for
                // the first row and true for the second; an empty array returns false.
                hasKey = true;
                JSONObject jo = (JSONObject)subData;
                for (String dk : dataKeys) {
                    // Objects.equals also compares types, so an Integer 1 in the state map does
                    // not match a Long 1 in the JSON.
                    if(!Objects.equals(approvalStateMap.get(dk),jo.get(dk)))
                        hasKey = false;
                }
                if(hasKey){
                    return true;
                }
            }
            return false;
        }


        //jsonData中没有明细项，直接判断
        for (String dk : dataKeys) {
            // Every data key must match. A key missing from both sides compares null to null and
            // counts as a match, and an empty dataKeys array returns true.
            if(!Objects.equals(approvalStateMap.get(dk),workJSONObject.get(dk))){
                return false;
            }
        }
        return true;
    }

    /**
     * 将数组中的JSONNull值替换为null
     *
     * @param array
     */
    private void replaceJsonValue(JSONArray array) {
        // Recurses into nested objects and arrays; JSONNull elements that sit directly in an array
        // are left alone, because only object entries are replaced.
        if (CollectionUtils.isEmpty(array)) {
            return;
        }
        for (Object o : array) {
            if (o instanceof JSONObject) {
                replaceJsonValue((JSONObject) o);
            } else if (o instanceof JSONArray) {
                replaceJsonValue((JSONArray) o);
            }
        }
    }

    /**
     * 将对象中的JSONNull值替换为null
     *
     * @param jsonObject
     */
    private void replaceJsonValue(JSONObject jsonObject) {
        if (jsonObject != null) {
            Set<Map.Entry> keySet = jsonObject.entrySet();
            for (Map.Entry entry : keySet) {
                Object v = entry.getValue();
                if (v instanceof JSONObject) {
                    replaceJsonValue((JSONObject) v);
                } else if (v instanceof JSONArray) {
                    replaceJsonValue((JSONArray) v);
                } else if (JSONNull.getInstance().equals(v)) {
                    // Only object values equal to the JSONNull singleton are changed to Java null,
                    // by setting them through the entry itself.
                    entry.setValue(null);
                }
            }
        }
    }

    /**
     * 加入发起人步骤及参与者数据
     * @param stepList
     * @param workitemList
     */
    protected void addStartPerfomrmer(List<BpmActivityStep> stepList, List<BpmActivityWorkitem> workitemList) {
        // Adds to both lists given: synthetic starter steps go into stepList and their workitems
        // into workitemList, so both must be mutable.
        if (CollectionUtils.isEmpty(stepList)) {
            return;
        }
        List<BpmActivityStep> list = new ArrayList<>();
        // 0 is the starting value, so only the first step of each run of adjacent steps with the
        // same activity id is checked; stepList is expected to be grouped by activity, and a
        // non-adjacent repeat is checked again.
        Long activityId = 0l;
        for (BpmActivityStep bpmActivityStep : stepList) {
            //忽略同一活动的后续步骤
            if (Objects.equals(activityId, bpmActivityStep.getActivityId())) {
                continue;
            }
            activityId = bpmActivityStep.getActivityId();

            JSONObject jsonData = bpmActivityStep.getData();

            // A starter step is created only when the step data names a non-null
            // startApproveActivityUserId.
            if(jsonData != null && jsonData.containsKey("startApproveActivityUserId") && jsonData.get("startApproveActivityUserId") != null){
                // Gets a fresh Snowflake id, the fixed activity id __uibot__start__, a localised
                // name and state 3, and keeps the source activityId so it can be placed in front
                // of that activity below.
                BpmActivityStep step = BpmActivityStep.builder().id(SnowflakeIdWorker.getInstance().newId())
                        .bpmActivityId("__uibot__start__")
                        .bpmActivityName(messageUtils.getMessage("backlog.first.step.name"))
                        .state(3)
                        .activityId(bpmActivityStep.getActivityId())
                        .build();
                list.add(step);
                String userName = jsonData.getString("startApproveActivityUserId");
                // Looks up the starter's display name; if the user service returns null, the raw
                // user id stays as the name.
                UserDTO userDTO = userService.query(jsonData.getString("startApproveActivityUserId"));
                if (userDTO != null) {
                    userName = userDTO.getName();
                }
                // Create and closed times both come from the step's creation time, and the empty
                // reassign array makes setWorkitemFrom use its fromWorkitemId branch.
                BpmActivityWorkitem workitem = BpmActivityWorkitem.builder().activityStepId(step.getId())
                        .state(3)
                        .performerId(jsonData.getString("startApproveActivityUserId"))
                        .performerName(userName)
                        .createTime(bpmActivityStep.getCreateTime())
                        .closedTime(bpmActivityStep.getCreateTime())
                        .reassign(new JSONArray())
                        .build();
                workitemList.add(workitem);
            }

        }

        // Each starter step is inserted at the index of the first existing step with its activity
        // id. Example: [s1(a1), s2(a1), s3(a2)] with starters for a1 and a2 becomes [start1, s1,
        // s2, start2, s3]; break stops the scan right after the list grows.
        for (BpmActivityStep bpmActivityStep : list) {
            for (int i = 0; i < stepList.size(); i++) {
                if (Objects.equals(bpmActivityStep.getActivityId(), stepList.get(i).getActivityId())) {
                    stepList.add(i,bpmActivityStep);
                    break;
                }
            }
        }
    }


    /**
     * 任务列表显示各节点执行人，
     * 如果状态=执行中，则显示已签任务，否则依据类型:【执行者】【加签】显示执行者
     *
     * @param signOffProgressDataDTO
     */
    public List<ApprovalStepDTO> getTaskApprovalAndSignList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user) {
        // The base getTaskApprovalList is always empty, so the picture loop below does work only
        // when that method is overridden.
        List<ApprovalStepDTO> list = getTaskApprovalList(signOffProgressDataDTO, user);
        if (CollectionUtils.isEmpty(list)) {
            return list;
        }
        // Cache keyed by user id, so each distinct performer or agent costs one metadata lookup
        // per call; null pictures are cached too, because containsKey is checked rather than the
        // value.
        Map<String, String> signPictureMap = new HashMap<>();
        for (ApprovalStepDTO stepDTO : list) {
            if (CollectionUtils.isEmpty(stepDTO.getWorkitemList())) {
                continue;
            }
            for (ApprovalWorkItemDTO workItemDTO : stepDTO.getWorkitemList()) {
                if (!StringUtils.isBlank(workItemDTO.getPerformerId())) {
                    if (!signPictureMap.containsKey(workItemDTO.getPerformerId())) {
                        signPictureMap.put(workItemDTO.getPerformerId(), getSignaturePicture(user, workItemDTO.getPerformerId()));
                    }
                    workItemDTO.setSignaturePicture(signPictureMap.get(workItemDTO.getPerformerId()));
                }
                if (!StringUtils.isBlank(workItemDTO.getAgentPerformerId())) {
                    if (!signPictureMap.containsKey(workItemDTO.getAgentPerformerId())) {
                        signPictureMap.put(workItemDTO.getAgentPerformerId(), getSignaturePicture(user, workItemDTO.getAgentPerformerId()));
                    }
                    workItemDTO.setAgentSignaturePicture(signPictureMap.get(workItemDTO.getAgentPerformerId()));
                }
            }
        }
        return list;
    }

    private String getSignaturePicture(AuthoredUser user, String performerId) {
        // Ids in the global invalid-user list get no picture, and the user service is not called
        // for them.
        if (GlobalConstant.ATHENA_INVALID_USERID_LIST.contains(performerId)) {
            return null;
        }
        try {
            // Metadata comes from every tenant the user belongs to, so the loop below has to
            // choose among tenants.
            UserMetadataDTO userMetadataDTO = userService.getUserMetadataInAllTenant(performerId);
            if (userMetadataDTO == null || CollectionUtils.isEmpty(userMetadataDTO.getMetadata())) {
                return null;
            }
            //优先找相同租户的签核图片 找不到 则返回第一个签核
            String otherTenantPicture = null;
            for (Metadata metadatum : userMetadataDTO.getMetadata()) {
                // Skips entries that are not Signature-Picture or whose value is blank.
                if (!Objects.equals(metadatum.getKey(),"Signature-Picture") ||  !StringUtils.isNotBlank(metadatum.getValue())) {
                    continue;
                }
                //相同租户返回
                if (Objects.equals(metadatum.getTenantId(),user.getTenantId())) {
                    otherTenantPicture = metadatum.getValue();
                    break;
                }else if (StringUtils.isBlank(otherTenantPicture)) {
                    otherTenantPicture = metadatum.getValue();
                }
            }
            if (StringUtils.isNotBlank(otherTenantPicture)) {
                //后面的路径是随机的 直接取一样的部分前面的地址 暂时先写死路径
                if (otherTenantPicture.contains("/toAnyOne/")) {
                    otherTenantPicture = otherTenantPicture.substring(0, otherTenantPicture.lastIndexOf("/toAnyOne/") + "/toAnyOne/".length());
                } else {
                    // Matches paths ending in two UUID-shaped segments separated by a slash, the
                    // first marked in the code's own comment as the tenant id.
                    String pattern = ".*/[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}/" +//租户uid
                            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";
                    if (Pattern.matches(pattern, otherTenantPicture)) {
                        // Cuts the last 37 characters, a 36-character UUID plus its leading slash,
                        // so ".../uuidA/uuidB" becomes ".../uuidA".
                        otherTenantPicture = otherTenantPicture.substring(0, otherTenantPicture.length() - 37);
                    }
                }
            }
            //以http开头，否则返回null
            if (StringUtils.isNotBlank(otherTenantPicture) && !StringUtils.startsWithIgnoreCase(otherTenantPicture,"http")) {
                otherTenantPicture = null;
            }
            return otherTenantPicture;
        } catch (Exception e) {
            // Any failure is logged as a warning and gives null, so one failed lookup does not
            // fail the whole signature list.
            log.warn("【getSignaturePicture】 error:{}, stack:{}, performerId:{}", e, e.getStackTrace(), performerId);
            return null;
        }
    }

    /**
     * 验证接口输入参数
     *
     * @param taskAndSignRequestDTO 接口输入参数
     * @param user                  用户信息
     * @return
     */
    public List<String> checkTaskAndSign(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user) {
        log.info("【getTaskApprovalAndSignList】 data：{}", JsonUtils.objectToString(taskAndSignRequestDTO));
        // Each check throws IllegalArgumentException: the request itself must be non-null, and its
        // taskCodes, appCodes and businessKeys lists must each be non-empty.
        if (taskAndSignRequestDTO == null) {
            throw new IllegalArgumentException("taskAndSignRequestDTO 为null");
        }
        if (CollectionUtils.isEmpty(taskAndSignRequestDTO.getTaskCodes())) {
            throw new IllegalArgumentException("taskAndSignRequestDTO.taskCodes 为null");
        }
        if (CollectionUtils.isEmpty(taskAndSignRequestDTO.getAppCodes())) {
            throw new IllegalArgumentException("taskAndSignRequestDTO.appCodes 为null");
        }
        if (CollectionUtils.isEmpty(taskAndSignRequestDTO.getBusinessKeys())) {
            throw new IllegalArgumentException("taskAndSignRequestDTO.businessKeys 为null");
        }
        //通过appCode 获取 所有TmProjectCode
        List<String> tmProjectCodeList = new ArrayList<>();
        // Duplicate app codes are queried once, but codes returned for different app codes are
        // simply concatenated, so the result may hold duplicates.
        taskAndSignRequestDTO.getAppCodes().stream().distinct().forEach(x -> tmProjectCodeList.addAll(themeMapService.getTaskCodeListByAppCode(x)));
        // Throws a business exception when no app code maps to any project code.
        if (CollectionUtils.isEmpty(tmProjectCodeList)) {
            throw ErrorCodeEnum.APPCODES_PROJECT_GET_FROM_KM_EMPTY.getBusinessException();
        }
        return tmProjectCodeList;
    }

    /**
     * 获取bk对应的cardId
     *
     * @param taskAndSignRequestDTO 接口输入参数
     * @return
     */
    public Set<Long> getBkList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user) {
        Set<Long> bkList = new HashSet<>();
        // Each business key is serialised to JSON text for the lookup of type workitem; the Set
        // drops duplicate card ids returned for different keys.
        taskAndSignRequestDTO.getBusinessKeys().forEach(bk -> {
            List<Map> listMap = bkTaskActivityService.selectByParam(user.getTenantId(), JsonUtils.objectToString(bk), "workitem");
            if (!CollectionUtils.isEmpty(listMap)) {
                // cardId must come back as a Long, or the cast throws ClassCastException.
                listMap.forEach(m -> bkList.add((Long) m.get("cardId")));
            }
        });
        return bkList;
    }

    /**
     * 任务列表签核数据，默认返回空列表
     * @param taskAndSignRequestDTO 接口输入参数
     * @param user                  用户信息
     * @param tmProjectCodeList     所有TmProjectCode
     * @param bkList                对应的cardId
     */
    public List<TaskAndSignResponseDTO> getTaskApprovalAndSignList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user, List<String> tmProjectCodeList, Set<Long> bkList) {
        // Base result is always empty whatever the inputs.
        return Collections.emptyList();
    }

    public List<ApprovalStepDTO> getTaskApprovalByTaskIds(List<Long> taskIds) {
        // A null or empty id list is rejected with a business exception before any remote call is
        // made.
        if (CollectionUtils.isEmpty(taskIds)) {
            throw ErrorCodeEnum.TASKIDS_EMPTY.getBusinessException();
        }
        List<PtmBacklogPartialDTO> ptmBacklogPartialDTOS = ptmService.queryBacklogPartialByTaskIds(taskIds);
        if (CollectionUtils.isEmpty(ptmBacklogPartialDTOS)) {
            return new ArrayList<>();
        }
        // Only the first backlog returned is used; steps for any other backlogs matching the task
        // ids are not included.
        PtmBacklogPartialDTO ptmBacklogPartialDTO = ptmBacklogPartialDTOS.get(0);
        // Step building is handed to the PTM transform service, keyed by the backlog id.
        return ptmBacklogTransformService.getTaskApprovalList(ptmBacklogPartialDTO.getId());
    }
}
