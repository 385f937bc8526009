/*
 * Turns records from the PTM remote service and the local PTM backlog tables into the shapes other
 * code consumes: ActivityDataDTO lists, BacklogDTO, Task, BpmProcess, Backlog and
 * BpmActivityWorkitem. Most public entry points first call enablePTM and return an empty list or
 * null when no PTM URI is configured. getActivityDataByBacklogId is the main path. It resolves an
 * incoming id that may be an overdue backlog, a moved (data uniformity) backlog or a work item id
 * into a real backlog id. It then bulk-loads task, activity, project and work item records into
 * id-keyed maps and builds one ActivityDataDTO per backlog item, using dealBacklogData,
 * selectBacklogForCard and getStateData along the way. The class keeps no mutable state of its own
 * beyond its injected collaborators, so calls can run in any order.
 */
package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMergeBacklogDTO;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemCreateType;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.common.util.SummaryMessagesUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRouteTaskDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmSolveTask;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskCategory;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PTM转换服务
 */
@Service
public class PtmTransformService {

    private final static Logger log = LoggerFactory.getLogger(PtmTransformService.class);

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private TenantTokenService tenantTokenService;

    /**
     * Local table access for PTM backlogs: lookups by backlog id, by overdue id, by data
     * uniformity id and by work item id.
     */
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * Only getPtmUri is read here, and it decides whether the PTM paths run at all.
     */
    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private EocService eocService;

    /**
     * Used only in getReapprovalInfoById, to map a task definition code to the activity code whose
     * re-executed work item is wanted.
     */
    @Autowired
    private ThemeMapService themeMapService;

    /**
     * Used only in getReapprovalInfoById, to find the project code of a board task card.
     */
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;


    /**
     * True when the configured PTM URI is not null, not empty and not only whitespace; a URI of "
     * " gives false, which makes most methods here return an empty result without any remote call.
     */
    public boolean enablePTM(){
        return StringUtils.isNotBlank(this.envProperties.getPtmUri());
    }

    /**
     * 集合待办合并信息
     * @param backlogIdList
     * @param history
     * @return
     */
    public Map<Long, PtmMergeBacklogDTO> dealBacklogData(List<Long> backlogIdList, Boolean history) {

        // A null flag is treated as false, so by default only pending items contribute to the plan
        // end time range.
        if(history == null) {
            history = false;
        }

        // A null or empty id list returns an empty map without calling the remote service.
        if (CollectionUtils.isEmpty(backlogIdList)) {
            return new HashMap<>();
        }

        // One remote call loads the items of every requested backlog as a single flat list, with
        // each item carrying its backlog id.
        List<PtmBacklogItemDTO> ptmBacklogItemDTOList = ptmService.getBacklogByBacklogIds(backlogIdList);

        // When the remote call returns nothing, this returns null rather than an empty map, so a
        // caller has to handle both results.
        if (CollectionUtils.isEmpty(ptmBacklogItemDTOList)) {
            return null;
        }

        //通过代办对象进行分组,一个待办合并为backList
        Map<Long, List<PtmBacklogItemDTO>> ptmBacklogItemMap = ptmBacklogItemDTOList.stream().collect(Collectors.groupingBy(PtmBacklogItemDTO::getBacklogId));

        // Holds one entry per distinct backlog id found in the remote result; a requested id that
        // the remote service did not return gets no entry.
        Map<Long, PtmMergeBacklogDTO> resultMap = new HashMap<>();
        for (Map.Entry<Long, List<PtmBacklogItemDTO>> entry : ptmBacklogItemMap.entrySet()) {
            Long backlogId = entry.getKey();
            List<PtmBacklogItemDTO> itemDTOList = entry.getValue();

            // Sorted ascending, so the first element is the earliest plan end time and the last is
            // the latest. Comparator.comparing uses natural order, so every item needs a non-null
            // plan end time.
            List<LocalDateTime> planEndTimeList = null;

            // Example: items ending at T3 (closed), T5 and T9. With history the range is T3 to T9.
            // Without history the closed T3 item is filtered out and the range is T5 to T9.
            // getClosed is unboxed in the filter, so it must not be null.
            if(history) {
                //查询全部的『已完成』和『待处理』代办
                planEndTimeList = itemDTOList.stream()
                        .sorted(Comparator.comparing(PtmBacklogItemDTO::getPlanEndTime))
                        .map(PtmBacklogItemDTO::getPlanEndTime).collect(Collectors.toList());
            } else {
                //只查询『待处理』的代办合并项目
                planEndTimeList = itemDTOList.stream()
                        .filter(o -> ! o.getClosed())
                        .sorted(Comparator.comparing(PtmBacklogItemDTO::getPlanEndTime))
                        .map(PtmBacklogItemDTO::getPlanEndTime).collect(Collectors.toList());
            }

            // Pending items are counted separately from the time list, because the closed flag
            // below depends on open items in every mode, including history.
            List<PtmBacklogItemDTO> pendingList = itemDTOList.stream().filter(o -> ! o.getClosed()).collect(Collectors.toList());
            PtmMergeBacklogDTO ptmMergeBacklogDTO = new PtmMergeBacklogDTO();
            ptmMergeBacklogDTO.setBacklogId(backlogId);
            // The task name comes from the first item of the group; groupingBy keeps encounter
            // order, so this is the first such item in the remote result.
            ptmMergeBacklogDTO.setTaskName(itemDTOList.get(0).getTaskName());
            // Without history and with every item closed, the list is empty and the min and max
            // stay unset on the DTO.
            if(CollectionUtils.isNotEmpty(planEndTimeList)) {
                ptmMergeBacklogDTO.setPlanEndTimeMin(planEndTimeList.get(0));
                ptmMergeBacklogDTO.setPlanEndTimeMax(planEndTimeList.get(planEndTimeList.size() -1 ));
            }

            // A merged backlog counts as closed only when none of its items is still pending.
            ptmMergeBacklogDTO.setClosed(CollectionUtils.isEmpty(pendingList));
            resultMap.put(backlogId, ptmMergeBacklogDTO);
        }
        return resultMap;
    }

