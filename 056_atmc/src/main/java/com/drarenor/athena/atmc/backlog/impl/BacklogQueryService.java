/*
 * Builds to-do (backlog) data for a desktop view in three ways: a count report over day, week and
 * month windows; a detail map for one work item; and a share link for a backlog. Detail building
 * is the main path. getBacklogDetail loads a map through the PTM transform service and may switch
 * the request's auth context to a tenant proxy identity. It then checks personnel permission and
 * passes the map through private helpers that add reassignment, proxy, pinning, page-config and
 * app-permission fields. Last, it strips internal keys and sets the resend-mail flag. The shared
 * state is the request-scoped AppAuthContextHolder context, which getBacklogDetail, setAssignAble
 * and getResign fill with a proxy token and user.
 */
package com.drarenor.athena.atmc.backlog.impl;

import cn.hutool.core.map.MapUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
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
import com.drarenor.athena.atmc.common.dao.BpmWorkitemAppendixMapper;
import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.mock.MockData;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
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
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.TaskPinningUserMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.permission.model.dto.AppPermissionDTO;
import com.drarenor.athena.atmc.permission.model.dto.PersonnelPermissionsDTO;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.permission.service.PersonnelPermissionsService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.service.ReassignHandleService;
import com.drarenor.athena.atmc.share.ShareService;
import com.github.pagehelper.util.StringUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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
 * Spring singleton service with no per-request fields; request identity comes from the
 * AuthoredUser arguments and the AppAuthContextHolder context.
 */
@Service
public class BacklogQueryService {

    private static final Logger log = LoggerFactory.getLogger(BacklogQueryService.class);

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

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private EocFacadeService eocFacadeService;

    @Autowired
    private UserService userService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private CalendarTeamService calendarTeamService;

    @Autowired
    private TenantService tenantService;

    /**
     * Read only by getTaskShareUrlByBacklogId to find the target tenant of a backlog before a
     * share link is built.
     */
    @Resource
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private ShareService shareService;

    /**
     * Supplies a virtual token per tenant; getBacklogDetail uses it to switch the request to a
     * proxy identity.
     */
    @Autowired
    private TenantTokenService tenantTokenService;

    @Autowired
    private AppPermissionService appPermissionService;

    @Autowired
    private TodoBacklogQueryParentService todoBacklogQueryParentService;

    @Autowired
    private PersonnelPermissionsService personnelPermissionsService;

    /**
     * Counted by setPinningData to decide whether the current user has pinned the task.
     */
    @Autowired
    private TaskPinningUserMapper taskPinningUserMapper;

    @Autowired
    PtmBacklogTransformService ptmBacklogTransformService;

    /**
     * Queried by checkTmCategoryAndType to decide whether the resend-mail button is offered.
     */
    @Autowired
    BpmWorkitemAppendixMapper bpmWorkitemAppendixMapper;
    /**
     * 查詢待辦報告
     */
    public Object getBacklogReport(AuthoredUser user) {
        // The caller's own id goes first, so rows performed by the caller are always in scope even
        // when no proxy targets come back.
        List<String> userIdList = new ArrayList<>();
        userIdList.add(user.getUserId());
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        if (CollectionUtils.isNotEmpty(proxyUserResps)) {
            for (ProxyUserResp proxyUserResp : proxyUserResps) {
                // Skips the caller if the proxy service lists them as their own target, so their
                // id is not added twice.
                if (Objects.equals(proxyUserResp.getUserId(), user.getUserId())) {
                    continue;
                }
                userIdList.add(proxyUserResp.getUserId());
            }
        }
        LocalDateTime firstday = LocalDateTime.now();
        LocalDateTime lastDay = firstday;

        Map map = new HashMap();
        // Each window is half-open: rows fall in [firstday, lastDay). Today's window runs from
        // this midnight to the next midnight.
        firstday = LocalDateTime.of(LocalDateTime.now().toLocalDate(), LocalTime.of(0, 0, 0));
        lastDay = firstday.plusDays(1);
        map.put("day", this.getBacklogReportByTime(user, firstday, lastDay, userIdList));

        // firstday is still today's midnight here. If today is a Wednesday, previousOrSame moves
        // it back two days to Monday midnight; on a Monday it stays put.
        firstday = firstday.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // From Monday, nextOrSame(SUNDAY) lands on the same week's Sunday, and plusDays(1) makes
        // the exclusive end the next Monday midnight, a seven-day window.
        lastDay = firstday.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).plusDays(1);
        map.put("week", this.getBacklogReportByTime(user, firstday, lastDay, userIdList));

