/*
 * Builds the backlog (to-do task) views for one user: a day, week and month statistics report, a
 * detail map for one work item, and a share URL for a task card. getBacklogReport gathers the
 * user's id plus the ids of users they act as proxy for, then aggregates rows from BacklogMapper
 * over three time windows. getBacklogDetail looks the item up in PTM first, then in the
 * flow-engine tables, then among internal-error backlogs. It then checks tenant and performer
 * access, and enriches and trims the map through the private helpers for reassignment, proxy names
 * and ThemeMap page settings. The reassignment helpers may write a proxy identity into the
 * AppAuthContextHolder context before they fetch activity definitions.
 */
package com.drarenor.athena.atmc.backlog.impl;

import cn.hutool.core.map.MapUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.calendar.model.CalendarUtil;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.common.mock.MockData;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.enums.PtmCardTypeEnum;
import com.drarenor.athena.atmc.enums.VerifyAppPermissionEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.service.BpmReassignHandleService;
import com.drarenor.athena.atmc.reassign.service.ReassignHandleService;
import com.drarenor.athena.atmc.share.ShareService;
import com.github.pagehelper.util.StringUtil;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * bpm待辦查詢服務
 */
@Service
public class BpmBacklogQueryService {
    private final static Logger log = LoggerFactory.getLogger(BpmBacklogQueryService.class);

    /**
     * Used only to read the web URI prefix when building task share URLs.
     */
    @Autowired
    private EnvProperties envProperties;
    @Autowired
    ThemeMapService themeMapService;
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private ReassignHandleService reassignHandleService;
    @Autowired
    private EocService eocService;
    /**
     * Resolves a proxy token into an AuthoredUser before reassignment lookups.
     */
    @Autowired
    private TokenVerifyService tokenVerifyService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private EocFacadeService eocFacadeService;
    @Autowired
    private UserService userService;
    /**
     * First source tried for a backlog detail; a null result sends the lookup to the flow-engine
     * tables.
     */
    @Autowired
    private PtmTransformService ptmTransformService;
    /**
     * Backs the calendar-team check, the last access path for a user who is neither performer nor
     * proxy.
     */
    @Autowired
    private CalendarTeamService calendarTeamService;
    @Autowired
    private TenantService tenantService;
    @Resource
    private PtmBacklogMapper ptmBacklogMapper;
    @Autowired
    private ShareService shareService;

    /**
     * Replaces a detail's proxyToken with a virtual token for the detail's tenantId.
     */
    @Autowired
    private TenantTokenService tenantTokenService;
    /**
     * Supplies the app code, app name and permission flag for the detail, and the app code used to
     * filter reassignment candidates.
     */
    @Autowired
    private AppPermissionService appPermissionService;

    @Autowired
    private BpmReassignHandleService bpmReassignHandleService;

    /**
     * Runs the cross-tenant check on every detail lookup.
     */
    @Autowired
    private TodoBacklogQueryParentService todoBacklogQueryParentService;
    /**
     * Returns a map with keys day, week and month, each holding the statistics map built by
     * getBacklogReportByTime for that window.
     */
    public Object getBacklogReport(AuthoredUser user) {
        //获取当前信息的 userId，查询代理人列表，用来查询关注任务和代理任务
        List<String> userIdList=new ArrayList<>();
        userIdList.add(user.getUserId());
        // The proxy list is fetched with the caller's own token; an entry equal to the caller is
        // skipped so the caller's id appears only once.
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        if(CollectionUtils.isNotEmpty(proxyUserResps)){
            for(ProxyUserResp proxyUserResp:proxyUserResps){
                if(!Objects.equals(proxyUserResp.getUserId(),user.getUserId())){
                    userIdList.add(proxyUserResp.getUserId());
                }
            }
        }
        LocalDateTime firstday = LocalDateTime.now();
        LocalDateTime lastDay= firstday;
        Map map = new HashMap<>();

        //查詢今天的任務的統計資料
        firstday = LocalDateTime.of(LocalDateTime.now().toLocalDate(), LocalTime.of(0, 0, 0));
        lastDay=firstday.plusDays(1);
        map.put("day", getBacklogReportByTime(user, firstday,lastDay,userIdList));


        //查詢本周的任務的統計資料，從本周一0點到下周一0點。
        firstday = firstday.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        lastDay = firstday.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).plusDays(1);
        map.put("week",getBacklogReportByTime(user,firstday,lastDay,userIdList));