    /**
     * 通過代辦or活動id，拿取活動的activityDataDTO
     * @param backlogId
     * @param isHistory
     * @return
     */
    public List<ActivityDataDTO> getActivityDataByBacklogId(Long backlogId, Boolean isHistory) {
        // Stays empty when PTM is disabled or when no backlog items can be resolved from the given
        // id.
        List<ActivityDataDTO> result = new ArrayList<>();
        if(!this.enablePTM()){
            return result;
        }
        //通过代办获取活动
        List<PtmBacklogItemDTO> backlogItemList = new ArrayList<>();
        ///获取逾期活动
        PtmBacklog overdueBacklog = this.ptmBacklogMapper.selectOverdueById(backlogId);
        // Only filled when no overdue record exists; the overdue lookup takes precedence, so at
        // most one of the two substitutions applies.
        PtmBacklog dataUniformityBacklog = null;
        // For an overdue backlog, the items are loaded from the backlog it points to. The overdue
        // row's own ids are written back onto each result later in the loop.
        if(overdueBacklog != null) {
            //如果是逾期待办，替换获取活动的待办id
            backlogId = overdueBacklog.getOverdueBacklogId();
        } else {
            //获取数据对齐
            dataUniformityBacklog = this.ptmBacklogMapper.selectDataUniformityById(backlogId);
            // A moved backlog is read through its source backlog; its type and source id are
            // copied onto each result later.
            if(dataUniformityBacklog != null) {
                //如果是移动后的待办id，则替换获取活动的待办id
                backlogId = dataUniformityBacklog.getSourceBacklogId();
            }
        }
        // First try the resolved id as a real backlog id.
        backlogItemList = this.ptmService.getBacklogByBacklogId(backlogId);
        // An empty result means the id may be a work item id, which board task access passes in
        // place of a backlog id.
        if(CollectionUtils.isEmpty(backlogItemList))
        {
            //兼容任务看板工作接入的工作id获取待办
            Long workitemId = backlogId;
            // workitemId is copied into an effectively final variable so the filter lambda below
            // can still compare against the original id after backlogId is reassigned.
            List<PtmBacklog> backlogList = this.ptmBacklogMapper.selectByWorkItemId(backlogId);
            // When the local table has no match, the remote work item record is asked instead. Its
            // backlog id is wrapped in a stub PtmBacklog so both sources feed the same code below.
            if(CollectionUtils.isEmpty(backlogList)) {
                //ptm待办[工作id]可能在查看时，会返回对应[工作id]所属的待办id
                PtmWorkItemRecordDTO workItemRecordDTO = this.ptmService.getWorkItemRecord(backlogId);
                if(workItemRecordDTO != null) {
                    backlogList = new ArrayList<>();
                    PtmBacklog ptmBacklog = new PtmBacklog();
                    ptmBacklog.setBacklogId(workItemRecordDTO.getBacklogId());
                    backlogList.add(ptmBacklog);
                }
            }
            // The first matching backlog wins. Its items are reloaded and then cut down to those
            // of the original work item, so one work item yields only its own items.
            if(CollectionUtils.isNotEmpty(backlogList))
            {
                backlogId = backlogList.get(0).getBacklogId();
                backlogItemList = this.ptmService.getBacklogByBacklogId(backlogId);
                //过滤工作id
                backlogItemList = backlogItemList.stream()
                        .filter(x-> Objects.equals(x.getWorkItemId(), workitemId))
                        .collect(Collectors.toList());
            }
        }

        // Nothing resolved means an empty list is returned; every record fetch below is skipped.
        if (CollectionUtils.isNotEmpty(backlogItemList)) {
            //获取待办信息
            PtmBacklog ptmBacklogSelf = ptmBacklogMapper.selectById(backlogId);

            //找不到资料时，改为到ptm资料库查找
            PtmBacklogRecordDTO ptmBacklogRecord = this.ptmService.getBacklogRecord(backlogId);
            // Task card data for the whole backlog is loaded once and matched to each item by task
            // id inside the loop.
            List<PtmTaskCardDataDTO> taskCardDataList = this.ptmService.getTaskDataByBacklogId(backlogId,"");

            // When the local table has no row, buildPtmBacklog builds one from the remote record.
            // From here on ptmBacklogRecord has to be non-null.
            if(null == ptmBacklogSelf) {
                //为空时，组建一个待办
                ptmBacklogSelf = this.buildPtmBacklog(ptmBacklogRecord);
            }

            // Copied into an effectively final variable so the lambda below can read it.
            PtmBacklog ptmBacklog = ptmBacklogSelf;

            //获取待办后续activity
            if(null == isHistory || BooleanUtils.isFalse(isHistory)) {
                // A caller's explicit true is kept. A null or false value is replaced by the
                // remote record's closed flag, so a closed backlog reports the end time range over
                // all of its items.
                isHistory = BooleanUtils.isTrue(ptmBacklogRecord.getClosed());
            }
            // Every item passed in here belongs to the resolved backlog, and dealBacklogData
            // groups them by backlog id. The map therefore has one entry, read below under
            // ptmBacklogRecord.getId().
            Map<Long, PtmMergeBacklogDTO> mergeBacklogDTOMap = dealBacklogData(
                    backlogItemList.stream().map(PtmBacklogItemDTO::getBacklogId).collect(Collectors.toList()),
                    isHistory
            );

            //查询迁移以后底层待办
            PtmBacklog finalDataUniformityBacklog = dataUniformityBacklog;

            //获取引擎信息
            List<PtmTaskRecordDTO> ptmTaskRecordList = this.ptmService.getTaskRecordByTaskIds(
                    backlogItemList.stream().map(PtmBacklogItemDTO::getTaskId).distinct().collect(Collectors.toList())
            );
            // On a duplicate id, the merge function keeps the first record instead of throwing
            // IllegalStateException; the same rule holds for the activity, project and work item
            // maps below.
            Map<Long, PtmTaskRecordDTO> ptmTaskRecordMap = ptmTaskRecordList.stream().collect(Collectors.toMap(PtmTaskRecordDTO::getId,v->v,(p1,p2)->p1));

            //获取活动信息
            List<PtmActivityRecordDTO> ptmActivityRecordList = this.ptmService.getActivityRecordByActivityIds(
                    backlogItemList.stream().map(PtmBacklogItemDTO::getActivityId).distinct().collect(Collectors.toList())
            );
            Map<Long, PtmActivityRecordDTO> ptmActivityRecordMap = ptmActivityRecordList.stream().collect(Collectors.toMap(PtmActivityRecordDTO::getId,v->v,(p1,p2)->p1));

            //获取流程信息
            List<PtmProjectRecordDTO> ptmProjectRecordList = this.ptmService.getProjectRecordByProjectIds(
                    backlogItemList.stream().map(PtmBacklogItemDTO::getProjectId).distinct().collect(Collectors.toList())
            );
            Map<Long, PtmProjectRecordDTO> ptmProjectRecordMap = ptmProjectRecordList.stream().collect(Collectors.toMap(PtmProjectRecordDTO::getId,v->v,(p1,p2)->p1));

            //获取待办所属工作
            List<PtmWorkItemRecordDTO> workItemRecordList = this.ptmService.getWorkItemRecordByWorkItemIds(
                    backlogItemList.stream().map(PtmBacklogItemDTO::getWorkItemId).distinct().collect(Collectors.toList())
            );
            Map<Long, PtmWorkItemRecordDTO>ptmWorkItemRecordMap = workItemRecordList.stream().collect(Collectors.toMap(PtmWorkItemRecordDTO::getId,v->v,(p1,p2)->p1));

            //异常库回写任务状态信息
            List<PtmSolveTask> ptmSolveTasks = new ArrayList<>();
            // selectBacklogForCard resolves the same id again to read the task category; solve
            // tasks are fetched only for the SOLVE category.
            BacklogDTO backlogDTO = selectBacklogForCard(backlogId);
            // The category is compared with Spring's pathEquals against the SOLVE value rather
            // than with a plain equals.
            if(backlogDTO != null && org.springframework.util.StringUtils.pathEquals(TmTaskCategory.SOLVE.getValue(),backlogDTO.getTmCategory())) {
                ptmSolveTasks = ptmService.getSolveTaskListV2(backlogId);
            }

            // Copied into an effectively final variable for use inside the lambda.
            List<PtmSolveTask> finalPtmSolveTasks = ptmSolveTasks;
            // Builds one result per backlog item, in list order. The task, activity, project and
            // work item records are read without null checks, so each one has to be present in its
            // map.
            backlogItemList.forEach(
                    bl -> {

                        PtmTaskRecordDTO ptmTaskRecord = ptmTaskRecordMap.get(bl.getTaskId());
                        PtmActivityRecordDTO ptmActivityRecord = ptmActivityRecordMap.get(bl.getActivityId());
                        PtmProjectRecordDTO ptmProjectRecord = ptmProjectRecordMap.get(bl.getProjectId());
                        PtmWorkItemRecordDTO ptmWorkItemRecord = ptmWorkItemRecordMap.get(bl.getWorkItemId());
                        // The merge range is looked up by backlog record id, not per item, so
                        // every item of the backlog gets the same range.
                        PtmMergeBacklogDTO ptmMergeBacklogDTO = mergeBacklogDTOMap.get(ptmBacklogRecord.getId());

                        // finishedActionId is set only when the local backlog is closed.
                        // backlogClosed is true when either the backlog or the item is closed. The
                        // task's proxy token wins over the project's. merge is set twice, and the
                        // later value from the local backlog is the one the builder keeps.
                        ActivityDataDTO activityDataDTO = ActivityDataDTO.builder()
                                .bpmActivitySqlId(ptmTaskRecord.getId())
                                .bpmData(null)
                                .bpmStateData(null)
                                .tmActivityId(ptmTaskRecord.getTaskDefCode())
                                .tmPattern(ptmTaskRecord.getTaskDefPattern())
                                .tmCategory(ptmTaskRecord.getTaskDefCategory())
                                .bpmActivityType(ptmTaskRecord.getBpmnType())
                                .bpmActivityId(ptmActivityRecord.getBpmActivityId())
                                .performerIds(null)
                                .processSerialNumber(ptmProjectRecord.getProcessSerialNumber())
                                .backlogId(ptmBacklogRecord.getId())
                                .backlogName(ptmTaskRecord.getTaskName())
                                .targetTenantId(ptmBacklog.getTargetTenantId())
                                .performerId(ptmWorkItemRecord.getPerformerId())
                                .performerName(ptmWorkItemRecord.getPerformerName())
                                .readCount(ptmBacklog.getReadCount())
                                .startTime(ptmTaskRecord.getCreateTime())
                                .planEndTime(ptmTaskRecord.getPlanEndTime())
                                .endTime(bl.getClosedTime())
                                .taskId(ptmBacklogRecord.getProjectId())
                                .tmTaskId(ptmProjectRecord.getProjectDefCode())
                                .chargeId(ptmProjectRecord.getPersonInCharge())
                                .chargeName(ptmProjectRecord.getPersonInChargeName())
                                .tenantId(ptmProjectRecord.getTenantId())
                                .businessUnit(JsonUtils.objectToString(ptmTaskRecord.getBusinessUnit()))
                                .taskStartTime(ptmProjectRecord.getStartTime())
                                .taskEndTime(ptmProjectRecord.getEndTime())
                                .taskName(ptmProjectRecord.getProjectName())
                                .tmActivityName(ptmTaskRecord.getTaskDefName())
                                .finishedActionId(ptmBacklog.getClosed() ? ptmBacklog.getActionId() : null)
                                .tmShowFlow(false)
                                .stepId(ptmActivityRecord.getId())
                                .taskSourceIds(ptmProjectRecord.getSourceIds())
                                .stepSignReason(ptmActivityRecord.getSignReason())
                                .approvalState(ptmBacklog.getApprovalState())
                                .backlogClosed(ptmBacklog.getClosed() || bl.getClosed())
                                .merge(ptmBacklogRecord.getMerge())
                                .proxyToken(StringUtils.isNotBlank(ptmTaskRecord.getProxyToken()) ? ptmTaskRecord.getProxyToken() : ptmProjectRecord.getProxyToken())
                                .processCreateTime(ptmProjectRecord.getCreateTime())
                                .compositionId("")
                                .overdueWorkitemId(0L)
                                .workItemId(ptmWorkItemRecord.getId())
                                .taskUid(ptmTaskRecord.getBpmTaskUid())
                                .preTaskUid(null)
                                .stepState(ptmActivityRecord.getState())
                                .stepSubState(ptmActivityRecord.getSubState())
                                .traceId(ptmProjectRecord.getTraceId())
                                .eocName(ptmProjectRecord.getEocName())
                                .dataFrom("PTM")

                                //ptm 对齐任务看板字段
                                .ptmBacklogId(ptmBacklogRecord.getId())
                                .ptmWorkItemId(ptmWorkItemRecord.getId())
                                .type(SummaryMessagesUtils.translateBacklogType(ptmBacklog.getType()))
                                .sourceWorkitemId(ptmBacklog.getSourceBacklogId())
                                .merge(ptmBacklog.getMerge())
                                .build();

                        // Only merged backlogs carry the min and max range. getMerge is unboxed
                        // here, so the local or built backlog must have a non-null merge flag.
                        if(ptmBacklog.getMerge() && ptmMergeBacklogDTO != null) {
                            activityDataDTO.setPlanEndTimeMin(ptmMergeBacklogDTO.getPlanEndTimeMin());
                            activityDataDTO.setPlanEndTimeMax(ptmMergeBacklogDTO.getPlanEndTimeMax());
                        }

                        // When either record has a proxy token, the value chosen in the builder is
                        // replaced by a virtual token queried for the project's tenant.
                        if (StringUtils.isNotBlank(ptmProjectRecord.getProxyToken()) || StringUtils.isNotBlank(ptmTaskRecord.getProxyToken())) {
                            activityDataDTO.setProxyToken(this.tenantTokenService.queryVirtualToken(ptmProjectRecord.getTenantId()));
                        }

                        //需要对称吐一个ptm工作被打开的待办dto的json
                        BpmActivityWorkitem bpmWorkitem = SummaryMessagesUtils.translatePtmWorkItem(ptmBacklog, ptmWorkItemRecord);
                        // The work item is serialized as a one-element JSON array to match the
                        // list shape of other work item data.
                        activityDataDTO.setWorkitemList(JsonUtils.objectToString(Arrays.asList(bpmWorkitem)));

                        //补充事件表单，流程数据以及查询条件
                        Optional<PtmTaskCardDataDTO> taskData = taskCardDataList.stream().filter(t -> Objects.equals(t.getTaskId(), ptmTaskRecord.getId())).findFirst();
                        // Uses the first task card whose task id equals this item's task record
                        // id; with no match, bpmData stays null.
                        if (taskData.isPresent()) {
                            PtmTaskCardDataDTO td = taskData.get();
                            // bpmData is set only when card data exists. State data is added only
                            // when solve tasks were loaded and produced a non-empty map.
                            if (td.getData() != null) {
                                activityDataDTO.setBpmData(JsonUtils.objectToString(td.getData()));
                                if(CollectionUtils.isNotEmpty(finalPtmSolveTasks)) {
                                    Map stateData = getStateData(td.getData(), finalPtmSolveTasks, ptmActivityRecord, ptmWorkItemRecord);
                                    if(MapUtils.isNotEmpty(stateData)) {
                                        activityDataDTO.setBpmStateData(JsonUtils.objectToString(stateData));
                                    }
                                }
                            }
                        }

                        // For an overdue backlog, the backlog, PTM backlog, work item and PTM work
                        // item ids all become the overdue row's own backlog id. Closed state, read
                        // count and performer also come from the overdue row, so the caller sees
                        // the overdue entry and not the one it points to.
                        if (overdueBacklog != null) {
                            //如果是逾期的待共，需要替换id
                            activityDataDTO.setBacklogId(overdueBacklog.getBacklogId());
                            activityDataDTO.setPtmBacklogId(overdueBacklog.getBacklogId());

                            activityDataDTO.setPtmWorkItemId(overdueBacklog.getBacklogId());
                            activityDataDTO.setWorkItemId(overdueBacklog.getBacklogId());

                            activityDataDTO.setOverdueWorkitemId(overdueBacklog.getOverdueBacklogId());
                            activityDataDTO.setBacklogClosed(overdueBacklog.getClosed());

                            activityDataDTO.setReadCount(overdueBacklog.getReadCount());
                            activityDataDTO.setPerformerId(overdueBacklog.getPerformerId());
                            // The overdue row's performer name is exposed as the previous
                            // performer name.
                            activityDataDTO.setPrePerformerName(overdueBacklog.getPerformerName());

                            // The JSON string written earlier is a snapshot, so after the work
                            // item is changed here it has to be serialized again below.
                            bpmWorkitem.setId(overdueBacklog.getBacklogId());
                            bpmWorkitem.setOverdueWorkitemId(overdueBacklog.getOverdueBacklogId());

                            activityDataDTO.setWorkitemList(JsonUtils.objectToString(Arrays.asList(bpmWorkitem)));
                        }

                        //如果是待办数据对齐，需要替换id
                        if (finalDataUniformityBacklog != null) {
                            // The type and source id of the moved backlog overwrite the values
                            // taken from the backlog that was actually loaded, which is the source
                            // backlog.
                            activityDataDTO.setType(finalDataUniformityBacklog.getType());
                            activityDataDTO.setSourceWorkitemId(finalDataUniformityBacklog.getSourceBacklogId());
                        }

                        // Project-level process data is attached only when the project record has
                        // any.
                        if(null != ptmProjectRecord.getData()) {
                            activityDataDTO.setProjectBpmData(JsonUtils.objectToString(ptmProjectRecord.getData()));
                        }

                        result.add(activityDataDTO);
                    }
            );
        }
        return result;
    }

