/*
 * Handles name and time updates, task termination, workitem lookup and task-data termination for
 * backlogs. The entry points decide which store an id belongs to by probing tables in order:
 * backlog, activity, BPM activity, and finally the PTM transform service. Only the first id is
 * probed, so every id in one request is treated as the same kind. Termination of task data runs in
 * a fixed order: load PTM workitems, remove BPM data in PTM, clear smart-data comparison data,
 * delete MongoDB bk entries, then reset the workitem from the backlog record.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.backlog.BkItemDTO;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;
import com.drarenor.athena.atmc.common.service.backlog.CommonBacklogAbstractService;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.backlog.TerminateTaskDataDTO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskWorkItemDTO;
import com.drarenor.athena.atmc.http.restful.smartdata.SmartDataService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.github.pagehelper.util.StringUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Service
public class BpmBacklogHandleService {

    private static final Logger log = LoggerFactory.getLogger(BpmBacklogHandleService.class);
    @Autowired
    ThemeMapService themeMapService;
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;
    @Autowired
    private ActivityMapper activityMapper;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;
    @Autowired
    private TaskEngineService taskEngineService;
    @Autowired
    private ActivityDefineMapper activityDefineMapper;
    @Autowired
    private PtmService ptmService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    MongodbService mongodbServic;
    @Autowired
    SmartDataService smartDataService;
    @Autowired
    AglieService aglieService;
    @Autowired
    CommonBacklogAbstractService commonBacklogAbstractService;

    @Autowired
    CommonPtmTransformService commonPtmTransformService;


    /**
     * Wraps a single map in a one-element "data" list, so single and batch updates go through the
     * same routing in batchUpdateNameAndTimeById.
     */
    public int updateNameAndTimeById(Map<String, String> paramMap) {
        Map map = new HashMap();
        map.put("data", Arrays.asList(paramMap));
        return this.batchUpdateNameAndTimeById(map);
    }

    /**
     * Returns the summed updateById row counts of the local branches. An empty or missing "data"
     * list returns 0 without touching any store.
     */
    public int batchUpdateNameAndTimeById(Map<String, Object> paramMap) {
        log.info("batchUpdateNameAndTimeById, params: {}", JsonUtils.objectToString(paramMap));
        int result = 0;

        List<Map> list = (List) paramMap.get("data");
        if (CollectionUtils.isEmpty(list)) {
            return result;
        }

        // The kind of id is decided from the first entry only. For example, with data [{backlogId:
        // 5}, {backlogId: 9}], if 5 is a backlog row then 9 is also handled as a backlog id.
        Map anyMap = list.get(0);
        Long id = MapUtils.getLong(anyMap, "backlogId");

        if (backlogMapper.selectById(id) != null) {
            for (Map map : list) {
                result += this.updateNameAndTimeByBacklogId(map);
            }
        } else if (activityMapper.selectById(id) != null) {
            for (Map map : list) {
                result += this.updateNameAndTimeByActivityId(map);
            }
        } else if (bpmActivityMapper.selectById(id) != null) {
            for (Map map : list) {
                result += this.updateNameAndTimeByBpmActivtyId(map);
            }
        } else {
            // The PTM branch's own count is not added, so this path always returns 0.
            ptmBacklogTransformService.batchUpdateNameAndTimeById(paramMap);
        }

        return result;
    }


    /**
     * Fans one backlog's changes out to its BPM activity, activity and activity step, writing each
     * entity only when at least one of its fields was supplied. Returns 0 to 3 summed row counts.
     * Expects a backlog row with the given id to exist.
     */
    private int updateNameAndTimeByBacklogId(Map map) {
        int result = 0;

        Backlog backlog = backlogMapper.selectById(MapUtils.getLong(map, "backlogId"));

        // Each update object carries only its id plus the fields set below, so the other columns
        // are left null in the object.
        BpmActivity updateBpmActivity = new BpmActivity();
        updateBpmActivity.setId(backlog.getBpmActivityId());

        Activity updateActivity = new Activity();
        updateActivity.setId(backlog.getActivityId());

        BpmActivityStep updateBpmActivityStep = new BpmActivityStep();
        updateBpmActivityStep.setId(backlog.getBpmActivityStepId());
        boolean isUpdateActivity = false;
        boolean isUpdateBpmActivity = false;
        boolean isUpdateBpmActivityStep = false;


        // A name goes to both the BPM activity's TM activity name and the activity name, but not
        // to the step.
        String name = MapUtils.getString(map, "name");
        if (StringUtil.isNotEmpty(name)) {
            updateBpmActivity.setTmActivityName(name);

            updateActivity.setName(name);

            isUpdateActivity = true;
            isUpdateBpmActivity = true;
        }

        // Times must match this pattern exactly. A value without seconds makes LocalDateTime.parse
        // throw DateTimeParseException before any row is written.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        // The start time is stored only on the activity; the BPM activity gets no start time here.
        String startTime = MapUtils.getString(map, "startTime");
        if (StringUtil.isNotEmpty(startTime)) {
            updateActivity.setStartTime(LocalDateTime.parse(startTime, dateTimeFormatter));
            isUpdateActivity = true;
        }

        // The end time becomes the BPM activity's plan end time and also the activity's end time.
        String endTime = MapUtils.getString(map, "endTime");
        if (StringUtil.isNotEmpty(endTime)) {
            updateBpmActivity.setPlanEndTime(LocalDateTime.parse(endTime, dateTimeFormatter));

            updateActivity.setEndTime(LocalDateTime.parse(endTime, dateTimeFormatter));

            isUpdateActivity = true;
            isUpdateBpmActivity = true;
        }

        // The key is read under the spelling "imporantState". Integer.valueOf throws
        // NumberFormatException for non-numeric text, and this happens before any update runs.
        String imporantState = MapUtils.getString(map, "imporantState");
        if (StringUtil.isNotEmpty(imporantState)) {
            updateBpmActivityStep.setImportantState(Integer.valueOf(imporantState));
            isUpdateBpmActivityStep = true;
        }


        // Updates run in order BPM activity, activity, step, and each returned count is added to
        // the result.
        if (isUpdateBpmActivity) {
            result += bpmActivityMapper.updateById(updateBpmActivity);
        }

        if (isUpdateActivity) {
            result += activityMapper.updateById(updateActivity);
        }

        if (isUpdateBpmActivityStep) {
            result += bpmActivityStepMapper.updateById(updateBpmActivityStep);
        }


        return result;
    }

    /**
     * Here "backlogId" holds an activity id. Every backlog row of that activity is updated through
     * the backlog path, using a copy of the input whose "backlogId" is swapped for the backlog's
     * own id. For example, activity 7 with backlogs 11 and 12 gives two calls and up to 6 updated
     * rows.
     */
    private int updateNameAndTimeByActivityId(Map map) {
        int result = 0;
        Long activityId = MapUtils.getLong(map, "backlogId");

        QueryWrapper<Backlog> backlogQueryWrapper = new QueryWrapper<>();
        // Only these columns are read, because the backlog path reloads each row by id anyway.
        backlogQueryWrapper.select("id", "bpm_activity_id", "bpm_activity_step_id")
                .eq("activity_id", activityId);

        List<Backlog> backlogList = backlogMapper.selectList(backlogQueryWrapper);
        if (CollectionUtils.isNotEmpty(backlogList)) {
            for (Backlog backlog : backlogList) {
                Map backlogMap = new HashMap<>();
                // A fresh copy per backlog keeps the caller's map unchanged and stops one
                // iteration's id from leaking into the next.
                backlogMap.putAll(map);
                backlogMap.put("backlogId", backlog.getId());

                result += updateNameAndTimeByBacklogId(backlogMap);
            }

        }

        return result;
    }


    /**
     * With a BPM activity id, only the name and end time are applied. Any start time or importance
     * in the input is ignored on this path.
     */
    private int updateNameAndTimeByBpmActivtyId(Map map) {
        int result = 0;
        Long bpmActivityId = MapUtils.getLong(map, "backlogId");

        BpmActivity updateBpmActivity = new BpmActivity();
        updateBpmActivity.setId(bpmActivityId);

        boolean isUpdateBpmActivity = false;

        String name = MapUtils.getString(map, "name");
        if (StringUtil.isNotEmpty(name)) {
            updateBpmActivity.setTmActivityName(name);
            isUpdateBpmActivity = true;
        }

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        String endTime = MapUtils.getString(map, "endTime");
        if (StringUtil.isNotEmpty(endTime)) {
            updateBpmActivity.setPlanEndTime(LocalDateTime.parse(endTime, dateTimeFormatter));
            isUpdateBpmActivity = true;
        }


        if (isUpdateBpmActivity) {
            result += bpmActivityMapper.updateById(updateBpmActivity);
        }

        return result;
    }


    /**
     * Terminates tasks in the task engine. Returns the number of matched BPM activity rows, or
     * PTM's count when neither local table knows the first id.
     */
    public int terminateTask(Map map) {
        int result = 0;

        List<Number> taskIds = (List) map.get("taskIds");

        // Assert.notEmpty throws IllegalArgumentException with the localized message whenever the
        // list is null or empty.
        if (CollectionUtils.isEmpty(taskIds)) {
            Assert.notEmpty(taskIds, String.format(messageUtils.getMessage("exception.task.id.not.empty"), taskIds));
        }

        // Duplicates are removed so the IN clause and the returned count do not repeat ids.
        taskIds = taskIds.stream().distinct().collect(Collectors.toList());

        // Ids arrive as Number, which may be Integer or Long depending on how they were parsed, so
        // longValue normalizes them for the lookup.
        Long anyTaskId = taskIds.get(0).longValue();

        if (bpmActivityMapper.selectById(anyTaskId) != null) {


            QueryWrapper<BpmActivity> queryWrapper = new QueryWrapper<>();
            // Only task-engine rows with a state below 3 are terminated. State 3 is the value
            // queryBacklogByBpmActivityId uses for a closed backlog.
            queryWrapper.select("id", "task_uid").eq("engine_type", BpmEngineCategoryEnum.TaskEngine.getValue())
                    .lt("state", 3)
                    .in("id", taskIds);
            List<BpmActivity> activityList = bpmActivityMapper.selectList(queryWrapper);
            if (CollectionUtils.isNotEmpty(activityList)) {
                result = activityList.size();

                // These uids come from distinct ids, so no further dedup is applied here.
                List<String> taskUids = activityList.stream().map(BpmActivity::getTaskUid).collect(Collectors.toList());

                taskEngineService.batchTerminateTask(taskUids);
            }
        } else if (activityMapper.selectById(anyTaskId) != null) {

            // Activity ids are resolved in two hops: each activity gives a process id and a define
            // id, and each define id gives a TM activity id. BPM activities are then matched on
            // the pair. For example, an activity with process P1 and define D1, where D1 has TM
            // activity T1, matches rows with bpm_process_id P1 and activity_id T1.
            QueryWrapper<Activity> activityQueryWrapper = new QueryWrapper<>();
            activityQueryWrapper.select("bpm_process_id", "activity_define_id").in("id", taskIds);
            List<Activity> activityList = activityMapper.selectList(activityQueryWrapper);

            if (CollectionUtils.isNotEmpty(activityList)) {
                QueryWrapper<ActivityDefine> activityDefineQueryWrapper =
                        new QueryWrapper<ActivityDefine>();
                activityDefineQueryWrapper.select("id", "tm_activity_id").in("id",
                        activityList.stream().map(Activity::getActivityDefineId).collect(Collectors.toList()));
                List<ActivityDefine> activityDefineList =
                        activityDefineMapper.selectList(activityDefineQueryWrapper);

                if (CollectionUtils.isNotEmpty(activityDefineList)) {
                    // Maps define id to TM activity id. A define missing from the result gives a
                    // null value in the pair condition below.
                    Map<Object, Object> tmActivityIds = new HashMap<>();
                    activityDefineList.forEach(d -> tmActivityIds.put(d.getId(), d.getTmActivityId()));
                    QueryWrapper<BpmActivity> queryWrapper = new QueryWrapper<>();
                    // Each activity's process id and TM activity id are matched together as a pair.
                    queryWrapper.select("id", "task_uid").eq("engine_type", BpmEngineCategoryEnum.TaskEngine.getValue())
                            .lt("state", 3)
                            .and(w -> activityList.forEach(a -> w.or(p -> p.eq("bpm_process_id", a.getBpmProcessId())
                                    .eq("activity_id", tmActivityIds.get(a.getActivityDefineId())))));
                    List<BpmActivity> bpmActivityList = bpmActivityMapper.selectList(queryWrapper);
                    if (CollectionUtils.isNotEmpty(bpmActivityList)) {
                        result = bpmActivityList.size();

                        // Different activities can match the same BPM rows' task uid, so uids are
                        // deduplicated. The result still counts the rows.
                        List<String> taskUids = bpmActivityList.stream().map(BpmActivity::getTaskUid).distinct().collect(Collectors.toList());

                        taskEngineService.batchTerminateTask(taskUids);
                    }
                }
            }
        } else {
            result = ptmBacklogTransformService.terminateTask(map);
        }

        return result;
    }

    /**
     * Collects workitems for each BPM activity id from the local table. Ids with no local
     * workitems are gathered and sent to PTM in a single call. Returns {"backlogs": [...]}, where
     * each entry's queryId is the id that was asked for. PTM entries also carry workItemId and
     * ptmWorkItemId.
     */
    public Map queryBacklogByBpmActivityId(List<Long> activityIds) {
        Map result = new HashMap<>();

        List<Long> ptmTaskIdList = new ArrayList<>();
        List<Map> list = new ArrayList<>();

        activityIds.forEach(id -> {
            // One query runs per id, so the cost grows with the size of the list.
            List<BpmActivityWorkitem> wiList = bpmActivityWorkitemMapper.selectByBpmActivitySqlId(id);

            if (CollectionUtils.isNotEmpty(wiList)) {
                wiList.forEach(wi -> {
                    Map m = new HashMap();
                    m.put("queryId", id);
                    m.put("backlogId", wi.getId());
                    m.put("performerId", wi.getPerformerId());
                    m.put("performerName", wi.getPerformerName());
                    m.put("state", wi.getState());
                    list.add(m);
                });
            } else {
                ptmTaskIdList.add(id);
            }

        });


        if (CollectionUtils.isNotEmpty(ptmTaskIdList)) {
            List<PtmBacklogPartialDTO> ptmList = ptmService.queryBacklogPartialByTaskIds(ptmTaskIdList);

            ptmList.forEach(ptm -> {
                Map m = new HashMap();
                m.put("queryId", ptm.getTaskId());
                m.put("backlogId", ptm.getId());
                m.put("performerId", ptm.getPerformerId());
                m.put("performerName", ptm.getPerformerName());
                // A PTM closed flag of TRUE maps to state 3. FALSE or null maps to 1.
                m.put("state", Objects.equals(ptm.getClosed(), Boolean.TRUE) ? 3 : 1);
                m.put("workItemId", ptm.getWorkItemId());
                m.put("ptmWorkItemId", ptm.getPtmWorkItemId());

                list.add(m);
            });
        }

        result.put("backlogs", list);

        return result;
    }

    /**
     * Every check below runs before any remote call, so invalid input changes nothing.
     */
    public void terminateTaskData(TerminateTaskDataDTO terminateTaskDataDTO, AuthoredUser user) {
        if (terminateTaskDataDTO.getTaskId() == null) {
            throw new IllegalArgumentException("terminateTaskDataDTO.taskId 为空");
        }

        if (CollectionUtils.isEmpty(terminateTaskDataDTO.getUniKeys())) {
            throw new IllegalArgumentException("terminateTaskDataDTO.uinikeys 为空");
        }

        if (CollectionUtils.isEmpty(terminateTaskDataDTO.getData())) {
            throw new IllegalArgumentException("terminateTaskDataDTO.data 为空");
        }

        if (StringUtils.isEmpty(terminateTaskDataDTO.getDataVariableKey())) {
            throw new IllegalArgumentException("terminateTaskDataDTO.dataVariableKey 为空");
        }
        Long taskId = terminateTaskDataDTO.getTaskId();
        List<String> unikeys = terminateTaskDataDTO.getUniKeys();
        List<Map<String, Object>> data = terminateTaskDataDTO.getData();
        List<String> bkContentList = new ArrayList<>();
        List<Map> bkList = new ArrayList<>();

        // Keeps only each row's unikey entries and turns them into a bk content string. For
        // example, {no=A1, qty=2} with unikeys [no] gives "no:A1", while {a=1, b=2} gives "a=1,
        // b=2", then "a:1& b:2", and after whitespace trimming "a:1&b:2". Rows holding none of the
        // unikeys are skipped. Key order follows the map built by toMap, not the input order.
        data.forEach(dataItem -> {
            Map<String, Object> bkData = dataItem.entrySet().stream()
                    .filter(map -> unikeys.contains(map.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            if (MapUtils.isNotEmpty(bkData)) {
                String bkContent = bkData.toString().replaceAll("\\{|}|\"", "")
                        .replaceAll(",","&").replaceAll("=",":");
                bkContentList.add(StringUtils.trimAllWhitespace(bkContent));
                bkList.add(bkData);
            }
        });

        // Workitems are loaded before removal, so an empty result throws before any PTM data is
        // removed.
        List<PtmTaskWorkItemDTO> taskWorkItemDTOS = ptmService.getWorkItemByTaskId(taskId);
        if (CollectionUtils.isEmpty(taskWorkItemDTOS)) {
            throw ErrorCodeEnum.GET_WORKITEM_BY_TASKID_EMPTY.getBusinessException();
        }
        // The PTM removal must report success before smart-data and MongoDB cleanup run.
        Boolean ifSuccess = ptmService.removeBpmDataByTaskId(terminateTaskDataDTO);
        if (!ifSuccess) {
            throw ErrorCodeEnum.PTM_REMOVE_BPMDATA_BY_TASK_ID.getBusinessException();
        }
        // Only the first element of the theme map reply is used for the entity name. A missing
        // reply or an empty name throws. Because PTM removal has already happened, a failure on a
        // later workitem leaves earlier workitems' comparison data cleared.
        taskWorkItemDTOS.forEach(taskWorkItemDTO -> {
            JSONArray bkInfo = themeMapService.getTmTaskAndActivityBk("activity", taskWorkItemDTO.getTaskDefCode(), user);
            if (null!=bkInfo&&!bkInfo.isEmpty()){
                JSONObject bkItem = bkInfo.getJSONObject(0);
                String entityName = "";
                if (bkItem.containsKey("entityName")) {
                    entityName = bkItem.getString("entityName");
                }
                if (StringUtils.isEmpty(entityName)) {
                    throw ErrorCodeEnum.KM_GET_ENTITY_NAME_FAIL.getBusinessExceptionWithArgs("，objectType: ", "activity", "，objectValue: ", taskWorkItemDTO.getTaskDefCode());
                }
                smartDataService.clearComparisonData(user, taskWorkItemDTO.getActivityId().toString(), taskWorkItemDTO.getTaskDefCode(),entityName, taskWorkItemDTO.getBusinessUnit(), bkList);
            }else {
                throw ErrorCodeEnum.KM_GET_ENTITY_NAME_FAIL.getBusinessExceptionWithArgs("activity", taskWorkItemDTO.getTaskDefCode());
            }
        });

        // Deletes one MongoDB entry per workitem and bk content pair, keyed by workitem id and
        // tenant. For example, 2 workitems and 3 contents give 6 deleteData calls.
        taskWorkItemDTOS.forEach(taskWorkItemDTO -> {
            bkContentList.forEach(bkContent -> {
                BkItemDTO bkItemDTO = BkItemDTO.builder()
                        .type("workitem")
                        .cardId(taskWorkItemDTO.getId())
                        .tenantId(user.getTenantId())
                        .bkContent(bkContent).build();

                mongodbServic.deleteData(bkItemDTO);
            });
        });

        // Only the first workitem's backlog id is used. When it is null, the method ends after the
        // deletions without resetting.
        if (taskWorkItemDTOS.get(0).getBacklogId() == null) {
            log.info("【BacklogHandleService.terminateTaskData】 backlogId from taskWorkItemDTOS is null , taskId :{}", taskId);
            return;
        }
        PtmBacklogRecordDTO ptmBacklogRecord = ptmService.getBacklogRecord(taskWorkItemDTOS.get(0).getBacklogId());
        if (ptmBacklogRecord == null) {
            log.info("【BacklogHandleService.terminateTaskData】 ptmBacklogRecord from ptm is null , backlogId :{}", taskWorkItemDTOS.get(0).getBacklogId());
            return;
        }

        // The reset runs last, using the record fetched from PTM and the caller's data variable
        // key.
        commonBacklogAbstractService.resetTaskWorkItem(user, ptmBacklogRecord,terminateTaskDataDTO.getDataVariableKey());


    }
}