        //查詢本月的任務的統計資料，從本月的月初到下月的月初。
        firstday = LocalDateTime.of(LocalDateTime.now().toLocalDate(), LocalTime.of(0, 0, 0)).with(TemporalAdjusters.firstDayOfMonth());
        // firstDayOfNextMonth keeps the 00:00 time, so the window ends exactly at the start of
        // next month.
        lastDay = firstday.with(TemporalAdjusters.firstDayOfNextMonth());
        map.put("month",getBacklogReportByTime(user,firstday,lastDay,userIdList));
        return map;
    }

    /**
     * Turns the report rows for one window into counts; the rows cover the user and every proxied
     * user passed in userIdList.
     */
    private Map getBacklogReportByTime(AuthoredUser user, LocalDateTime firstday, LocalDateTime lastDay, List<String> userIdList) {
        List<Map> list = backlogMapper.getDesktopBacklogReport(user.getTenantId(),firstday,lastDay,userIdList);
        Map map = new HashMap<>();
        //全部任務個數
        map.put("count",list.size());
        //已完成任務數
        map.put("finishedCount",list.stream().filter(x-> Objects.equals(true, x.get("closed"))).count());
        //未完成的任務數
        map.put("unFinishedCount",list.stream().filter(x-> Objects.equals(false, x.get("closed"))).count());
        //代理人任務數量
        map.put("proxyCount",list.stream().filter(x->!Objects.equals(user.getUserId(),x.get("performer_id"))).count());
        //分組統計
        List<Map> categoryList = new ArrayList<>();
        int overdueCount=0;
        int scheduledCount=0;
        for (Map data : list) {
            // end_time is read as a java.sql.Timestamp, so every row is expected to carry a
            // non-null one.
            LocalDateTime endTime = ((Timestamp) data.get("end_time")).toLocalDateTime();
            // An open task has no actual_end_time, so the current time stands in and an open task
            // counts as overdue once now is past its end time.
            LocalDateTime actualEndTime=LocalDateTime.now();
            if(data.get("actual_end_time")!=null) {
                actualEndTime = ((Timestamp) data.get("actual_end_time")).toLocalDateTime();
            }
            // Here closed is read through its text with Boolean.parseBoolean, so anything other
            // than "true" (ignoring case) is treated as open.
            if (!Boolean.parseBoolean(data.get("closed").toString())) {
                if(actualEndTime.isAfter(endTime)){
                    overdueCount++;
                }
            }else {
                //判斷是否按時完成
                if(actualEndTime.isBefore(endTime)||actualEndTime.equals(endTime)){
                    scheduledCount++;
                }
            }

            Map categoryMap = new HashMap<>();
            // Groups by the task name localized to the current language, so two tasks with
            // different raw name values but the same localized text share one category.
            String taskName = MessageUtils.getMessageByCurrentLanguage(data.get("name"));
            // Linear search over the categories built so far; for each name the first row creates
            // the entry with both counts at zero.
            Optional<Map> optionalMap = categoryList.stream().filter(x -> Objects.equals(x.get("name"), taskName)).findFirst();
            if (optionalMap.isPresent()){
                categoryMap=optionalMap.get();
            }else {
                categoryMap = new HashMap<>();
                categoryMap.put("name",taskName);
                categoryMap.put("finishedCount",0);
                categoryMap.put("unFinishedCount",0);
                categoryList.add(categoryMap);
            }
            if (Boolean.parseBoolean(data.get("closed").toString())) {
                // Counts are stored as Integer values and read back through toString, then
                // incremented; a category with two closed rows and one open row ends at
                // finishedCount 2 and unFinishedCount 1.
                Integer count = Integer.valueOf(categoryMap.get("finishedCount").toString());
                categoryMap.put("finishedCount",++count);
            }else {
                Integer count = Integer.valueOf(categoryMap.get("unFinishedCount").toString());
                categoryMap.put("unFinishedCount",++count);
            }
        }
        //超期任務數，未完成且已超過任務結束時間。
        map.put("overdueCount",overdueCount);
        //按期完成的任務數
        map.put("scheduledCount",scheduledCount);

        // Category order follows the first appearance of each name in the row list.
        map.put("category",categoryList);
        return map;
    }

    /**
     * 获取流引擎待办详情
     *
     * @param workitemId
     * @return
     */
    @MockData(type = "backlogDetail")
    public Map getBacklogDetail(long workitemId, AuthoredUser user,boolean isShared,boolean isHistory) {
        // Resolves the detail in three stages, PTM, then flow-engine tables, then internal-error
        // backlogs, and throws ACTIVITY_CAN_NOT_FIND only when every stage gives null.
        log.info("getBacklogDetail:{}", workitemId);
        Map detailMap = ptmTransformService.getBacklogDetailV2(workitemId, isHistory);
        if (detailMap != null) {
            detailMap.put("dataFrom", "PTM");
        } else {
            // The flow-engine query receives the current time as yyyy-MM-dd HH:mm:ss text.
            String nowTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
            detailMap = backlogMapper.getBacklogDetail(workitemId, nowTime);
            // If the time-bound query finds nothing but the backlog row exists, the detail is
            // re-read by backlog id with the flag false.
            if (org.springframework.util.CollectionUtils.isEmpty(detailMap)) {
                Backlog backlog = backlogMapper.selectById(workitemId);
                if (backlog != null) {
                    detailMap = backlogMapper.getBacklogDetail4BacklogId(workitemId, false);
                }
            }
            if (detailMap != null) {
                // engineType is set only on flow-engine and internal-error results; PTM results
                // carry dataFrom instead.
                detailMap.put("engineType", BpmEngineCategoryEnum.FlowEngine.getCategory());
            }
        }
        //如果未查询到信息，查询异常信息
        if (org.springframework.util.CollectionUtils.isEmpty(detailMap)) {
            detailMap = getInternalErrorBacklogDetail(workitemId);
            if (detailMap != null) {
                detailMap.put("engineType", BpmEngineCategoryEnum.FlowEngine.getCategory());
            }
        }
        if (detailMap == null) {
            throw ErrorCodeEnum.ACTIVITY_CAN_NOT_FIND.getBusinessExceptionWithArgs(new Object[]{workitemId});
        }

        //如果待办和当前用户不同租户,判断是否允许跨租户穿透,不允许报错
        todoBacklogQueryParentService.checkIsCrossTenantId(user.getTenantId(), String.valueOf(detailMap.get("targetTenantId")));
        //如果待办中传递的有代理人的代理token，则使用虚拟身份的token
        if (detailMap.containsKey("proxyToken") && detailMap.get("proxyToken") != null &&
                detailMap.containsKey("tenantId") && detailMap.get("tenantId") != null) {
            detailMap.put("proxyToken", tenantTokenService.queryVirtualToken((String) detailMap.get("tenantId")));
        }
        // Shared views skip the performer check, so anyone holding the detail through a share link
        // is not tested here.
        if(!isShared) {
            //验证当前登录人是否是待办指定人或代理人，不合法则返回错误
            String performerId = detailMap.get("performerId").toString();
            //代理人有代理之后
            if(!performerId.equals(user.getUserId())&&detailMap.containsKey("agentPerformerId")
                    &&detailMap.get("agentPerformerId")!=null
                    &&StringUtil.isNotEmpty(detailMap.get("agentPerformerId").toString())){
                performerId=detailMap.get("agentPerformerId").toString();
            }
            // A non-null commonPerformerId overrides both earlier choices, so the check then runs
            // against the common performer alone.
            if (detailMap.containsKey("commonPerformerId") && detailMap.get("commonPerformerId") != null) {
                performerId = detailMap.get("commonPerformerId").toString();
            }
            // Access is granted if the caller is the chosen performer, acts as proxy for that
            // performer, or has the work item in their calendar team; the checks stop at the first
            // that passes.
            if (!performerId.equals(user.getUserId())
                    && !isProxy(user, performerId)
                    &&!checkTaskInUserCalendarTeam(user,workitemId)) {
                throw ErrorCodeEnum.UNAUTHORIZED_OPERATION.getBusinessException();
            }
        }
        //如果有任务需求单id，转数组
        if (detailMap.containsKey("taskSourceIds")) {
            // taskSourceIds arrives as JSON array text and is cast to String, so any other type in
            // that key fails here.
            String ids = (String) detailMap.get("taskSourceIds");
            JSONArray idsArray = JSONArray.fromObject(ids);
            detailMap.put("taskSourceIds", idsArray);
        }
        //如果是超期任务则不设置过期不校验可以转派
        if (Objects.equals(detailMap.get("type"), GlobalConstant.OVERDUE_BACKLOG_TYPE)) {
            processOverdueTask(detailMap);
        } else {
            //只有非超期任务才可以转派
            detailMap.put("remainTime", TimeUtils.dateInterval(LocalDateTime.now(), ((Timestamp) detailMap.get("backLogEndTime")).toLocalDateTime()));

            // finished compares the text of bpmActivityState with the COMPLETED code, so both
            // numeric and string states compare correctly.
            detailMap.put("finished", Objects.equals(String.valueOf(ActivityState.COMPLETED.getCode()), detailMap.get("bpmActivityState").toString()));
            if (!StringUtils.isEmpty(detailMap.get("approvalState"))) {
                // A status with no entry in backlogStatusMap becomes an empty string rather than
                // keeping its raw value.
                detailMap.put("approvalState", GlobalConstant.backlogStatusMap.getOrDefault(detailMap.get("approvalState"), ""));
            }
            //判断是否允许转派，如果允许转派那么需要获取如下三个参数
            //1.是否允许转派 used by reAssignAble
            //2.转派的用户列表 used by reassignUsers
            //3.转派单子最大个数 used by reassignSize
            setAssignAble(detailMap);
        }
        // Overdue and internal-error details set tmCategory to UIBOT or ERROR, so they always
        // report actionDefined true.
        if (detailMap.containsKey("tmCategory") && !Objects.equals("NONE", detailMap.get("tmCategory"))) {
            detailMap.put("actionDefined", true);
        } else {
            detailMap.put("actionDefined", false);
        }

        //设置待办任务的代理数据
        setBacklogProxyData(user, detailMap);
        // isOwner compares with the raw performerId value, not with the agent or common performer
        // chosen during the access check.
        detailMap.put("isOwner", Objects.equals(user.getUserId(), detailMap.get("performerId")));
        //获取预定义配置的内容
        Map taskDetailTmConfig = getConfigForBacklogDetail(detailMap.get("taskTmTaskId"), detailMap.get("tmActivityId"), TmPageName.TASK_DETAIL_NAME.getCategory());
        detailMap.putAll(taskDetailTmConfig);
        //清理掉主页用的字段
        detailMap.remove("taskTmTaskId");
        detailMap.remove("tmShowFlow");
        detailMap.remove("bpmActivityState");
        detailMap.remove("bpmActivityStepId");
        detailMap.remove("reassignTime");
        detailMap.remove("reassignPerformerName");
        detailMap.remove("closed");
        detailMap.remove("processSerialNumber");
        detailMap.remove("overdueBacklogId");
        detailMap.remove("targetTenantId");

        // businessUnit stored as JSON text is turned into a Map; a value that is already an object
        // is left as is.
        if(null!=detailMap.get("businessUnit") && detailMap.get("businessUnit") instanceof String){
            detailMap.put("businessUnit",JsonUtils.jsonToObject(detailMap.get("businessUnit").toString(), Map.class));
        }

        //处理数据一致性待办名称
        if(GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(detailMap.get("type"))){
            // Data-consistency backlogs get a fixed multi-language name, replacing whatever name
            // the lookup returned.
            detailMap.put("name", "{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}");
        }

        // Without a permission result the app fields are left unset rather than given defaults.
        AppPermissionDTO appPermissionDTO = appPermissionService.verifyAppPermission(VerifyAppPermissionEnum.TASK.getValue(), workitemId, user.getUserId());
        if(null != appPermissionDTO){
            detailMap.put("appCode",appPermissionDTO.getAppCode());
            detailMap.put("appName",appPermissionDTO.getAppName());
            detailMap.put("hasAppPermission",appPermissionDTO.getHasAppPermission());
        }

        return detailMap;
    }

    private boolean checkTaskInUserCalendarTeam(AuthoredUser user, long workitemId) {
        // Passes null for the middle argument and checks only by work item id.
        return calendarTeamService.checkWorkItemExistInUserTeam(user, null, workitemId);
    }


    /**
     * Returns an empty map when either id is null, so putAll on the result leaves the detail
     * unchanged.
     */
    private Map getConfigForBacklogDetail(Object tmTaskId, Object tmActivityId, String pageCode) {
        if (null == tmTaskId || null == tmActivityId) {
            return new HashMap();
        }
        TmActivityResponseDTO tmActivityResp = themeMapService.getActivityAction(String.valueOf(tmTaskId), String.valueOf(tmActivityId), pageCode);
        Map extraConfigs = new HashMap<>();
        if (null != tmActivityResp && null != tmActivityResp.getPages()) {
            // showTaskNameInTab is true only when the page setting is exactly true; a null setting
            // gives false.
            extraConfigs.put("showTaskNameInTab", BooleanUtils.isTrue(tmActivityResp.getPages().getShowTaskNameInTab()));
        }
        return extraConfigs;
    }

    /**
     * Marks a found internal-error backlog with fixed ThemeMap ids and the ERROR category so it
     * opens the error page with the flow view hidden; a null or empty result is returned
     * unchanged.
     */
    private Map getInternalErrorBacklogDetail(long backlogId) {
        Map detailMap = backlogMapper.getInternalErrorBacklogDetail(backlogId);
        if (MapUtils.isNotEmpty(detailMap)) {
            detailMap.put("tmPattern", "BUSINESS");
            detailMap.put("tmCategory", "ERROR");
            detailMap.put("tmTaskId", "__uibot__");
            detailMap.put("tmActivityId", "uibotInternalError");
            detailMap.put("tmShowFlow", false);
        }
        return detailMap;
    }

    /**
     * 判断是否是代理人
     *
     * @param currentUser
     * @param performerId
     * @return 是或否
     */
    private boolean isProxy(AuthoredUser currentUser, String performerId) {
        // Fetches the caller's proxy list on every call; a null or empty list means the caller is
        // proxy for no one.
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(currentUser.getUserId(), currentUser.getToken());
        if (!CollectionUtils.isEmpty(proxyUserResps)) {
            for (ProxyUserResp proxyUserResp : proxyUserResps) {
                if (Objects.equals(performerId, proxyUserResp.getUserId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 处理超期任务
     * @param detailMap
     */
    private void processOverdueTask(Map detailMap) {
        // Points both task id keys at the fixed overdue page, so getConfigForBacklogDetail later
        // looks up that page instead of the backlog's own activity.
        detailMap.put("taskTmTaskId", "__uibot__");
        detailMap.put("tmTaskId", "__uibot__");
        detailMap.put("tmActivityId", "uibot_overdue_task");
        detailMap.put("tmPattern", "UIBOT");
        detailMap.put("tmCategory", "UIBOT");
        // Both end times become LocalDateTime values one month from now, which keeps the overdue
        // page from being treated as expired.
        detailMap.put("endTime", LocalDateTime.now().plusMonths(1));//设置截止时间为一个月后,避免超期
        detailMap.put("backLogEndTime", LocalDateTime.now().plusMonths(1));//设置待办时间为一个月后,避免过期
    }


    /**
     * 设置转派信息
     *
     * @param user
     * @param detailMap
     */
    private void setBacklogResign(AuthoredUser user, Map detailMap) {
        //默认不能转派
        if (!detailMap.containsKey("taskTmTaskId") || !detailMap.containsKey("tmActivityId") || CalendarUtil.isCalendarTaskJungleByTmTaskId(MapUtil.getStr(detailMap,"taskTmTaskId",""))) {
            return;
        }
        String tmTaskId = MapUtils.getString(detailMap, "taskTmTaskId");
        String tmActivityId = MapUtils.getString(detailMap, "tmActivityId");
        String proxyToken = MapUtils.getString(detailMap, "proxyToken");
        // getResign fills this list with the activity definition it fetches, and the first entry
        // decides whether a reassign entry is written.
        List<TmActivityResponseDTO> activityDefineCacheList = new ArrayList<>();
        //调用ptm获取转派的配置
        List<TmUserResponseDto> users = this.getResign(activityDefineCacheList,tmTaskId,tmActivityId, proxyToken, MapUtils.getString(detailMap, "performerId"), MapUtils.getLong(detailMap, "id"));
        if (!CollectionUtils.isEmpty(activityDefineCacheList)) {
            if (activityDefineCacheList.get(0).getAssignConfig() != null && Objects.equals(activityDefineCacheList.get(0).getAssignConfig().getAssignAble(), true)) {
                Map reassign = new HashMap();
                reassign.put("reassignUsers", users);
                // Unlike setAssignAble, this writes no reAssignAble flag; the presence of the
                // reassign entry is the signal.
                reassign.put("reassignSize", bpmReassignHandleService.getReassignSize(ReassignCategory.TASK, MapUtils.getLong(detailMap, "id")));
                detailMap.put("reassign", reassign);
            }
        }
    }

    /**
     * 判断是否允许转派，并设置转派信息
     */
    private void setAssignAble(Map detailMap) {
        // Starts as allowed and is turned off by missing ThemeMap ids, a calendar task, or an
        // activity definition that forbids reassignment.
        boolean assignAble = true;
        //默认不能转派
        if (!detailMap.containsKey("taskTmTaskId") || !detailMap.containsKey("tmActivityId") || CalendarUtil.isCalendarTaskJungleByTmTaskId(MapUtil.getStr(detailMap,"taskTmTaskId",""))) {
            assignAble = false;
        }
        String tmTaskId = MapUtils.getString(detailMap, "taskTmTaskId");
        String tmActivityId = MapUtils.getString(detailMap, "tmActivityId");
        String proxyToken = MapUtils.getString(detailMap, "proxyToken");
        // Installs the proxy identity only when the context holds no proxy user yet: the security
        // token is cleared, and the token and the user resolved from it are stored in the context.
        if (AppAuthContextHolder.getContext().getProxyAuthoredUser() == null && !StringUtils.isEmpty(proxyToken)) {
            AppAuthContextHolder.getContext().setSecurityToken(null);
            AuthoredUser proxyAuthentication = tokenVerifyService.getUserInfo(proxyToken);
            AppAuthContextHolder.getContext().setProxyToken(proxyToken);
            AppAuthContextHolder.getContext().setProxyAuthoredUser(proxyAuthentication);
        }
        // The list starts empty, so the definition comes from themeMapService and is then added to
        // the list, and getResign finds it there by activity id without a second lookup.
        List<TmActivityResponseDTO> activityDefineCacheList =new ArrayList<>();
        TmActivityResponseDTO tmActivityResponseDTO = null;
        if (activityDefineCacheList != null) {
            Optional<TmActivityResponseDTO> optional = activityDefineCacheList.stream().filter(x -> Objects.equals(x.getActivityId(), tmActivityId)).findFirst();
            if (optional.isPresent()) {
                tmActivityResponseDTO = optional.get();
            }
        }
        if (tmActivityResponseDTO == null) {
            tmActivityResponseDTO = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
            if (tmActivityResponseDTO != null && activityDefineCacheList != null) {
                activityDefineCacheList.add(tmActivityResponseDTO);
            }
        }
        // A null assignAble value is not equal to false, so it leaves reassignment allowed as long
        // as the definition and its assign config exist.
        if (tmActivityResponseDTO==null||(tmActivityResponseDTO.getAssignConfig() == null || Objects.equals(tmActivityResponseDTO.getAssignConfig().getAssignAble(), false))) {
            assignAble = false;
        }
        Map reassign = new HashMap<>();
        // reAssignAble is always written; reassignUsers and reassignSize are added only when
        // reassignment is allowed.
        reassign.put("reAssignAble", assignAble);
        if (assignAble) {
            //调用ptm获取转派的配置
            List<TmUserResponseDto> users = this.getResign(activityDefineCacheList,tmTaskId,tmActivityId, proxyToken, MapUtils.getString(detailMap, "performerId"), MapUtils.getLong(detailMap, "id"));
            reassign.put("reassignUsers", users);
            reassign.put("reassignSize", bpmReassignHandleService.getReassignSize(ReassignCategory.TASK, MapUtils.getLong(detailMap, "id")));
        }
        detailMap.put("reassign", reassign);
    }

    /**
     * Returns null when either id is empty, when the definition forbids reassignment, or when no
     * candidate users remain; otherwise it returns the filtered candidate list.
     */
    private List<TmUserResponseDto> getResign(List<TmActivityResponseDTO> activityDefineCacheList,String tmTaskId,String tmActivityId, String proxyToken, String performerId, Long id) {
        if (StringUtils.isEmpty(tmTaskId) || StringUtils.isEmpty(tmActivityId)) {
            return null;
        }
        //以租户登录人身份获取tm活动定义
        if (AppAuthContextHolder.getContext().getProxyAuthoredUser() == null && !StringUtils.isEmpty(proxyToken)) {
            AppAuthContextHolder.getContext().setSecurityToken(null);
            AuthoredUser proxyAuthentication = tokenVerifyService.getUserInfo(proxyToken);
            AppAuthContextHolder.getContext().setProxyToken(proxyToken);
            AppAuthContextHolder.getContext().setProxyAuthoredUser(proxyAuthentication);
        }
        TmActivityResponseDTO tmActivityResponseDTO = null;
        // A definition already in the list for this activity id is reused; otherwise a fetched one
        // is added so later callers sharing the list can reuse it.
        if (activityDefineCacheList != null) {
            Optional<TmActivityResponseDTO> optional = activityDefineCacheList.stream().filter(x -> Objects.equals(x.getActivityId(), tmActivityId)).findFirst();
            if (optional.isPresent()) {
                tmActivityResponseDTO = optional.get();
            }
        }
        if (tmActivityResponseDTO == null) {
            tmActivityResponseDTO = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
            if (tmActivityResponseDTO != null && activityDefineCacheList != null) {
                activityDefineCacheList.add(tmActivityResponseDTO);
            }
        }
        if (tmActivityResponseDTO != null && tmActivityResponseDTO.getAssignConfig() != null &&
                !Objects.equals(tmActivityResponseDTO.getAssignConfig().getAssignAble(), false)) {
            //转派的用户列表
            List<TmUserResponseDto> users = null;
            // Configured identities restrict candidates to the facade query result; with none
            // configured every user of the tenant is a candidate.
            if (tmActivityResponseDTO.getAssignConfig().getAssignTo() != null && !CollectionUtils.isEmpty(tmActivityResponseDTO.getAssignConfig().getAssignTo().getIdentities())) {
                users= eocFacadeService.query(tmActivityResponseDTO.getAssignConfig().getAssignTo(),"",null, null);
            } else {
                //查询租户下的全部人
                users = new ArrayList<>();
                List<EocTenantAllUserDTO.EocUserDTO> list = eocService.getAllUserByTenant();
                if (!CollectionUtils.isEmpty(list)) {
                    for (EocTenantAllUserDTO.EocUserDTO eocUserDTO : list) {
                        // Copies the tenant user's department, employee, user and status fields
                        // into the response type.
                        TmUserResponseDto tempUser = new TmUserResponseDto();
                        tempUser.setDeptId(eocUserDTO.getDeptId());
                        tempUser.setDeptName(eocUserDTO.getDeptName());
                        tempUser.setEmpId(eocUserDTO.getId());
                        tempUser.setEmpName(eocUserDTO.getName());
                        tempUser.setUserId(eocUserDTO.getUserId());
                        tempUser.setUserName(eocUserDTO.getUserName());
                        tempUser.setStatus(eocUserDTO.getStatus());
                        users.add(tempUser);
                    }
                }
            }
            //转派列表需要去除当前处理人
            if (!CollectionUtils.isEmpty(users)) {
                // Removes only the first entry matching the current performer; the break ends the
                // loop right after the removal, so the iteration does not go on over the changed
                // list.
                for (TmUserResponseDto tmUserResponseDto : users) {
                    if (Objects.equals(tmUserResponseDto.getUserId(), performerId)) {
                        users.remove(tmUserResponseDto);
                        break;
                    }
                }
                String appCode = null;
                // An app code is looked up only when the task needs app permission verification;
                // otherwise processUserList gets a null code.
                if (appPermissionService.checkIsNeedVerify(VerifyAppPermissionEnum.TASK.getValue(), id)) {
                    appCode = appPermissionService.getAppCodeByCodeAndType(PtmCardTypeEnum.TASK.getType(), tmActivityId);
                }
                users = reassignHandleService.processUserList(appCode, users);
                return users;
            }
            return null;
        }
        return null;
    }

    /**
     * 设置待办任务的代理数据
     *
     * @param user
     * @param detailMap
     */
    private void setBacklogProxyData(AuthoredUser user, Map detailMap) {
        // String.valueOf turns a missing performer into "null", which matches no user id, so the
        // proxy lookup still runs.
        String performerId = String.valueOf(detailMap.get("performerId"));
        if (Objects.equals(performerId, user.getUserId())) {
            return;
        }
        // When the caller acts for the performer, proxiedUserName gets the performer's display
        // name, or the user id if the user lookup returns null.
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        if (!CollectionUtils.isEmpty(proxyUserResps)) {
            for (ProxyUserResp proxyUserResp : proxyUserResps) {
                if (Objects.equals(proxyUserResp.getUserId(), performerId)) {
                    UserDTO userDTO = userService.query(proxyUserResp.getUserId());
                    detailMap.put("proxiedUserName", userDTO == null ? proxyUserResp.getUserId() : userDTO.getName());
                    break;
                }
            }
        }
    }

    /**
     * 获取分享待办卡片Url
     * @param backlogId
     * @param authoredUser
     * @return
     */
    public String getTaskShareUrlByBacklogId(Long backlogId, AuthoredUser authoredUser) {
        // Only backlogs present in the PTM table can be shared; others get an empty string and no
        // sharing code is created.
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectOne(Wrappers.<PtmBacklog>lambdaQuery()
                .eq(PtmBacklog::getBacklogId, backlogId));
        if (null == ptmBacklog) {
            return "";
        }
        String sharingCode = shareService.createSharingCode(authoredUser, "task", backlogId);
        // The web URI is joined directly to task/detail/, so it must end with a slash; backlog 42
        // gives <webUri>task/detail/42?targetTenantId=<tenant>&shareCode=<code>.
        String taskShareUrl = envProperties.getWebUri() + "task/detail/" + backlogId + "?targetTenantId=" + ptmBacklog.getTargetTenantId() + "&shareCode=" + sharingCode;
        return taskShareUrl;
    }

}