    public BacklogDTO selectBacklogForCard(Long backlogId) {
        // Null is returned when PTM is disabled or when no backlog item can be found for the id.
        BacklogDTO result = null;
        if (!this.enablePTM()) {
            return result;
        }

        //通过代办获取活动
        List<PtmBacklogItemDTO> backlogList = this.ptmService.getBacklogByBacklogId(backlogId);
        PtmBacklog ptmOverdueBacklog = null;
        // Fallback order: the id as a backlog id, then the target of an overdue row with that id,
        // then the id as a work item id.
        if(CollectionUtils.isEmpty(backlogList))
        {
            // ptmOverdueBacklog ends up non-null only when the direct lookup failed and an overdue
            // row exists. It stays set even if the work item path is used afterwards.
            ptmOverdueBacklog = this.ptmBacklogMapper.selectOverdueById(backlogId);
            if(ptmOverdueBacklog != null) {
                backlogList = this.ptmService.getBacklogByBacklogId(ptmOverdueBacklog.getOverdueBacklogId());
            }

            if(CollectionUtils.isEmpty(backlogList))
            {
                //兼容任务看板ptm工作id接入查询待办数据使用
                Long workItemId = backlogId;
                //ptm工作id可能在查看时（传的是工作id），会返回对应工作id所属的待办id
                PtmWorkItemRecordDTO workItemRecordDTO = this.ptmService.getWorkItemRecord(workItemId);
                // The work item's backlog is loaded and cut down to the items of that work item.
                if(workItemRecordDTO != null) {
                    backlogList = this.ptmService.getBacklogByBacklogId(workItemRecordDTO.getBacklogId());
                    //过滤工作id
                    backlogList = backlogList.stream()
                            .filter(x-> Objects.equals(x.getWorkItemId(), workItemId))
                            .collect(Collectors.toList());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(backlogList)) {
            // Only the first item is used; its task record and that task's project record supply
            // the definition codes.
            PtmBacklogItemDTO ptmBacklog = backlogList.get(0);
            PtmTaskRecordDTO ptmTaskRecord = this.ptmService.getTaskRecord(ptmBacklog.getTaskId());
            PtmProjectRecordDTO ptmProjectRecord = this.ptmService.getProjectRecord(ptmTaskRecord.getProjectId());

            //只补充必要的字段
            result = BacklogDTO.builder()
                    .id(backlogId)
                    .tmTaskId(ptmProjectRecord.getProjectDefCode())
                    .tmActivityId(ptmTaskRecord.getTaskDefCode())
                    .tmPattern(ptmTaskRecord.getTaskDefPattern())
                    .tmCategory(ptmTaskRecord.getTaskDefCategory())
                    .summaryLayoutCacheText(null)
                    .overdueWorkitemId(0L)
                    .approvalState(null)
                    .tmActivityName(ptmTaskRecord.getTaskDefName())
                    .dataFrom("PTM")
                    .build();
            // For an overdue backlog, the id becomes the overdue row's own backlog id and
            // overdueWorkitemId is the backlog it points to; otherwise the incoming id is kept.
            if(ptmOverdueBacklog != null) {
                result.setId(ptmOverdueBacklog.getBacklogId());
                result.setOverdueWorkitemId(ptmOverdueBacklog.getOverdueBacklogId());
            } else {
                //如果看板任务卡片重开，最新单据状态
                PtmBacklog backlog = ptmBacklogMapper.selectById(backlogId);
                // The local row's approval state is translated through backlogStatusMap. A
                // non-blank value with no mapping becomes an empty string, and a blank or null
                // value is kept as is.
                if (backlog != null) {
                    result.setApprovalState(backlog.getApprovalState());
                    if(StringUtils.isNotBlank(result.getApprovalState())) {
                        result.setApprovalState(GlobalConstant.backlogStatusMap.getOrDefault(result.getApprovalState(), StringUtils.EMPTY));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the state map for a solve task. It holds "dataKeys" (the first solve task's uniKeys
     * joined with ";"), the variable name, and the list of abnormal data rows. Each row carries
     * processInstances describing solve tasks that touch it. Example: two solve tasks of this work
     * item whose data rows share the same uniKey values produce one row with two process
     * instances.
     */
    private Map getStateData(Map taskData , List<PtmSolveTask> ptmSolveTasks ,PtmActivityRecordDTO ptmActivityRecord, PtmWorkItemRecordDTO ptmWorkItemRecord) {
        // No solve tasks means an empty map, which the caller skips.
        if(CollectionUtils.isEmpty(ptmSolveTasks)) {
            return new HashMap();
        }
        Long ptmWorkItemId = ptmWorkItemRecord.getId();
        // Keys are taken from the first solve task only, and all rows are matched on them; that
        // task must have non-null uniKeys.
        List<String> uniKeys = ptmSolveTasks.get(0).getUniKeys();
        String dataKeys = ptmSolveTasks.get(0).getUniKeys().stream().collect(Collectors.joining(";"));
        Map stateData = new HashMap();
        stateData.put("dataKeys", dataKeys);
        stateData.put("originalQueryVariableName","ptm_abnormal_data");

        List<Map<String, Object>> originalQueryVariables = new ArrayList<>();
        // The list is placed in the map before it is filled; later additions show up through the
        // same reference.
        stateData.put("ptm_abnormal_data", originalQueryVariables);
        //异常库转换到当前任务的自定义数据信息
        ptmSolveTasks.forEach(ptmSolveTask -> {
            if (ptmSolveTask.getData() != null) {
                ptmSolveTask.getData().forEach(dataItem -> {
                    // Only solve tasks created from the current work item count. ptmWorkItemId is
                    // the receiver of equals, so the work item record must have a non-null id.
                    if(ptmWorkItemId.equals(ptmSolveTask.getOriginalWorkItemId())) //限定本次
                    {
                        String serialNumber = ptmSolveTask.getSerialNumber();
                        Map<String, Object> instance = new HashMap<>();
                        instance.put("taskUid", ptmSolveTask.getTaskUid());
                        instance.put("processSerialNumber", serialNumber);
                        instance.put("tmActivityIds", new ArrayList<String>());
                        instance.put("solveTaskId", ptmActivityRecord.getTaskId());
                        instance.put("solveBpmActivityId", ptmActivityRecord.getBpmActivityId());
                        instance.put("solveBpmActivityName", ptmActivityRecord.getBpmActivityName());
                        instance.put("bpmActivityId", ptmSolveTask.getTaskDefCode());
                        instance.put("bpmActivityName", ptmSolveTask.getTaskName());
                        instance.put("solveWorkItemId", ptmWorkItemRecord.getId());
                        instance.put("state", ptmSolveTask.getState());

                        // Returns the position of a row already recorded with equal uniKey values,
                        // or a negative number when there is none.
                        Integer index = SummaryMessagesUtils.withinStateData(originalQueryVariables, dataItem, uniKeys);
                        List<Map<String, Object>> processInstances = new ArrayList<>();
                        if (index >= 0) {
                            // Reuses the existing row's list, so the new instance is appended to
                            // that row; the current data item is also given the same list
                            // reference.
                            processInstances = (List<Map<String, Object>>) originalQueryVariables.get(index).get("processInstances");
                        }
                        processInstances.add(instance);
                        // The solve task's own data map is changed in place and gains
                        // processInstances and state.
                        dataItem.put("processInstances", processInstances);
                        dataItem.put("state", ptmSolveTask.getState());
                        // Only unseen rows are appended. A row already recorded keeps its earlier
                        // state, and only its process instance list grows.
                        if (index < 0) {
                            originalQueryVariables.add(dataItem);
                        }
                    }
                });
            }
        });

        return stateData;
    }

    /**
     *  ptm流程内动作动态获取
     * @param projectId
     * @param tmActivityId
     * @return
     */
    public List<ActivityDataDTO> getViewActionsByProjectId(long projectId,String tmActivityId) {
        // Stays empty when PTM is disabled or when no backlog items match the project and task
        // code.
        List<ActivityDataDTO> result = new ArrayList<>();
        if(! this.enablePTM()){
            return result;
        }
        //尝试通过项目卡片查询活动信息
        PtmProjectCardRecordDTO projectCardRecord =
                this.ptmService.getProjectCardRecord(projectId);
        List<PtmBacklogItemDTO> backlogItemDTOList = null;
        // A projectId that resolves to a project card is searched by card id and task code;
        // otherwise it is treated as a project id.
        if(projectCardRecord != null) {
            //查询项目卡片的待办信息
            backlogItemDTOList = this.ptmService.getBacklogByProjectCardIdAndTaskCode(projectId, tmActivityId);
        } else {
            //查询项目的待办信息
            backlogItemDTOList = this.ptmService.getBacklogByProjectIdAndTaskCode(projectId, tmActivityId);
        }
        if(CollectionUtils.isEmpty(backlogItemDTOList)){
            return result;
        }
        // Acts as a per-call cache: each project record is fetched once and then found again by a
        // linear search for later items of the same project.
        List<PtmProjectRecordDTO> projectRecordList = new ArrayList<>();
        backlogItemDTOList.forEach(ptmBacklog->{
            PtmTaskRecordDTO ptmTaskRecord = this.ptmService.getTaskRecord(ptmBacklog.getTaskId());
            List<PtmTaskCardDataDTO> taskCardDataList = null;
            // Task data is fetched in priority order by activity id, then task id, then backlog
            // id. The single-result lookups are wrapped into a list, and only the first element is
            // used below.
            if(ptmBacklog.getActivityId() != null) {
                PtmTaskCardDataDTO taskCardDataDTO = this.ptmService.getTaskDataByActivityId(ptmBacklog.getActivityId(), "data");
                if(taskCardDataDTO != null) {
                    taskCardDataList = new ArrayList<>();
                    taskCardDataList.add(taskCardDataDTO);
                }
            } else if(ptmBacklog.getTaskId() != null) {
                PtmTaskCardDataDTO taskCardDataDTO = this.ptmService.getTaskDataByTaskId(ptmBacklog.getTaskId(), "data");
                if(taskCardDataDTO != null) {
                    taskCardDataList = new ArrayList<>();
                    taskCardDataList.add(taskCardDataDTO);
                }
            } else if(ptmBacklog.getBacklogId() != null) {
                taskCardDataList = this.ptmService.getTaskDataByBacklogId(ptmBacklog.getBacklogId(),"data");
            }
            // May return null, in which case the work item list stays empty and no performer is
            // set.
            PtmWorkItemRecordDTO workItemRecordDTO = this.ptmService.getWorkItemRecord(ptmBacklog.getWorkItemId());
            Optional<PtmProjectRecordDTO> optionalProject = projectRecordList.stream().filter(x -> Objects.equals(x.getId(),ptmBacklog.getProjectId())).findFirst();
            PtmProjectRecordDTO projectRecord = null;
            if(optionalProject.isPresent()) {
                projectRecord = optionalProject.get();
            } else {
                projectRecord = this.ptmService.getProjectRecord(ptmBacklog.getProjectId());
                projectRecordList.add(projectRecord);
            }

            List<BpmActivityWorkitem> workitemList = new ArrayList<>();
            if(workItemRecordDTO != null) {
                // getEmployee swallows failures, so performerState is null whenever the employee
                // lookup fails.
                EocEmployeeDTO eocEmployeeDTO = this.getEmployee(workItemRecordDTO.getPerformerId());
                BpmActivityWorkitem wi = BpmActivityWorkitem.builder()
                        .id(workItemRecordDTO.getId())
                        .performerId(workItemRecordDTO.getPerformerId())
                        .performerName(workItemRecordDTO.getPerformerName())
                        .performerState(eocEmployeeDTO != null ? eocEmployeeDTO.getStatus() : null)
                        .workitemId(workItemRecordDTO.getWorkItemId())
                        .createType(workItemRecordDTO.getCreateType())
                        .state(workItemRecordDTO.getState())
                        .subState(workItemRecordDTO.getSubState())
                        .agentPerformerId(workItemRecordDTO.getAgentPerformerId())
                        .agentPerformerName(workItemRecordDTO.getAgentPerformerName())
                        .comment(workItemRecordDTO.getComment())
                        .groupId(0L)
                        .build();
                workitemList.add(wi);
            }

            // tmActivityId echoes the argument rather than a record value; many fields are
            // explicitly null because this path has no backlog-level data for them.
            ActivityDataDTO data = new ActivityDataDTO();
            data.setTaskId(projectRecord.getId());
            data.setTmTaskId(projectRecord.getProjectDefCode());
            data.setTmActivityId(tmActivityId);
            data.setTenantId(projectRecord.getTenantId());
            data.setBpmActivitySqlId(ptmBacklog.getTaskId());
            // bpmData is taken from the first card data entry only, and only when its data is
            // non-null.
            if(CollectionUtils.isNotEmpty(taskCardDataList)) {
                if(taskCardDataList.get(0).getData() != null) {
                    data.setBpmData(JsonUtils.objectToString(taskCardDataList.get(0).getData()));
                }
            }
            data.setBpmStateData(null);
            data.setBpmActivityId(null);
            data.setBpmActivityType(ptmBacklog.getBpmnType());
            data.setPerformerIds(null);
            data.setProcessSerialNumber(projectRecord.getProcessSerialNumber());
            data.setTmActivityName(null);
            data.setTmPattern(ptmBacklog.getTaskDefPattern());
            data.setTmCategory(ptmBacklog.getTaskDefCategory());
            data.setBacklogName(null);
            data.setStartTime(ptmBacklog.getCreateTime());
            data.setPlanEndTime(ptmBacklog.getPlanEndTime());
            data.setEndTime(ptmBacklog.getClosedTime());
            data.setWorkitemList(JsonUtils.objectToString(workitemList));
            data.setChargeId(projectRecord.getPersonInCharge());
            data.setChargeName(projectRecord.getPersonInChargeName());
            data.setBusinessUnit(JsonUtils.objectToString(projectRecord.getBusinessUnit()));
            data.setEocName(projectRecord.getEocName());
            data.setTaskStartTime(projectRecord.getStartTime());
            data.setTaskEndTime(projectRecord.getEndTime());
            data.setProcessCreateTime(projectRecord.getCreateTime());
            data.setTaskName(ptmBacklog.getTaskName());
            data.setTmShowFlow(false);
            data.setStepId(ptmBacklog.getActivityId());
            data.setTaskSourceIds(projectRecord.getSourceIds());
            data.setStepSignReason(null);
            data.setApprovalState(null);
            data.setBacklogClosed(ptmBacklog.getClosed());
            data.setMerge(false);
            data.setProxyToken(projectRecord.getProxyToken());
            data.setCompositionId(null);
            data.setOverdueWorkitemId(null);
            data.setTaskUid(ptmTaskRecord.getBpmTaskUid());
            data.setPreTaskUid(null);
            data.setPrePerformerId(null);
            data.setPrePerformerName(null);
            data.setPreAgentPerformerId(null);
            data.setPreAgentPerformerName(null);
            data.setPrePerformerType(null);
            data.setStepState(null);
            data.setStepSubState(null);
            data.setTraceId(projectRecord.getTraceId());
            data.setPtmBacklogId(ptmBacklog.getBacklogId());
            data.setPtmWorkItemId(ptmBacklog.getWorkItemId());
            data.setDataFrom("PTM");
            // With a work item, backlogId and workItemId are both set to the work item record's
            // id; without one, they and the performer fields stay unset.
            if(CollectionUtils.isNotEmpty(workitemList)) {
                BpmActivityWorkitem workitem = workitemList.get(0);
                data.setBacklogId(workitem.getId());
                data.setPerformerId(workitem.getPerformerId());
                data.setPerformerName(workitem.getPerformerName());
                data.setPerformerState(workitem.getPerformerState());
                data.setWorkItemId(workitem.getId());
            }

            if(null != projectRecord.getData()) {
                data.setProjectBpmData(JsonUtils.objectToString(projectRecord.getData()));
            }

            result.add(data);
        });
        return result;
    }

    /**
     *  通过user获取EocEmployeeDTO
     * @param userId
     * @return
     */
    public EocEmployeeDTO getEmployee(String userId){
        // Any exception from the employee service is logged and turned into a null result, so
        // callers treat null as an unknown employee.
        EocEmployeeDTO eocEmployeeDTO = null;
        try{
            eocEmployeeDTO = this.eocService.getEmployeeByUserId(userId);
        }catch (Exception e){
            log.error("query eocUser(api/eoc/v2/emp/info) error:"+e.getMessage());
        }
        return eocEmployeeDTO;
    }

    /**
     * 查询引擎项目数据
     * @param projectIds
     * @param activityPass
     * @return
     */
    public List<ActivityDataDTO> selectTaskEngineProjectCardActivityData(String projectIds ,String activityPass) {
        // Returns null, not an empty list, when PTM is disabled.
        if(! this.enablePTM()){
            return null;
        }
        List<Long> projectIdList = new ArrayList<>();
        // The ids are comma-separated. commons-lang split treats adjacent separators as one, so
        // "1,,2" gives 1 and 2; a non-numeric token makes Long.valueOf throw
        // NumberFormatException.
        String[] ids = StringUtils.split(projectIds,",");
        for(String id : ids) {
            projectIdList.add(Long.valueOf(id));
        }
        // One remote call returns route tasks for every project id; activityPass is passed through
        // unchanged.
        List<PtmProjectCardRouteTaskDTO> routeTaskList = this.ptmService.getProjectCardRouteTasks(projectIdList , activityPass);
        List<ActivityDataDTO> result = new ArrayList<>();

        routeTaskList.forEach(rt -> {
            // The project record is fetched once per route task, with no caching across route
            // tasks of the same project.
            PtmProjectRecordDTO projectRecord = this.ptmService.getProjectRecord(rt.getProjectId());
            ActivityDataDTO data = new ActivityDataDTO();
            data.setTaskId(rt.getProjectId());
            data.setTmTaskId(projectRecord.getProjectDefCode());
            data.setTmActivityId(rt.getTaskDefCode());
            data.setTenantId(rt.getTenantId());
            data.setBpmActivitySqlId(rt.getId());

            data.setBpmData(JsonUtils.objectToString(rt.getData()));
            data.setBpmStateData(null);
            data.setBpmActivityId(null);
            data.setBpmActivityType(rt.getBpmnType());
            data.setPerformerIds(null);
            data.setProcessSerialNumber(projectRecord.getProcessSerialNumber());
            data.setTmActivityName(null);
            data.setTmPattern(rt.getTaskDefPattern());
            data.setTmCategory(rt.getTaskDefCategory());
            data.setBacklogName(null);
            data.setStartTime(rt.getCreateTime());
            data.setPlanEndTime(rt.getPlanEndTime());
            data.setEndTime(rt.getClosedTime());
            // The route task's backlogs are also kept whole, as the JSON work item list.
            data.setWorkitemList(JsonUtils.objectToString(rt.getBacklogs()));
            data.setChargeId(projectRecord.getPersonInCharge());
            data.setChargeName(projectRecord.getPersonInChargeName());
            data.setBusinessUnit(projectRecord.getBusinessUnit() == null ? null : JsonUtils.objectToString(projectRecord.getBusinessUnit()));
            data.setEocName(projectRecord.getEocName());
            data.setTaskStartTime(projectRecord.getStartTime());
            data.setTaskEndTime(projectRecord.getEndTime());
            data.setProcessCreateTime(projectRecord.getCreateTime());
            data.setTaskName(rt.getTaskName());
            data.setTmShowFlow(false);
            data.setStepId(rt.getActivityId());
            data.setTaskSourceIds(projectRecord.getSourceIds());
            data.setStepSignReason(null);
            data.setApprovalState(null);
            // A route task state of 3 counts as closed.
            data.setBacklogClosed(rt.getState() == 3);
            data.setMerge(false);
            data.setProxyToken(projectRecord.getProxyToken());
            data.setCompositionId(null);
            data.setOverdueWorkitemId(null);
            data.setPreTaskUid(rt.getPreTaskUid());
            data.setPrePerformerId(null);
            data.setPrePerformerName(null);
            data.setPreAgentPerformerId(null);
            data.setPreAgentPerformerName(null);
            data.setPrePerformerType(null);
            data.setStepState(null);
            data.setStepSubState(null);
            data.setTraceId(projectRecord.getTraceId());

            // With backlogs, data acts as a template: each backlog whose type is not 2 gets its
            // own copy, and the template itself is not added. Example: backlog types 1, 2, 1 give
            // two results. If every backlog is type 2, the route task adds nothing; with no
            // backlogs, the template is added once.
            if(CollectionUtils.isNotEmpty(rt.getBacklogs())) {
                rt.getBacklogs().forEach(bl -> {
                    if(!Objects.equals(bl.getType(), 2)){
                        // Calls the employee service directly instead of getEmployee, so lookup
                        // exceptions propagate and the status is read from the result without a
                        // null check.
                        EocEmployeeDTO eocEmployeeDTO = this.eocService.getEmployeeByUserId(bl.getPerformerId());
                        // The JSON round trip gives each backlog an independent copy, so
                        // per-backlog fields set below do not leak into other copies or the
                        // template.
                        ActivityDataDTO data1 = JsonUtils.jsonToObject(JsonUtils.objectToString(data), ActivityDataDTO.class);
                        data1.setBacklogId(bl.getId());
                        data1.setPerformerId(bl.getPerformerId());
                        data1.setPerformerName(bl.getPerformerName());
                        data1.setPerformerState(eocEmployeeDTO.getStatus());
                        data1.setWorkItemId(bl.getWorkItemKey());
                        result.add(data1);
                    }
                });
            } else {
                result.add(data);
            }
        });

        return result;
    }

    /**
     * 项目卡片获取卡片数据
     * @param projectCardId
     * @return
     */
    public Task getTask(Long projectCardId) {
        // Null when PTM is disabled or when the card detail is not found.
        if(! this.enablePTM()){
            return null;
        }

        PtmProjectCardDetailDTO projectCardDetailDTO = this.ptmService.getProjectCardDetail(projectCardId);
        if(projectCardDetailDTO != null) {
            // The card id is used both as the task id and as the main task id.
            Task task = Task.builder()
                    .id(projectCardDetailDTO.getId())
                    .mainTaskId(projectCardDetailDTO.getId())
                    .name(projectCardDetailDTO.getProjectCardName())
                    .startTime(projectCardDetailDTO.getStartTime())
                    .endTime(projectCardDetailDTO.getEndTime())
                    .personInCharge(projectCardDetailDTO.getPersonInCharge())
                    .personInChargeName(projectCardDetailDTO.getPersonInChargeName())
                    .tmTaskId(projectCardDetailDTO.getProjectDefCode())
                    .build();
            return task;
        }
        return null;
    }

    /**
     * 项目卡片获取流程数据
     * @param projectCardId
     * @return
     */
    public List<BpmProcess> getProjectByProjectCardId(Long projectCardId) {
        // Stays empty when PTM is disabled, the card is missing or it lists no projects.
        List<BpmProcess> result = new ArrayList<>();
        if(! this.enablePTM()){
            return result;
        }

        PtmProjectCardDetailDTO projectCardDetailDTO = this.ptmService.getProjectCardDetail(projectCardId);
        if(projectCardDetailDTO != null) {
            if(CollectionUtils.isNotEmpty(projectCardDetailDTO.getProjects())) {
                projectCardDetailDTO.getProjects().forEach(p-> {
                    // Each project on the card costs one remote call. Its data and business unit
                    // are converted with json-lib's JSONObject.fromObject.
                    PtmProjectRecordDTO ptmProjectRecord = this.ptmService.getProjectRecord(p.getProjectId());
                    BpmProcess bpmProcess = BpmProcess.builder()
                            .processSerialNumber(ptmProjectRecord.getProcessSerialNumber())
                            .data(JSONObject.fromObject(ptmProjectRecord.getData()))
                            .businessUnit(JSONObject.fromObject(ptmProjectRecord.getBusinessUnit()))
                            .proxyToken(ptmProjectRecord.getProxyToken())
                            .build();

                    result.add(bpmProcess);
                });
            }
        }
        return result;
    }

    public BpmActivityWorkitem getReapprovalInfoById(long backlogId) {
        BpmActivityWorkitem result = null;
        if(! this.enablePTM()){
            return result;
        }

        // Only backlogs present in the local table are handled; any other id gives null.
        PtmBacklog ptmBacklog = this.ptmBacklogMapper.selectById(backlogId);
        if(ptmBacklog == null) {
            return result;
        }
        PtmWorkItemRecordDTO ptmWorkItemRecord = null;
        // A missing task record is raised as a business exception carrying the task id, not
        // returned as null.
        PtmTaskRecordDTO ptmTaskRecordDTO = ptmService.getTaskRecord(ptmBacklog.getTaskId());
        if(Objects.isNull(ptmTaskRecordDTO)) {
            throw ErrorCodeEnum.PTM_QUERY_PTM_GET_TASK_RECORD.getBusinessExceptionWithArgs(ptmBacklog.getTaskId());
        }
        // Approval-pattern tasks look up the re-executed work item in mode 0 using their own
        // definition code. Other tasks use mode 1 with the target code that the theme map gives
        // for the card's project code and the task card page.
        if (SummaryMessagesUtils.isApprovalTask(ptmTaskRecordDTO.getTaskDefPattern(), ptmTaskRecordDTO.getTaskDefCategory())) {
            //普通审批任务流内重新执行
            ptmWorkItemRecord = this.ptmService.getReExecuteWorkItem(0, ptmBacklog.getWorkItemId(), ptmTaskRecordDTO.getTaskDefCode());
        } else {
            //看板任务卡片重新执行，需要对应逆向获取feature任务编码
            PtmProjectCard projectCard = this.ptmProjectCardMapper.selectById(ptmBacklog.getProjectCardId());
            // A board task without a project card row raises a business exception carrying the
            // card id.
            if(Objects.isNull(projectCard)) {
                throw ErrorCodeEnum.PTM_QUERY_PTM_PROJECT_CARD_RETURN_EMPTY.getBusinessExceptionWithArgs(ptmBacklog.getProjectCardId());
            }
            String targetApproveActivity = themeMapService.getActivityTargetCode(projectCard.getProjectCode(), ptmTaskRecordDTO.getTaskDefCode(), TmPageName.TASK_CARD_NAME.getValue());
            ptmWorkItemRecord = this.ptmService.getReExecuteWorkItem(1, ptmBacklog.getWorkItemId(), targetApproveActivity);
        }
        // Only the display fields (performer name, closed time, comment and states) are copied;
        // without a matching work item the result is null.
        if(ptmWorkItemRecord != null) {
            result = BpmActivityWorkitem.builder()
                    .performerName(ptmWorkItemRecord.getPerformerName())
                    .closedTime(ptmWorkItemRecord.getClosedTime())
                    .comment(ptmWorkItemRecord.getComment())
                    .state(ptmWorkItemRecord.getState())
                    .subState(ptmWorkItemRecord.getSubState())
                    .groupId(0L)
                    .build();
        }
        return result;
    }

    public String getExecuteComment(Long backlogId) {
        if(! this.enablePTM()){
            return null;
        }
        // Null is returned when PTM is disabled, the backlog or work item is not found, or the
        // comment is blank.
        BpmActivityWorkitem bpmActivityWorkitem = this.getReapprovalInfoById(backlogId);
        if(bpmActivityWorkitem != null) {
            if(StringUtils.isNotBlank(bpmActivityWorkitem.getComment())) {
                return bpmActivityWorkitem.getComment();
            }
        }
        return null;
    }

    public Backlog translateBacklogById(Long backlogId) {
        if(! this.enablePTM()){
            return null;
        }
        // Reads only the local table, with no remote calls. The favorite flag becomes importance,
        // and the plan end time becomes the end time.
        PtmBacklog ptmBacklog = this.ptmBacklogMapper.selectById(backlogId);
        if(ptmBacklog != null) {
            Backlog backlog = Backlog.builder()
                    .id(ptmBacklog.getBacklogId())
                    .name(ptmBacklog.getTaskName())
                    .endTime(ptmBacklog.getPlanEndTime())
                    .startTime(ptmBacklog.getCreateTime())
                    .performerId(ptmBacklog.getPerformerId())
                    .importance(ptmBacklog.getFavorite())
                    .content(ptmBacklog.getTaskDefName())
                    .activityCode(ptmBacklog.getTaskDefCode())
                    .build();

            return backlog;
        }
        return null;
    }

    /**
     * Used when the local table has no row for a backlog. It needs a non-null record and a
     * non-null work item record, and it starts the read count at 0. Fields not set here keep
     * whatever a new PtmBacklog holds.
     */
    public PtmBacklog buildPtmBacklog(PtmBacklogRecordDTO ptmBacklogRecord) {
        PtmWorkItemRecordDTO ptmWorkItemRecord = this.ptmService.getWorkItemRecord(ptmBacklogRecord.getWorkItemId());
        PtmBacklog ptmBacklog = new PtmBacklog();
        ptmBacklog.setBacklogId(ptmBacklogRecord.getId());
        ptmBacklog.setTargetTenantId(ptmBacklogRecord.getTenantId());
        ptmBacklog.setReadCount(0);
        ptmBacklog.setClosed(ptmBacklogRecord.getClosed());
        // The approval state is derived from how the work item was created, through
        // getApprovalState.
        ptmBacklog.setApprovalState(this.getApprovalState(ptmWorkItemRecord.getCreateType()));
        ptmBacklog.setMerge(ptmBacklogRecord.getMerge());
        return  ptmBacklog;
    }

    /**
     * Maps a work item create type code to its approval state string. Objects.equals makes a null
     * code safe; the first match wins, and an unmatched or null code gives null.
     */
    public String getApprovalState(Integer createType) {
        if(Objects.equals(createType, WorkitemCreateType.REASSIGN.getValue())) return "reassign";
        if(Objects.equals(createType, WorkitemCreateType.ADDTASK.getValue())) return "add-task";
        if(Objects.equals(createType, WorkitemCreateType.REEXECUTE.getValue())) return "reexecute";
        if(Objects.equals(createType, WorkitemCreateType.REAPPROVAL.getValue())) return "reapproval";
        if(Objects.equals(createType, WorkitemCreateType.HANDOVER.getValue())) return "handover";
        if(Objects.equals(createType, WorkitemCreateType.RECALL.getValue())) return "recall";
        return null;
    }
}
