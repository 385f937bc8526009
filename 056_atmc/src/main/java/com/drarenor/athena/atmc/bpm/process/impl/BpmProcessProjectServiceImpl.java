/*
 * Serves BPM-process-driven projects. It works out date windows from BPM payloads or
 * task-definition due rules, and builds merge lock keys from those windows. When a process
 * completes, it closes the process's backlogs, activities, steps and workitems and then emits
 * activity events. It also closes projects by process serial number and looks projects up by
 * serial number. No state is shared beyond the injected mappers and services. In closeBacklog the
 * rows are closed before the events are built, and group workitems are closed only after every
 * single workitem has been handled.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.enentbus.subscriber.TaskActivityToMqSubscriber;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDueDateTimeDistanceDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.google.common.eventbus.AsyncEventBus;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmProcessProjectServiceImpl {

    private final static Logger log = LoggerFactory.getLogger(BpmProcessProjectServiceImpl.class);

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private TaskActivityToMqSubscriber taskActivityToMqSubscriber;

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private CloseBacklogService closeBacklogService;

    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;

    @Autowired
    private PtmService ptmService;

    /**
     * Returns null unless both project date keys are present, so callers can fall back to
     * calcDueDistance. Both values are parsed as ISO yyyy-MM-dd, and a malformed value throws
     * DateTimeParseException.
     */
    public Map<String, LocalDate> getBpmDueDistance(JSONObject bpmData) {

        Map<String, LocalDate> dueMap = null;
        if (bpmData != null && bpmData.containsKey("atmcProjectStartDate") && bpmData.containsKey("atmcProjectEndDate")) {
            dueMap = new HashMap<>();
            dueMap.put("startTime", LocalDate.parse(bpmData.getString("atmcProjectStartDate")));
            dueMap.put("endTime", LocalDate.parse(bpmData.getString("atmcProjectEndDate")));
        }
        return dueMap;
    }

    /**
     * Picks a startTime/endTime window for dueDate from the distance type. A null distance or an
     * unrecognised type yields today through dueDate. WEEK_DAY gives the Monday-to-Sunday week
     * containing dueDate. LAST_MONTH with a due date in March gives all of February. DAY gives
     * dueDate alone.
     */
    public Map<String, LocalDate> calcDueDistance(LocalDate dueDate, TmTaskDueDateTimeDistanceDTO dueDateTimeDistance) {
        if (dueDateTimeDistance == null) {
            Map<String, LocalDate> map = new HashMap<>();
            map.put("startTime", LocalDate.now());
            map.put("endTime", dueDate);
            return map;
        }


        String dueDateTimeDistanceType = dueDateTimeDistance.getType();

        if ("WEEK_DAY".equals(dueDateTimeDistanceType)) {
            Map<String, LocalDate> map = new HashMap<>();
            map.put("startTime", getFirstDayOfWeek(dueDate));
            map.put("endTime", getLastDayOfWeek(dueDate));
            return map;
        } else if (Objects.equals("LAST_MONTH", dueDateTimeDistanceType)) {
            Map<String, LocalDate> map = new HashMap<>();
            LocalDate lastMonth = getLastMonth(dueDate);
            map.put("startTime", getFirstDayOfMonth(lastMonth));
            map.put("endTime", getLastDayOfMonth(lastMonth));
            return map;
        } else if ("DAY".equals(dueDateTimeDistanceType)) {
            Map<String, LocalDate> map = new HashMap<>();
            map.put("startTime", dueDate);
            map.put("endTime", dueDate);
            return map;
        } else if ("MULTI_DAY".equals(dueDateTimeDistanceType)) {
            // MULTI_DAY slices time into fixed blocks counted from a configured start. On bad
            // input this path returns an empty map rather than a default window.
            return getDiyDueDistance(dueDateTimeDistance.getStartDate(), dueDateTimeDistance.getCount(), dueDateTimeDistance.getFormat(), dueDate);
        } else {
            Map<String, LocalDate> map = new HashMap<>();
            map.put("startTime", LocalDate.now());
            map.put("endTime", dueDate);
            return map;
        }

    }

    private LocalDate getLastMonth(LocalDate date) {
       return date.minusMonths(1);
    }

    private LocalDate getFirstDayOfMonth(LocalDate date) {
        LocalDate firstDay = date.with(TemporalAdjusters.firstDayOfMonth());
        return firstDay;
    }

    private LocalDate getLastDayOfMonth(LocalDate date) {
        LocalDate lastDay = date.with(TemporalAdjusters.lastDayOfMonth());
        return lastDay;
    }

    private LocalDate getFirstDayOfWeek(LocalDate date) {
        // TemporalAdjusters.previous is strictly before the date. A Wednesday goes back to the
        // Sunday and then forward to that Monday. A Sunday goes back a full week and then lands on
        // the Monday six days earlier. A Monday returns itself.
        LocalDate monday = date.with(TemporalAdjusters.previous(DayOfWeek.SUNDAY)).plusDays(1);
        return monday;
    }

    private LocalDate getLastDayOfWeek(LocalDate date) {
        // TemporalAdjusters.next is strictly after the date, so stepping back one day from the
        // next Monday gives the Sunday ending the same Monday-based week. On a Sunday this returns
        // the date itself.
        LocalDate sunday = date.with(TemporalAdjusters.next(DayOfWeek.MONDAY)).minusDays(1);
        return sunday;
    }

    /**
     * Returns null for a null payload, a missing key or an empty name, so callers see one result
     * for all three cases.
     */
    public String getProjectName(JSONObject bpmData) {
        if (bpmData != null && bpmData.containsKey("atmcProjectName") && StringUtils.isNotEmpty(bpmData.getString("atmcProjectName"))) {
            return bpmData.getString("atmcProjectName");
        }
        return null;
    }

    public String getTaskName(JSONObject bpmActivityData) {
        if (bpmActivityData != null && bpmActivityData.containsKey("atmcTaskName") && StringUtils.isNotEmpty(bpmActivityData.getString("atmcTaskName"))) {
            return bpmActivityData.getString("atmcTaskName");
        }
        return null;
    }

    /**
     * Returns null unless both task time keys exist. Values without ':' are treated as date-only.
     * The start is padded to midnight and the end to 23:59:59, so a date-only end covers its whole
     * day. After padding, both values must match yyyy-MM-dd HH:mm:ss or parsing throws.
     */
    public Map<String, LocalDateTime> getTaskTime(JSONObject bpmActivityData) {
        Map<String, LocalDateTime> dueMap = null;
        if (bpmActivityData != null && bpmActivityData.containsKey("atmcTaskStartTime") && bpmActivityData.containsKey("atmcTaskEndTime")) {
            dueMap = new HashMap<>();
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

            String startTime = bpmActivityData.getString("atmcTaskStartTime");
            if (!startTime.contains(":")) {
                startTime = startTime + " 00:00:00";
            }

            String endTime = bpmActivityData.getString("atmcTaskEndTime");
            if (!endTime.contains(":")) {
                endTime = endTime + " 23:59:59";
            }

            dueMap.put("startTime", LocalDateTime.parse(startTime, dateTimeFormatter));
            dueMap.put("endTime", LocalDateTime.parse(endTime, dateTimeFormatter));
        }
        return dueMap;
    }

    /**
     * Splits the timeline from the start date into consecutive blocks of count days and returns
     * the block holding dueDate. Example: count 7 and a dueDate 17 days after the start give days
     * 17 and timeSpace 2, so the block runs from start+14 to start+20. Empty inputs, a non-numeric
     * count, an unparsable start or a zero count all end in an empty map.
     */
    private Map<String, LocalDate> getDiyDueDistance(String startDateStr, String countStr, String startDateFormt, LocalDate dueDate) {

        Map<String, LocalDate> map = new HashMap<>();

        try {
            if (StringUtils.isEmpty(startDateStr) || StringUtils.isEmpty(countStr) || StringUtils.isEmpty(startDateFormt)
                    || dueDate == null) {
                return map;
            }

            int count = Integer.valueOf(countStr);


            // The start date uses the caller-supplied pattern, so startDateFormt must be a valid
            // SimpleDateFormat pattern, or an IllegalArgumentException is logged below.
            SimpleDateFormat startFormat = new SimpleDateFormat(startDateFormt);

            Date startDate = startFormat.parse(startDateStr);

            // 转换日期
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Round-tripping through a yyyy-MM-dd string drops the time of day, so only the
            // calendar day of the start counts in the day difference.
            String StartDateFormatEnd = format.format(startDate);

            // 转LocalDate
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate startLocalDate = LocalDate.parse(StartDateFormatEnd, fmt);

            //时间差
            int days = (int) ChronoUnit.DAYS.between(startLocalDate, dueDate);
            //时间段数
            int timeSpace = days / count;
            // The 1L factor makes the day offset a long multiplication before it is added. Integer
            // division has already floored the block index for non-negative gaps.
            LocalDate dueStart = startLocalDate.plus(1L * timeSpace * count, ChronoUnit.DAYS);
            // End is count-1 days after the start, so each block holds exactly count days
            // inclusive.
            LocalDate dueEnd = dueStart.plus(count - 1, ChronoUnit.DAYS);

            map.put("startTime", dueStart);
            map.put("endTime", dueEnd);
        } catch (Exception e) {
            // Any failure is only logged, and the empty map is returned, so callers must treat a
            // missing startTime as no window.
            log.warn("getDiyDueDistance error", e);
        }


        return map;
    }

    public void closeBacklog(BpmProcess bpmProcessInDb, AuthoredUser user) {

        if (BpmUtils.processIsComplete(bpmProcessInDb.getState())) {
            // 关闭临时待办
            backlogMapper.closeByBpmProcessSqlId(bpmProcessInDb.getId());

            // 关闭日活动
            activityMapper.closeByBpmProcessSqlId(bpmProcessInDb.getId());
            // 关闭todo/done
            bpmActivityStepMapper.closeByBpmProcessSqlId(bpmProcessInDb.getId());
            //关闭待办组
            List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectPartialByProcessSqlId(bpmProcessInDb.getId());

            if (CollectionUtils.isNotEmpty(workitemList)) {
                Set<Long> groupIdList = new HashSet<>();
                for (BpmActivityWorkitem workitem : workitemList) {
                    // A positive group id means the workitem sits under a parent group. That
                    // parent is queued for the group-close check after the loop.
                    if (workitem.getGroupId() > 0) {
                        groupIdList.add(workitem.getGroupId());
                    }
                    // Leaf workitems are closed one by one through CloseBacklogService, which also
                    // writes back the action id. Workitems that have children are instead treated
                    // as groups themselves.
                    if (bpmActivityWorkitemMapper.selectChildCount(workitem.getId()) <= 0) {
                        //关闭并回写 actionId
                        CloseBacklogActionDTO closeAction = CloseBacklogActionDTO.builder().id(workitem.getId()).build();
                        closeBacklogService.closeAndSetActionId(closeAction);

                    } else {
                        //有子项的待办按组关闭
                        groupIdList.add(workitem.getId());
                    }
                }
                // Runs after every leaf has been closed and after the steps were bulk-closed
                // above. Groups are closed only when no unfinished step remains under them.
                closeGroupWorkitem(groupIdList);
            }

            // Events go out after all the closing updates, so handlers see the process in its
            // closed form.
            sendMqToSmartData(bpmProcessInDb, user);
        }
    }

    /**
     * For each BPM activity of the process with state below 3, it follows backlog → activity →
     * activity definition. The activity is skipped as soon as any link is missing. An
     * ActivityEvent is built and handed synchronously to the MQ subscriber. Exceptions are logged
     * and not rethrown, so a messaging failure does not reach closeBacklog's caller.
     */
    private void sendMqToSmartData(BpmProcess bpmProcessInDb, AuthoredUser user) {
        try {
            QueryWrapper<BpmActivity> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("bpm_process_id", bpmProcessInDb.getId()).lt("state", 3);


            List<BpmActivity> bpmActivityList = bpmActivityMapper.selectList(queryWrapper);

            for (BpmActivity bpmActivity : bpmActivityList) {
                // The closed state 3 is set only on the object carried in the event. No update
                // call here writes it to the database.
                bpmActivity.setState(3);
                QueryWrapper<Backlog> backlogQueryWrapper = new QueryWrapper<>();
                backlogQueryWrapper.eq("bpm_activity_id", bpmActivity.getId()).last(" limit 1");
                Backlog backlog = backlogMapper.selectOne(backlogQueryWrapper);
                if (backlog == null) {
                    continue;
                }
                QueryWrapper<Activity> activityQueryWrapper = new QueryWrapper<>();
                activityQueryWrapper.eq("id", backlog.getActivityId()).last(" limit 1");
                Activity activity = activityMapper.selectOne(activityQueryWrapper);
                if (activity == null) {
                    continue;
                }

                QueryWrapper<ActivityDefine> activityDefineQueryWrapper = new QueryWrapper<>();
                activityDefineQueryWrapper.eq("id", activity.getActivityDefineId()).last(" limit 1");
                ActivityDefine activityDefine = activityDefineMapper.selectOne(activityDefineQueryWrapper);
                if (activityDefine == null) {
                    continue;
                }


                // The task id comes from the process, so every iteration loads the same task row.
                Task task = taskMapper.selectById(bpmProcessInDb.getTaskId());

                ActivityEventDTO activityEventDTO = ActivityEventDTO.builder()
                        .activity(activity).bpmActivityStep(null).bpmActivity(bpmActivity)
                        .task(task).backlog(backlog).activityDefine(activityDefine)
                        .bpmProcess(bpmProcessInDb).build();

                ActivityEvent event = new ActivityEvent(activityEventDTO, user);
                taskActivityToMqSubscriber.activityChangedHandle(event);
            }
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        } finally {
            // Whatever the handler did to the thread's auth context, it is reset to the passed
            // user on both the success and failure paths.
            AppAuthContextHolder.getContext().setAuthoredUser(user);
        }
    }

    /**
     * For each group id, the workitem row is closed only if no unfinished step is counted under
     * that group. Closing sets state 3, sub-state 10 and stamps the closed and modify times with
     * now. A null or empty set returns at once.
     */
    private void closeGroupWorkitem(Set<Long> groupIdList) {
        if (CollectionUtils.isEmpty(groupIdList)) {
            return;
        }
        for (Long groupId : groupIdList) {
            if (bpmActivityStepMapper.countNoFinishedByBpmWorkitemGroupId(groupId) != 0) {
                continue;
            }

            BpmActivityWorkitem workitem = BpmActivityWorkitem.builder().id(groupId)
                    .state(3)
                    .subState(10)
                    .closedTime(LocalDateTime.now())
                    .rowMoidfyTime(LocalDateTime.now()).build();
            bpmActivityWorkitemMapper.updateById(workitem);
        }

    }

    /**
     * Looks up by serial number and tenant, so equal serial numbers in other tenants do not count.
     */
    public boolean hasProcess(BpmProcessDTO bpmProcessDTO, AuthoredUser user) {
        QueryWrapper<BpmProcess> queryWrapper = new QueryWrapper();
        queryWrapper.eq("process_serial_number", bpmProcessDTO.getProcessSerialNumber());
        queryWrapper.eq("tenant_id", bpmProcessDTO.getTenantId()).last(" limit 1");
        BpmProcess bpmProcessInDb = bpmProcessMapper.selectOne(queryWrapper);

        return bpmProcessInDb != null;
    }


    /**
     * Builds a lock key under which processes of a mergeable task definition are grouped. Example:
     * tenant T, task K, window Monday–Sunday and person P give
     * athena:atmc:process:lock:T:K:<monday>:<sunday>:P. It throws a business exception when the
     * definition cannot be found, and returns null when the definition does not merge.
     */
    public String getMergeProjectKey(BpmProcessDTO bpmProcessDTO, AuthoredUser user) {

        TmTaskDefineResponseDTO tmTask =
                themeMapService.getTask(bpmProcessDTO.getTmTaskId());
        if (tmTask == null) {
            throw ErrorCodeEnum.KM_NOT_FIND_TASK_DEFINITION.getBusinessExceptionWithArgs(new Object[]{bpmProcessDTO.getTmTaskId()});
        }
        if (!tmTask.getMerge()) {
            return null;
        }

        // A missing personInCharge gives an empty last segment, so the key then ends with ':'.
        String personInCharge = bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("personInCharge") ? bpmProcessDTO.getData().getString("personInCharge") : "";
        LocalDateTime dueDate = bpmProcessDTO.getData() != null && bpmProcessDTO.getData().containsKey("dueDate") ? TimeUtils.parse(bpmProcessDTO.getData().getString("dueDate")) : LocalDateTime.now();
        TmTaskDueDateTimeDistanceDTO dueDateTimeDistance = tmTask.getDueDateTimeDistance();
        // FEEDBACK tasks bucket by their data time distance around the current time, ignoring any
        // dueDate in the payload.
        if (Objects.equals(tmTask.getType(), "FEEDBACK")) {
            dueDateTimeDistance = tmTask.getDataTimeDistance();
            dueDate = LocalDateTime.now();
        }
        // Explicit project start and end dates in the payload take precedence over the computed
        // window.
        Map<String, LocalDate> dueMap = getBpmDueDistance(bpmProcessDTO.getData());
        if (MapUtils.isEmpty(dueMap)) {
            dueMap = calcDueDistance(dueDate.toLocalDate(), dueDateTimeDistance);
        }

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");

        StringBuilder sb = new StringBuilder();

        sb.append("athena:atmc:process:lock");

        sb.append(":").append(bpmProcessDTO.getTenantId());
        sb.append(":").append(bpmProcessDTO.getTmTaskId());
        sb.append(":").append(dueMap.get("startTime").format(dateTimeFormatter));
        sb.append(":").append(dueMap.get("endTime").format(dateTimeFormatter));
        sb.append(":").append(personInCharge);

        //配置了合并字段，并且bpmData里面包含了'atmcMergeData'
        JSONObject bpmData = bpmProcessDTO.getData();
        if (CollectionUtils.isNotEmpty(tmTask.getMergeFields()) && bpmData != null &&
                bpmData.containsKey("atmcMergeData") && bpmData.getJSONObject("atmcMergeData") != null) {
            JSONObject mergeData = bpmData.getJSONObject("atmcMergeData");
            // Sorting puts the fields into one fixed order whatever the configured order, so equal
            // merge data always yields the same suffix. The sort happens in place on the fetched
            // definition's list.
            Collections.sort(tmTask.getMergeFields());
            String mergeFieldText = "";
            // Each present, non-null field adds its name followed by its value with no separator.
            // Fields a=1 and b=2 give a1b2, and absent fields are skipped.
            for (String mf : tmTask.getMergeFields()) {
                if (mergeData.containsKey(mf) && mergeData.get(mf) != null) {
                    mergeFieldText += mf + mergeData.get(mf).toString();
                }
            }

            // The suffix is appended only when some field matched, so merge data with no
            // configured fields produces the same key as no merge data.
            if (StringUtils.isNotEmpty(mergeFieldText)) {
                sb.append(":").append(mergeFieldText);
            }
        }


        return sb.toString();
    }

    /**
     * Validates the serial numbers and then bulk-closes their tasks for the user's tenant. An
     * empty list or any blank entry throws IllegalArgumentException before anything is written. A
     * map value that is not a List fails on the cast.
     */
    public void closeProject(Map<String, Object> map, AuthoredUser user) {

        List<String> processSerialNumbers = (List<String>) map.get("processSerialNumbers");
        if (CollectionUtils.isEmpty(processSerialNumbers)) {
            throw new IllegalArgumentException("processSerialNumbers 为 null");
        }
        for (String processSerialNumber : processSerialNumbers) {
            if (StringUtils.isBlank(processSerialNumber)) {
                throw new IllegalArgumentException("processSerialNumber 为 null");
            }
        }

        int num = taskMapper.closeProjectByProcessSerialNumber(user.getTenantId(), processSerialNumbers);

        // num counts all closed rows across the list. Events are then posted for every serial
        // number that has a process row, not only for those whose task changed.
        if (num > 0) {

            for (String processSerialNumber : processSerialNumbers) {
                QueryWrapper<BpmProcess> queryWrapper = new QueryWrapper();
                queryWrapper.eq("process_serial_number", processSerialNumber);
                queryWrapper.eq("tenant_id", user.getTenantId()).last(" limit 1");
                BpmProcess bpmProcessInDb = bpmProcessMapper.selectOne(queryWrapper);


                if (bpmProcessInDb != null) {
                    Task task = taskMapper.selectById(bpmProcessInDb.getTaskId());

                    ProjectCardDTO projectCardDTO = projectHandleService.getProjectCardById(task.getId());

                    TaskEventDTO taskEventDTO = TaskEventDTO.builder().projectCardDTO(projectCardDTO).task(task).bpmProcess(bpmProcessInDb).build();


                    TaskEvent event = new TaskEvent(taskEventDTO, OperatorType.CLOSE, user);


                    // The async bus dispatches CLOSE events to subscribers on other threads, so
                    // they may still be running after this method returns.
                    asyncEventBus.post(event);
                }
            }
        } else {
            // When no task row was closed, the same input map is passed to the PTM transform
            // service to close the project card there.
            ptmProjectTransformService.closeProjectCard(map);
        }

    }

    public Boolean existsProcessSerialNumber(String tenantId, String processSerialNumber) {
        QueryWrapper<BpmProcess> queryWrapper = new QueryWrapper<>();
        // Only the id column is selected, since the result is used just as an existence check
        // scoped by tenant.
        queryWrapper.select(new String[]{"id"}).eq("tenant_id", tenantId).eq("process_serial_number", processSerialNumber).last(" limit 1");
        BpmProcess bpmProcess = bpmProcessMapper.selectOne(queryWrapper);
        return bpmProcess != null;
    }

    /**
     * Returns serialNumber, projectCardId, projectId and personInCharge. An unknown serial number
     * yields an empty map with no keys, while a process whose task is missing yields the keys with
     * null values. The lookup is not tenant-scoped, and limit 1 takes a single matching process.
     */
    public Map<String, Object> queryProjectWithSerialNumber(String serialNumber) {
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("serialNumber", serialNumber);
        retMap.put("projectCardId", null);
        retMap.put("projectId", null);
        retMap.put("personInCharge", null);

        //根据流程序号找到流程
        QueryWrapper<BpmProcess> queryWrapper = new QueryWrapper();
        queryWrapper.eq("process_serial_number", serialNumber).last(" limit 1");
        BpmProcess bpmProcess = bpmProcessMapper.selectOne(queryWrapper);
        if (null == bpmProcess) {
            return new HashMap<>();
        }

        Long taskId = bpmProcess.getTaskId();
        Task taskInfo = this.taskMapper.selectById(taskId);
        if (null != taskInfo) {
            // The project card id is the task's main task id, while projectId is the task's own
            // id.
            retMap.put("projectCardId", taskInfo.getMainTaskId());
            retMap.put("personInCharge", taskInfo.getPersonInCharge());
            retMap.put("projectId", taskInfo.getId());
        }

        return retMap;
    }

    /**
     * Runs one process lookup and one task lookup per serial number and keeps the input order.
     * Unknown serial numbers appear as empty maps at their positions.
     */
    public List<Map<String, Object>> batchQueryProjectWithSerialNumber(List<String> serialNumbers) {
        List<Map<String, Object>> retList = new ArrayList<>();
        for (String sn : serialNumbers) {
            Map<String, Object> tempMap = this.queryProjectWithSerialNumber(sn);
            retList.add(tempMap);
        }
        return retList;
    }
}
