/*
 * Serves form data sources for changed tasks and overdue tasks. Changed-task rows from the backlog
 * mapper are reshaped into nested maps. An overdue-handling plan is saved by first writing an
 * overdue trace row and then applying the plan through the PTM services. Saved traces can be
 * listed back with a display label and a content line for each. Assistants and extra work items
 * can be added to an activity step, skipping users who already perform one of the step's
 * non-overdue work items. The two-argument save delegates to a three-argument overload, which
 * returns an empty list here and is overridden in DataSourceService.
 */
package com.drarenor.athena.atmc.datasource.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryAssistDto;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryAssistService;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.enums.WorkitemCreateType;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.OverdueTraceMapper;
import com.drarenor.athena.atmc.datasource.domain.OverduePlanType;
import com.drarenor.athena.atmc.datasource.dto.DataSourceExecuteReqDTO;
import com.drarenor.athena.atmc.domain.OverdueTrace;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.ptm.service.PtmOverdueBacklogService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DataSourceParentService {

    private static final Logger log = LoggerFactory.getLogger(DataSourceParentService.class);

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    protected OverdueTraceMapper overdueTraceMapper;

    @Autowired
    private BacklogRemindService backlogRemindService;

    @Autowired
    protected TaskMapper taskMapper;

    @Autowired
    protected BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    protected EocFacadeService eocFacadeService;

    @Autowired
    protected ActivityDefineMapper activityDefineMapper;

    @Autowired
    protected ThemeMapService themeMapService;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    protected BpmActivityMapper bpmActivityMapper;

    @Autowired
    private AuxiliaryAssistService assistService;
    @Autowired
    private TaskEngineService taskEngineService;


    @Autowired
    protected PtmTransformService ptmTransformService;

    @Autowired
    private PtmOverdueBacklogService ptmOverdueBacklogService;

    @Autowired
    private DataSourceRegistry dataSourceRegistry;

    /**
     * 获取当前变更任务信息（数据源）
     *
     * @param queryMap 条件
     */
    public List<Map> getChangeTaskDataSource(JSONObject queryMap) {
        // When the query omits them, projectId defaults to 0 and closed defaults to 2, and both go
        // to the mapper as they are.
        Long projectId = Long.valueOf(0);
        Integer closed = Integer.valueOf(2);
        if (queryMap.containsKey("closed")) {
            closed = queryMap.getInt("closed");
        }
        if (queryMap.containsKey("projectId")) {
            projectId = queryMap.getLong("projectId");
        }
        List<Map> list = new ArrayList();
        List<Map> originalList = backlogMapper.getChangeTaskDataSource(projectId, closed);
        // Each mapper row becomes one root map. Performer name, plan end time and read count are
        // copied to top-level activity__ keys and also nested, with the other backlog fields,
        // under activity__backLog__data.
        originalList.forEach(bl -> {
            Map root = new HashMap();
            root.put("activity__performerName", bl.get("backlogPerformerName"));
            root.put("activity__planEndTime", bl.get("backlogPlanEndTime"));
            root.put("activity__readCount", bl.get("backlogReadCount"));
            Map backlog = new HashMap();
            backlog.put("backlogId", bl.get("backlogId"));
            backlog.put("performerId", bl.get("backlogPerformerId"));
            backlog.put("performerName", bl.get("backlogPerformerName"));
            backlog.put("readCount", bl.get("backlogReadCount"));
            backlog.put("startTime", bl.get("backlogStartTime"));
            backlog.put("planEndTime", bl.get("backlogPlanEndTime"));
            // endTime is taken from the step's end time column, not from a backlog column, unlike
            // the other nested fields.
            backlog.put("endTime", bl.get("stepEndTime"));
            // stepWorkitemList holds a JSON text that is parsed into a List. toString is called on
            // it first, so every row must carry a non-null value here.
            backlog.put("workitemList", JsonUtils.jsonToObject(bl.get("stepWorkitemList").toString(), List.class));
            backlog.put("closed", bl.get("backlogClosed"));
            root.put("activity__backLog__data", backlog);
            root.put("projectSourceIds", bl.get("projectSourceIds"));
            root.put("projectName", bl.get("projectName"));
            root.put("projectStartTime", bl.get("projectStartTime"));
            root.put("projectEndTime", bl.get("projectEndTime"));
            root.put("taskName", bl.get("backlogName"));
            list.add(root);
        });
        return list;
    }

    /**
     * 保存逾期任务的处理方案（数据源），操作人为当前用户
     */
    public List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user) {
        log.info("[saveOverdueTaskDataSource] dataMap:{},tenantId:{}", JsonUtils.objectToString(dataMap), user.getTenantId());
        // The logged-in user's userName is passed as the operator name recorded in the trace.
        return saveOverdueTaskDataSource(dataMap, user, user.getUserName());
    }

    /**
     * 保存逾期任务的处理方案（数据源），由子类实现
     */
    public List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user, String operatorUserName) {
        // Returns an empty list and saves nothing. DataSourceService overrides this to call
        // saveOverdueTaskDataSourceByPTM.
        return Collections.emptyList();
    }

    /**
     * Reads only the first element of atmc_data, whose id is treated as the backlog id. It looks
     * up the original work item to record the old performer, builds and inserts an OverdueTrace,
     * and then applies the plan. The returned list is always empty.
     */
    protected List<Map> saveOverdueTaskDataSourceByPTM(JSONObject dataMap, AuthoredUser user, String operatorUserName) {
        List<Map> list = new ArrayList();
        JSONArray values = dataMap.getJSONArray("atmc_data");
        // atmc_data must hold at least one element, or get(0) fails before anything is written.
        JSONObject data = (JSONObject)values.get(0);

        // The original work item of the overdue backlog supplies the old performer id and name
        // stored in the trace.
        BpmActivityWorkitem originalWorkitem = ptmTransformService.getOverdueOriginalByBacklogId(data.getLong("id"));

        //写入逾期追踪表
        OverdueTrace trace = OverdueTrace.builder().id(SnowflakeIdWorker.getInstance().newId())
                .backlogId(data.getLong("id"))
                .operatorId(user.getUserId())
                .operatorName(operatorUserName)
                .planType(data.getString("plan_type"))
                .oldPerformerId(originalWorkitem.getPerformerId())
                .oldPerformerName(originalWorkitem.getPerformerName())
                .newPerformerId(null)
                .newPerformerName(null)
                .message(null)
                .assistant(null).build();
        // The first switch fills only the trace field the plan needs. MESSAGE sets the message,
        // CHANGE_PERFORMER sets the new performer, and ASSISTANT or ADDWORKITEM store the raw
        // assistant JSON. DELAY and BY_PASS leave these fields null. Any other value throws before
        // the trace is inserted.
        OverduePlanType planType = OverduePlanType.codeOf(data.getString("plan_type"));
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
            case BY_PASS:
                break;
            default:
                throw ErrorCodeEnum.TASK_PLAN_CAN_NOT_BE_EMPTY.getBusinessException();
        }
        // The trace is inserted before the second switch, so plans that trigger no further action
        // still leave a record.
        overdueTraceMapper.insert(trace);

        // The second switch applies the plan. CHANGE_PERFORMER reassigns the backlog to the new
        // performer, ASSISTANT adds assistants, and ADDWORKITEM adds work items, each keyed by the
        // same backlog id. MESSAGE, DELAY and BY_PASS only keep the trace.
        switch (planType) {
            case MESSAGE:
            case DELAY:
            case BY_PASS:
                break;
            case CHANGE_PERFORMER:
                ptmTransformService.reassignOverdueBacklog(data.getLong("id"), data.getString("performer_id"), data.getString("performer_name"), "逾期任务转派");
                break;
            case ASSISTANT:
                ptmOverdueBacklogService.addAssistant(data.getLong("id"), data.getString("assistant"), user);
                break;
            case ADDWORKITEM:
                ptmOverdueBacklogService.addWorkItem(data.getLong("id"), data.getString("assistant"), user);
                break;
            default:
                throw ErrorCodeEnum.TASK_PLAN_CAN_NOT_BE_EMPTY.getBusinessException();
        }
        return list;
    }

    /**
     * Loads the backlog's task and sends the backlog's current performer a notice with the fixed
     * overdue-reminder title and the given message as its comment.
     */
    private void sendMessage(Backlog backlog, String message, AuthoredUser user) {
        Task task = taskMapper.selectById(backlog.getTaskId());

        BacklogPerformerBO backlogPerformerBO = new BacklogPerformerBO();
        backlogPerformerBO.setBacklogId(backlog.getId());
        backlogPerformerBO.setPerformerId(backlog.getPerformerId());
        backlogPerformerBO.setPerformerName(backlog.getPerformerName());
        backlogPerformerBO.setTitle("逾期任务提醒");
        backlogPerformerBO.setComment(message);
        backlogRemindService.sendPerformerNoticeBacklog(backlogPerformerBO, backlog, task, user);
    }

    /**
     * 获取当前逾期任务的处理记录（数据源）
     */
    public List<Map> getOverdueTaskListDataSource(JSONObject queryMap, AuthoredUser user) {
        List<Map> list = new ArrayList();
        Long backogId = queryMap.getLong("backlogId");

        // Selects every trace of the given backlog, sorted by ascending id, so the records come
        // back in a stable order.
        QueryWrapper<OverdueTrace> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("backlog_id", backogId);
        queryWrapper.orderByAsc("id");

        List<OverdueTrace> traces = overdueTraceMapper.selectList(queryWrapper);
        // Each trace becomes one map holding its id, creation date, operator name, a display label
        // for the plan type and the plan content text.
        for (OverdueTrace trace : traces) {
            Map map = new HashMap();
            map.put("id", trace.getId());
            map.put("date", trace.getCreateDate());
            map.put("operatorName", trace.getOperatorName());
            map.put("planType", getPlanTypeName(trace.getPlanType()));
            //返回对应的逾期计划和说明
            map.put("content", getPlanContent(trace));
            list.add(map);
        }

        return list;
    }

    /**
     * Maps a stored plan-type code to its display label. The default branch falls back to the
     * message-notification label.
     */
    private String getPlanTypeName(String planTypeCode) {
        OverduePlanType planType = OverduePlanType.codeOf(planTypeCode);
        switch (planType) {
            case MESSAGE:
                return "消息通知";
            case CHANGE_PERFORMER:
                return "更换执行人";
            case ASSISTANT:
                return "辅助执行人";
            case ADDWORKITEM:
                return "增加人手协助";
            case DELAY:
                return "延展任務預計完成日";
            case BY_PASS:
                return "跳過任務";
            default:
                return "消息通知";
        }
    }

    /**
     * Builds the content line shown for one trace. For CHANGE_PERFORMER with old name A and new
     * name B, it returns "执行人由 A 更换为 B". ASSISTANT and ADDWORKITEM append the assistant names only
     * when getAssistantContent returns a non-empty string. The DELAY and BY_PASS branches return
     * fixed text.
     */
    private String getPlanContent(OverdueTrace trace) {
        OverduePlanType planType = OverduePlanType.codeOf(trace.getPlanType());
        switch (planType) {
            case MESSAGE:
                return trace.getMessage();
            case CHANGE_PERFORMER:
                return MessageFormat.format("执行人由 {0} 更换为 {1}", trace.getOldPerformerName(), trace.getNewPerformerName());
            case ASSISTANT:
                String personsForAssist = this.getAssistantContent(trace.getAssistant());
                if (!StringUtils.isEmpty(personsForAssist)) {
                    return "添加辅助执行人：" + personsForAssist;
                }
                return "添加辅助执行人";
            case ADDWORKITEM:
                String personsForAddWorkitem = this.getAssistantContent(trace.getAssistant());
                if (!StringUtils.isEmpty(personsForAddWorkitem)) {
                    return "增加人手协助：" + personsForAddWorkitem;
                }
                return "增加人手协助";
            case DELAY:
                return "延展任務預計完成日至 ";
            case BY_PASS:
                return "跳過任務";
            default:
                return trace.getMessage();
        }
    }

    /**
     * Joins the userName fields of a JSON array of user objects with semicolons. For example,
     * [{"userName":"a"},{"userName":"b"}] builds ";a;b", and dropping the leading character gives
     * "a;b". An empty or missing input, or an empty array, returns null.
     */
    private String getAssistantContent(String assistantJSONString) {
        if (!StringUtils.isEmpty(assistantJSONString)) {
            String persons = "";
            JSONArray array = JSONArray.fromObject(assistantJSONString);
            // Every element must be a JSON object with a userName key, because of the cast and
            // getString.
            for (Object o : array) {
                JSONObject json = (JSONObject)o;

                persons += ";" + json.getString("userName");
            }
            if (!StringUtils.isEmpty(persons)) {
                return persons.substring(1);
            }
        }
        return null;
    }

    /**
     * Does nothing when the assistant JSON is empty. Otherwise it inserts a work item for each
     * listed user who is not yet a performer on the step and collects one assist DTO per inserted
     * user. The DTOs are passed to batchAddAssist in a single call at the end.
     */
    public void addAssistant(Long stepSqlId, String assistant, AuthoredUser authoredUser) {
        if (StringUtils.isEmpty(assistant)) {
            return;
        }

        // The existing performers are read once and this list is not refreshed inside the loop.
        // The duplicate check therefore covers only work items that existed before this call.
        List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectExcludeOverdueByStepSqlId(stepSqlId);

        JSONArray array = JSONArray.fromObject(assistant);
        List<AuxiliaryAssistDto> dtoList = new ArrayList<>();

        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectById(stepSqlId);
        // The step's activity supplies the activity id for the assist DTOs. The step itself
        // supplies the activity OID and the target tenant id.
        BpmActivity bpmActivity = bpmActivityMapper.selectById(bpmActivityStep.getActivityId());

        for (Object o : array) {
            JSONObject user = (JSONObject)o;
            // Array entries without a userId are skipped silently.
            if (user.containsKey("userId")) {
                if (!workitemList.stream().filter(c -> Objects.equals(c.getPerformerId(), user.getString("userId"))).findFirst().isPresent()) {
                    // The performer name falls back to the userId when the entry has no userName.
                    String userName = user.getString("userId");
                    if (user.containsKey("userName")) {
                        userName = user.getString("userName");
                    }
                    // The new work item gets a 32-character lowercase workitemId, made from a
                    // random UUID with its hyphens removed. It is created with performerType 2,
                    // state 0, type 11, the NORMAL create type and the step's tenant as target
                    // tenant.
                    BpmActivityWorkitem wi = BpmActivityWorkitem.builder()
                            .id(SnowflakeIdWorker.getInstance().newId())
                            .activityStepId(stepSqlId)
                            .createTime(LocalDateTime.now()).performerId(user.getString("userId"))
                            .performerName(userName).workitemId(UUID.randomUUID().toString().replace("-", "").toLowerCase())
                            .performerType(2).state(0).type(11).overdueWorkitemId(null).approvalState("")
                            .createType(WorkitemCreateType.NORMAL.getValue())
                            .rowCreateTime(LocalDateTime.now())
                            .rowMoidfyTime(LocalDateTime.now())
                            .targetTenantId(bpmActivityStep.getTenantId())
                            .build();

                    bpmActivityWorkitemMapper.insert(wi);

                    AuxiliaryAssistDto dto = new AuxiliaryAssistDto();
                    dto.setId(SnowflakeIdWorker.getInstance().newId());
                    dto.setAssistId(user.getString("userId"));
                    dto.setAssistName(userName);
                    dto.setTmActivityId(bpmActivity.getActivityId());
                    dto.setTenantId(authoredUser.getTenantId());
                    dto.setBpmActivityOid(bpmActivityStep.getBpmActivityOid());
                    dtoList.add(dto);
                }
            }
        }

        // The assist service is called only when at least one new work item was inserted.
        if (CollectionUtils.isNotEmpty(dtoList)) {
            assistService.batchAddAssist(dtoList);
        }
    }

    /**
     * Uses the same duplicate filter as addAssistant, but inserts no rows itself. It asks the task
     * engine to add a work item for each new userId on the step's activity OID.
     */
    protected void addWorkitem(long stepSqlId, String assistantJSONString, AuthoredUser authoredUser) {
        if (StringUtils.isEmpty(assistantJSONString)) {
            return;
        }
        JSONArray users = JSONArray.fromObject(assistantJSONString);
        // An empty user array returns before the step or its work items are loaded.
        if (CollectionUtils.isEmpty(users)) {
            return;
        }

        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectById(stepSqlId);

        List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectExcludeOverdueByStepSqlId(stepSqlId);

        for (Object o : users) {
            JSONObject user = (JSONObject)o;
            if (user.containsKey("userId")) {
                if (!workitemList.stream().filter(c -> Objects.equals(c.getPerformerId(), user.getString("userId"))).findFirst().isPresent()) {
                    taskEngineService.addWorkitem(bpmActivityStep.getBpmActivityOid(), user.getString("userId"));
                }
            }
        }

    }

    /**
     * Passes the request's execute context, action and parameter unchanged to the data source
     * registry and returns its result.
     */
    public List executeDataSourceDataQuery(DataSourceExecuteReqDTO dataSourceExecuteReqDTO) {
        return dataSourceRegistry.executeDataSourceDataQuery(dataSourceExecuteReqDTO.getExecuteContext(), dataSourceExecuteReqDTO.getAction(),
                dataSourceExecuteReqDTO.getParameter());
    }

    public Long getActivityId(JSONObject dataMap) {
        // Returns the id of the first atmc_data element, the same field that
        // saveOverdueTaskDataSourceByPTM reads as the backlog id.
        JSONArray values = dataMap.getJSONArray("atmc_data");
        JSONObject data = (JSONObject)values.get(0);

        return data.getLong("id");
    }
}