        // The month starts from today's midnight, so the month window is always the current month.
        firstday = LocalDateTime.of(LocalDateTime.now().toLocalDate(), LocalTime.of(0, 0, 0)).with(TemporalAdjusters.firstDayOfMonth());
        // The exclusive end is midnight on the 1st of next month, so in a 30-day month the window
        // covers 30 whole days.
        lastDay = firstday.with(TemporalAdjusters.firstDayOfNextMonth());
        map.put("month", this.getBacklogReportByTime(user, firstday, lastDay, userIdList));

        return map;
    }

    /**
     * Turns the mapper's raw rows for one window into a summary map of totals, overdue and on-time
     * counts, and per-name category counts.
     */
    private Map getBacklogReportByTime(AuthoredUser user, LocalDateTime firstday, LocalDateTime lastDay,
                                       List<String> userIdList) {

//    finishedCount	 虚拟字段:int	已完成任务数量统计
//    unFinishedCount	 虚拟字段:int	未完成任务数量统计
//    overdueCount	 虚拟字段:int	已逾期任务数量统计
//    scheduledCount	 虚拟字段:int	预计完成
//    proxyCount	     虚拟字段: int	 代理任务数量统计
//    category	     虚拟字段:list	按任务名称分类统计
        List<Map> list = backlogMapper.getDesktopBacklogReport(user.getTenantId(), firstday, lastDay, userIdList);
        // count is the number of rows; the finished and unfinished sums below need not add up to
        // it, because they test closed in different ways.
        Map map = new HashMap();
        map.put("count", list.size());
        // Only a Boolean true or false value of closed is counted in these two totals, whereas the
        // loop below parses the text form of closed.
        map.put("finishedCount", list.stream().filter(x -> Objects.equals(true, x.get("closed"))).count());
        map.put("unFinishedCount", list.stream().filter(x -> Objects.equals(false, x.get("closed"))).count());
        // Counts rows whose performer_id differs from the caller's id, i.e. rows performed by
        // someone else in the id list.
        map.put("proxyCount", list.stream().filter(x -> !Objects.equals(user.getUserId(), x.get("performer_id"))).count());
        List<Map> categoryList = new ArrayList<>();
        int overdueCount = 0;
        int scheduledCount = 0;
        for (Map data : list) {
            // end_time must be a non-null Timestamp; a null value would fail on toLocalDateTime.
            LocalDateTime endTime = ((Timestamp) data.get("end_time")).toLocalDateTime();
            // An unfinished row has no actual end, so "now" stands in. An open row whose end_time
            // is already past therefore counts as overdue.
            LocalDateTime actualEndTime = LocalDateTime.now();
            if (data.get("actual_end_time") != null) {
                actualEndTime = ((Timestamp) data.get("actual_end_time")).toLocalDateTime();
            }
            // closed must be non-null, since toString is called on it. For example, an open row
            // ending yesterday is overdue, and a closed row with actual_end_time equal to end_time
            // counts as scheduled.
            if (!Boolean.parseBoolean(data.get("closed").toString())) {
                if (actualEndTime.isAfter(endTime)) {
                    overdueCount++;
                }
            } else {
                if (actualEndTime.isBefore(endTime) || actualEndTime.equals(endTime)) {
                    scheduledCount++;
                }
            }
            Map categoryMap = new HashMap();
            // Categories are keyed by the task name in the current language, so one task type gets
            // one bucket per display language rather than per definition.
            String taskName = MessageUtils.getMessageByCurrentLanguage(data.get("name"));
            // Linear search over the buckets built so far; buckets keep the order in which names
            // are first seen.
            Optional<Map> optionalMap = categoryList.stream().filter(x -> Objects.equals(x.get("name"), taskName)).findFirst();
            if (optionalMap.isPresent()) {
                categoryMap = optionalMap.get();
            } else {
                categoryMap = new HashMap();
                categoryMap.put("name", taskName);
                categoryMap.put("finishedCount", 0);
                categoryMap.put("unFinishedCount", 0);
                categoryList.add(categoryMap);
            }
            // Each row lands in exactly one of its bucket's two counters, decided by the parsed
            // closed flag.
            if (Boolean.parseBoolean(data.get("closed").toString())) {
                int count = (int) categoryMap.get("finishedCount");
                count++;
                categoryMap.put("finishedCount", count);
            } else {
                int count = (int) categoryMap.get("unFinishedCount");
                count++;
                categoryMap.put("unFinishedCount", count);
            }
        }

        map.put("overdueCount", overdueCount);
        map.put("scheduledCount", scheduledCount);
        //TODO: 缺类别排序等
        map.put("category", categoryList);
        return map;
    }

    /**
     * @param isShared   是否分享
     */
    @MockData(type = "backlogDetail")
    public Map getBacklogDetail(long workitemId, AuthoredUser user, boolean isShared,boolean isHistory) {
        log.info("getBacklogDetail:{}", workitemId);
        // Detail comes only from the PTM source here, which is why dataFrom is fixed to "PTM".
        Map detailMap = ptmTransformService.getBacklogDetailV2(workitemId,isHistory);
        if (detailMap!=null){
            detailMap.put("dataFrom","PTM");
        }
        // A missing work item ends the request with an error that carries the requested id.
        if (detailMap == null) {
            throw ErrorCodeEnum.ACTIVITY_CAN_NOT_FIND.getBusinessExceptionWithArgs(workitemId);
        }

        // When the item belongs to a tenant with a virtual token, the request switches to that
        // proxy identity. The security token is cleared, and the proxy token and its resolved user
        // are stored in the auth context. Later helpers check getProxyAuthoredUser and skip
        // redoing this.
        if (detailMap.containsKey("tenantId") && detailMap.get("tenantId") != null) {
            String proxyToken = tenantTokenService.queryVirtualToken((String) detailMap.get("tenantId"));
            if (!StringUtils.isEmpty(proxyToken)) {
                detailMap.put("proxyToken", proxyToken);
                AppAuthContextHolder.getContext().setSecurityToken(null);
                AuthoredUser proxyAuthentication = tokenVerifyService.getUserInfo(proxyToken);
                AppAuthContextHolder.getContext().setProxyToken(proxyToken);
                AppAuthContextHolder.getContext().setProxyAuthoredUser(proxyAuthentication);
            }
        }

        // performerId must be present; a missing value fails on toString.
        String performerId = detailMap.get("performerId").toString();
        //如果是分享则当前用户可能不是执行者，不做判断
        if (!isShared) {
            // 验证账号权限
            if (!performerId.equals(user.getUserId()) && detailMap.containsKey("agentPerformerId")
                    && detailMap.get("agentPerformerId") != null && StringUtil.isNotEmpty(detailMap.get("agentPerformerId").toString())) {
                performerId = detailMap.get("agentPerformerId").toString();
            }
            if (detailMap.containsKey("commonPerformerId") && detailMap.get("commonPerformerId") != null) {
                performerId = detailMap.get("commonPerformerId").toString();
            }
        }
        // backlogId may be null if the map lacks it; MapUtil.getLong returns null rather than
        // throwing.
        Long backlogId = MapUtil.getLong(detailMap, "backlogId");

        // 验证人员权限
        PersonnelPermissionsDTO personnelPermissionsDTO = new PersonnelPermissionsDTO();
        personnelPermissionsDTO.setBacklogId(backlogId);
        // projectCardId must be present; String.valueOf turns a missing targetTenantId or
        // tmActivityId into the text "null" rather than failing.
        personnelPermissionsDTO.setProjectCardId(Long.valueOf(detailMap.get("projectCardId").toString()));
        personnelPermissionsDTO.setPerformerId(performerId);
        personnelPermissionsDTO.setTargetTenantId(String.valueOf(detailMap.get("targetTenantId")));
        personnelPermissionsDTO.setIsShared(isShared);
        personnelPermissionsDTO.setTaskDefCode(String.valueOf(detailMap.get("tmActivityId")));
        // The permission check runs before any decoration, so a refused caller never triggers the
        // proxy, pinning or reassignment lookups below.
        personnelPermissionsService.checkPersonnelPermission(personnelPermissionsDTO, user);

        // taskSourceIds arrives as JSON text (the cast requires a String) and is replaced by a
        // parsed array for the response.
        if (detailMap.containsKey("taskSourceIds")) {
            String ids = (String) detailMap.get("taskSourceIds");
            JSONArray idsArray = JSONArray.fromObject(ids);
            detailMap.put("taskSourceIds", idsArray);
        }

        // Overdue-type items get fixed virtual definitions and a fresh end time instead of
        // remaining-time and reassignment data.
        if (Objects.equals(detailMap.get("type"), GlobalConstant.OVERDUE_BACKLOG_TYPE)) {
            this.processOverdueTask(detailMap);
        } else {
            // backLogEndTime must be a Timestamp here. The overdue branch stores a LocalDateTime
            // in the same key, which is why only this branch converts it.
            detailMap.put("remainTime", TimeUtils.dateInterval(LocalDateTime.now(), ((Timestamp) detailMap.get("backLogEndTime")).toLocalDateTime()));
            // finished compares the state's text with the COMPLETED code, so a numeric or string
            // state both work as long as toString gives the code.
            detailMap.put("finished", Objects.equals(String.valueOf(ActivityState.COMPLETED.getCode()), detailMap.get("bpmActivityState").toString()));
            if (!StringUtils.isEmpty(detailMap.get("approvalState"))) {
                // Unknown approval states map to an empty string, not to the raw value.
                detailMap.put("approvalState", GlobalConstant.backlogStatusMap.getOrDefault(detailMap.get("approvalState"), ""));
            }
            // 待办转授权、二次指派修改
            this.setAssignAble(detailMap);
        }
        // A present tmCategory that is null still counts as defined, since only the literal "NONE"
        // turns the flag off.
        if (detailMap.containsKey("tmCategory") && !Objects.equals("NONE", detailMap.get("tmCategory"))) {
            detailMap.put("actionDefined", true);
        } else {
            detailMap.put("actionDefined", false);
        }

        // 代理人待办
        this.setBacklogProxyData(user, detailMap);

        // 置顶数据
        this.setPinningData(user, detailMap);
        // isOwner compares against the stored performerId, not the resolved performer used in the
        // permission check above.
        detailMap.put("isOwner", Objects.equals(user.getUserId(),detailMap.get("performerId")));
        // Must run before taskTmTaskId is removed below; for overdue items it uses the virtual ids
        // that processOverdueTask set.
        Map taskDetailTmConfig = getConfigForBacklogDetail(detailMap.get("taskTmTaskId"), detailMap.get("tmActivityId"), TmPageName.TASK_DETAIL_NAME.getCategory());
        detailMap.putAll(taskDetailTmConfig);
        // These internal keys are dropped only after every reader above has used them, including
        // targetTenantId in the permission check and bpmActivityState in the finished flag; moving
        // the removals earlier would break those reads.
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
        // A businessUnit stored as JSON text is replaced by a parsed Map; a value that is already
        // a map is left as is.
        if(null!=detailMap.get("businessUnit")&&detailMap.get("businessUnit") instanceof String) {
            detailMap.put("businessUnit", JsonUtils.jsonToObject(detailMap.get("businessUnit").toString(), Map.class));
        }

        // Data-consistency items get a fixed display name, a JSON object holding the text for
        // three language keys, in place of the stored name.
        if(GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(detailMap.get("type"))){
            String cnName="{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}";
            detailMap.put("name",cnName);
        }
        // 获取应用权限数据
        AppPermissionDTO appPermissionDTO =  appPermissionService.verifyAppPermission(VerifyAppPermissionEnum.TASK.getValue(), backlogId, user.getUserId());
        // The app fields are added only when the permission service returns a result; otherwise
        // the keys are absent rather than false.
        if(null != appPermissionDTO){
            detailMap.put("appCode", appPermissionDTO.getAppCode());
            detailMap.put("appName", appPermissionDTO.getAppName());
            detailMap.put("hasAppPermission", appPermissionDTO.getHasAppPermission());
        }
        //  判断是否是代办卡片中重发邮件按钮
        return checkTmCategoryAndType(detailMap);
    }
    /**
     * Sets resendBacklogEmail and returns the same map. The flag is true only for assist-type
     * items in the REPLY category that have no appendix rows with an error code other than 0 and
     * 1008.
     */
    private Map checkTmCategoryAndType(Map map){
        // type must be an Integer when present: the cast sits outside the try, so a failure here
        // is not caught.
        if (map.get("type") != null && GlobalConstant.ASSIST_TYPE==(int)map.get("type") && map.get("tmCategory") != null && "REPLY".equals(map.get("tmCategory").toString())) {
            try {
                List<Long> backlogIds = new ArrayList<>();
                Long backlogId = (Long) map.get("backlogId");
                backlogIds.add(backlogId);
                // Translates the backlog id into the id the appendix table is keyed by; the query
                // below uses the translated value.
                Map<Long, Long> mapAssist = ptmBacklogTransformService.backlogIdMap(backlogIds);
                List<BpmWorkitemAppendix> appendixList = bpmWorkitemAppendixMapper.selectList(new LambdaQueryWrapper<BpmWorkitemAppendix>()
                        .eq(BpmWorkitemAppendix::getId, mapAssist.get(backlogId))
                        .notIn(BpmWorkitemAppendix::getErrorCode, Arrays.asList(0, 1008)));
                // No matching appendix row means the button is offered, and the method returns
                // early with true.
                if (appendixList.size() <= 0){
                    map.put("resendBacklogEmail", true);
                    return map;
                }
            } catch (Exception e) {
                // Any failure while looking up appendix rows is logged and leads to
                // resendBacklogEmail false.
                log.warn("【代办卡片查询异常】:{}", e.getMessage());
            }
        }
        map.put("resendBacklogEmail", false);
        return map;
    }
    /**
     * 判断是否存在共同任务组中
     */
    private boolean checkTaskInUserCalendarTeam(AuthoredUser user, long workitemId) {
        return calendarTeamService.checkWorkItemExistInUserTeam(user, null, workitemId);
    }

    /**
     * Returns page-level settings to merge into the detail. The map is empty when either id is
     * null, and holds only showTaskNameInTab when the definition has pages.
     */
    private Map getConfigForBacklogDetail(Object tmTaskId, Object tmActivityId, String pageCode) {
        // 页面配置信息
        if (null != tmTaskId && null != tmActivityId) {
            TmActivityResponseDTO tmActivityResp = themeMapService.getActivityAction(String.valueOf(tmTaskId), String.valueOf(tmActivityId), pageCode);
            Map extraConfigs = new HashMap();
            if (null != tmActivityResp && null != tmActivityResp.getPages()) {
                // BooleanUtils.isTrue maps a null setting to false.
                extraConfigs.put("showTaskNameInTab", BooleanUtils.isTrue(tmActivityResp.getPages().getShowTaskNameInTab()));
            }
            return extraConfigs;
        } else {
            return new HashMap();
        }
    }

    private Map getInternalErrorBacklogDetail(long backlogId) {
        Map detailMap = backlogMapper.getInternalErrorBacklogDetail(backlogId);
        if (MapUtils.isNotEmpty(detailMap)) {
            detailMap.put("tmPattern", "BUSINESS");
            detailMap.put("tmCategory", "ERROR");
            detailMap.put("tmTaskId", "__uibot__"); //指定为虚拟的uibot组织
            detailMap.put("tmActivityId", "uibotInternalError");
            detailMap.put("tmShowFlow", false);
        }
        return detailMap;
    }

    private boolean isProxy(AuthoredUser currentUser, String performerId) {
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
     * Replaces the item's definition ids with fixed virtual ones, so the later config lookup and
     * the front end treat every overdue item alike.
     */
    private void processOverdueTask(Map detailMap) {
        //虚拟TaskDefId
        detailMap.put("taskTmTaskId", "__uibot__");
        detailMap.put("tmTaskId", "__uibot__");
        detailMap.put("tmActivityId", "uibot_overdue_task");
        detailMap.put("tmPattern", "UIBOT");
        detailMap.put("tmCategory", "UIBOT");
        // 逾期待办设置结束时间为一个月以后
        detailMap.put("endTime", LocalDateTime.now().plusMonths(1));
        detailMap.put("backLogEndTime", LocalDateTime.now().plusMonths(1));
    }

     private void setBacklogResign(AuthoredUser user, Map detailMap) {
         if(!detailMap.containsKey("taskTmTaskId") || !detailMap.containsKey("tmActivityId") || CalendarUtil.isCalendarTaskJungleByTmTaskId(MapUtil.getStr(detailMap, "taskTmTaskId", ""))){
             return;
         }
         String tmTaskId = MapUtils.getString(detailMap, "taskTmTaskId");
         String tmActivityId = MapUtils.getString(detailMap, "tmActivityId");
         String proxyToken = MapUtils.getString(detailMap, "proxyToken");
        List<TmActivityResponseDTO> activityDefineCacheList = new ArrayList<>();
        List<TmUserResponseDto> users = getResign(activityDefineCacheList, tmTaskId,tmActivityId,proxyToken,MapUtils.getString(detailMap, "performerId"),MapUtils.getLong(detailMap, "id"));
        if(CollectionUtils.isEmpty(activityDefineCacheList) || activityDefineCacheList.get(0).getAssignConfig()==null || !Objects.equals(activityDefineCacheList.get(0).getAssignConfig().getAssignAble(), true)){
            return;
        }

        Map reassign = new HashMap();
        reassign.put("reassignUsers",users);
        reassign.put("reassignSize",reassignHandleService.getReassignSize(ReassignCategory.TASK,MapUtils.getLong(detailMap, "id")));
        detailMap.put("reassign",reassign);
 }

    /**
     * Always writes a reassign map with reAssignAble. Candidate users and the reassignment count
     * are added only when the item has both definition ids, is not a calendar task, and has an
     * assign config that is not explicitly false.
     */
    private void setAssignAble(Map detailMap) {
        boolean assignAble =true;
        // A calendar task (judged from taskTmTaskId) cannot be reassigned, whatever its definition
        // says.
        if(!detailMap.containsKey("taskTmTaskId") || !detailMap.containsKey("tmActivityId") || CalendarUtil.isCalendarTaskJungleByTmTaskId(MapUtil.getStr(detailMap, "taskTmTaskId", ""))){
            assignAble =false;
        }
        String tmTaskId = MapUtils.getString(detailMap, "taskTmTaskId");
        String tmActivityId = MapUtils.getString(detailMap, "tmActivityId");
        String proxyToken = MapUtils.getString(detailMap, "proxyToken");
        // Repeats the proxy-identity switch only if getBacklogDetail did not already store a proxy
        // user.
        if (AppAuthContextHolder.getContext().getProxyAuthoredUser()==null  && !StringUtils.isEmpty(proxyToken)) {
            AppAuthContextHolder.getContext().setSecurityToken(null);
            AuthoredUser proxyAuthentication = tokenVerifyService.getUserInfo(proxyToken);
            AppAuthContextHolder.getContext().setProxyToken(proxyToken);
            AppAuthContextHolder.getContext().setProxyAuthoredUser(proxyAuthentication);
        }
        // Local cache shared with getResign: a definition fetched here is found there, so ThemeMap
        // is queried once per call.
        List<TmActivityResponseDTO> activityDefineCacheList = new ArrayList<>();
        TmActivityResponseDTO tmActivityResponseDTO=null;
        if(activityDefineCacheList !=null) {
            Optional<TmActivityResponseDTO> optional = activityDefineCacheList.stream().filter(x -> Objects.equals(x.getActivityId(), tmActivityId)).findFirst();
            if (optional.isPresent()) {
                tmActivityResponseDTO = optional.get();
            }
        }
        // 如果未找到，从themeMap中查询
        if (tmActivityResponseDTO == null) {
            tmActivityResponseDTO = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
            // 如果从themeMap中查询到，加入list
            if (tmActivityResponseDTO != null && activityDefineCacheList != null) {
                activityDefineCacheList.add(tmActivityResponseDTO);
            }
        }
        // A null assignAble value in the config leaves reassignment on; only an explicit false, or
        // a missing definition or config, turns it off.
        if(tmActivityResponseDTO == null || tmActivityResponseDTO.getAssignConfig() == null|| Objects.equals(tmActivityResponseDTO.getAssignConfig().getAssignAble(),false)){
            assignAble =false;
        }
        Map reassign = new HashMap();
        reassign.put("reAssignAble",assignAble);
        if(assignAble){
            List<TmUserResponseDto> users = getResign(activityDefineCacheList, tmTaskId,tmActivityId,proxyToken,MapUtils.getString(detailMap, "performerId"),MapUtils.getLong(detailMap, "id"));
            reassign.put("reassignUsers",users);
            reassign.put("reassignSize",reassignHandleService.getReassignSize(ReassignCategory.TASK,MapUtils.getLong(detailMap, "id")));
        }
        detailMap.put("reassign",reassign);
    }

    /**
     * Returns the candidate users for reassignment, excluding the current performer, or null when
     * the ids are empty, the definition forbids reassignment, or no candidates remain.
     */
    private List<TmUserResponseDto> getResign(List<TmActivityResponseDTO> activityDefineCacheList,String tmTaskId,String tmActivityId,String proxyToken, String performerId, Long id){
        if(!StringUtils.isEmpty(tmTaskId) && !StringUtils.isEmpty(tmActivityId)) {
            if (AppAuthContextHolder.getContext().getProxyAuthoredUser()==null  && !StringUtils.isEmpty(proxyToken)) {
                AppAuthContextHolder.getContext().setSecurityToken(null);
                AuthoredUser proxyAuthentication = tokenVerifyService.getUserInfo(proxyToken);
                AppAuthContextHolder.getContext().setProxyToken(proxyToken);
                AppAuthContextHolder.getContext().setProxyAuthoredUser(proxyAuthentication);
            }
            TmActivityResponseDTO tmActivityResponseDTO = null;
            // Reuses a definition already fetched by the caller when the activity id matches;
            // otherwise it asks ThemeMap and adds the result to the list.
            if (activityDefineCacheList != null) {
                Optional<TmActivityResponseDTO> optional = activityDefineCacheList.stream().filter(x -> Objects.equals(x.getActivityId(), tmActivityId)).findFirst();
                if (optional.isPresent()) {
                    tmActivityResponseDTO = optional.get();
                }
            }
            // 如果未找到，从themeMap中查询
            if (tmActivityResponseDTO == null) {
                tmActivityResponseDTO = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
                // 如果从themeMap中查询到，加入list
                if (tmActivityResponseDTO != null && activityDefineCacheList != null) {
                    activityDefineCacheList.add(tmActivityResponseDTO);
                }
            }
            if (tmActivityResponseDTO == null || tmActivityResponseDTO.getAssignConfig() == null || Objects.equals(tmActivityResponseDTO.getAssignConfig().getAssignAble(), false)) {
                return null;
            } else {
                List<TmUserResponseDto> users = null;
                // Configured assignee identities take priority; only when none are configured is
                // every user of the tenant offered.
                if(tmActivityResponseDTO.getAssignConfig().getAssignTo() != null && !CollectionUtils.isEmpty(tmActivityResponseDTO.getAssignConfig().getAssignTo().getIdentities())){
                    users = eocFacadeService.query(tmActivityResponseDTO.getAssignConfig().getAssignTo(), "", null, null);
                } else {
                    // 未配置指派对象时取租户全员
                    users = new ArrayList<>();
                    List<EocTenantAllUserDTO.EocUserDTO> list = eocService.getAllUserByTenant();
                    if(!CollectionUtils.isEmpty(list)){
                        for(EocTenantAllUserDTO.EocUserDTO eocUserDTO : list){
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
                if(!CollectionUtils.isEmpty(users)){
                    // Removes only the first entry that matches the performer; the break also
                    // stops the loop right after the list is changed.
                    for(TmUserResponseDto tmUserResponseDto : users){
                        if(Objects.equals(tmUserResponseDto.getUserId(),performerId)){
                            users.remove(tmUserResponseDto);
                            break;
                        }
                    }
                    //关联应用二次指派校验配置
                    // 判断是否需要根据配置去校验应用权限
                    String appCode = null;
                    // appCode stays null unless the app-permission service says this task must be
                    // checked, and processUserList is called with it either way.
                    if(appPermissionService.checkIsNeedVerify(VerifyAppPermissionEnum.TASK.getValue(), id)){
                        appCode = appPermissionService.getAppCodeByCodeAndType(PtmCardTypeEnum.TASK.getType(), tmActivityId);
                    }
                    // 获取用户与应用权限信息
                    users = reassignHandleService.processUserList(appCode, users);
                    return users;
                }
                return null;
            }
        }else {
            return null;
        }
    }
    /**
     * 代理人待办交互设置
     */
    private void setBacklogProxyData(AuthoredUser user, Map detailMap) {
        // String.valueOf turns a missing performerId into "null", which then matches no proxy
        // target.
        String performerId = String.valueOf(detailMap.get("performerId"));
        if (!Objects.equals(performerId, user.getUserId())) {
            List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
            if (!CollectionUtils.isEmpty(proxyUserResps)) {
                for (ProxyUserResp proxyUserResp : proxyUserResps) {
                    if (Objects.equals(proxyUserResp.getUserId(), performerId)) {
                        UserDTO userDTO = userService.query(proxyUserResp.getUserId());
                        // Falls back to the raw user id when the user service returns no record.
                        detailMap.put("proxiedUserName", userDTO == null ? proxyUserResp.getUserId() : userDTO.getName());
                        return;
                    }
                }
            }
        }
    }

    /**
     * 设置置顶数据
     */
    private void setPinningData(AuthoredUser authoredUser, Map detailMap) {
        // The pinning row is keyed by the map's "id" value, not by backlogId.
        Long backlogId = MapUtils.getLong(detailMap, "id");
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("main_task_id", backlogId);
        queryWrapper.eq("pinning_user_id", authoredUser.getUserId());
        Integer pinningCount = taskPinningUserMapper.selectCount(queryWrapper);
        // Any count above zero marks the item as pinned; a null count counts as not pinned.
        detailMap.put("pinning", pinningCount != null && pinningCount.compareTo(0) > 0 ? true : false);
    }


    /**
     * 获取待办任务分享地址
     */
    public String getTaskShareUrlByBacklogId(Long backlogId, AuthoredUser authoredUser) {
        // An unknown backlog yields an empty string, and no sharing code is created in that case.
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectOne(Wrappers.<PtmBacklog>lambdaQuery().eq(PtmBacklog::getBacklogId, backlogId));
        if (null == ptmBacklog) {
            return "";
        }
        String sharingCode = shareService.createSharingCode(authoredUser, "task", backlogId);
        // The path is appended to getWebUri with no separator added, so any trailing slash must
        // come from the configured value. The query carries the backlog's target tenant and the
        // new sharing code.
        String taskShareUrl = envProperties.getWebUri() + "task/detail/" + backlogId + "?targetTenantId=" + ptmBacklog.getTargetTenantId() + "&shareCode=" + sharingCode;
        return taskShareUrl;
    }
}
