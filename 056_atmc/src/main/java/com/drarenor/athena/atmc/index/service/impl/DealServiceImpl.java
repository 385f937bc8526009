/*
 * Builds the home-page summary of to-do work and the red-dot change indicator for one user.
 * hoverList merges regular and BPM project cards and backlog cards, then dealResult splits the
 * backlogs into due-today or overdue and advance groups. It compares advance ids with the set
 * stored in Redis on the previous call to count the new ones. redDotClick records the click time
 * in Redis. redDotQuery reports a change when no click is recorded or when the latest task or
 * workitem modify date is later than the recorded click.
 */
package com.drarenor.athena.atmc.index.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.impl.BpmTodoBacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.index.data.resp.IndexDealResp;
import com.drarenor.athena.atmc.index.service.DealService;
import com.drarenor.athena.atmc.project.service.BpmProjectHandleService;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundSetOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DealServiceImpl implements DealService {

    @Autowired
    private ProjectHandleService projectHandleService;

    @Autowired
    private BpmProjectHandleService bpmProjectHandleService;

    @Autowired
    private TodoBacklogQueryService backlogCardQueryService;

    @Autowired
    private BpmTodoBacklogQueryService bpmBacklogCardQueryService;

    /**
     * redDotClick writes the red-dot key through this template, and checkHashChanged reads the
     * same key through the stringRedisTemplate field.
     */
    @Autowired
    private StringRedisTemplate strRedisTemplate;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;


    @Override
    public IndexDealResp hoverList(AuthoredUser user, String clientId) {

        // 查询当前用户处的所有被代办用户
        List<ProxyUserResp> proxyUserResps = projectHandleService.getProxyTargetUsers(user.getUserId(), user.getToken());

        // 获得今天待办任务清单
        List<ProjectCardDTO> projectList = projectHandleService.getProjectList(user, clientId, true, proxyUserResps);
        // BPM project cards are appended to the regular list, so the response carries both kinds
        // in one list.
        projectList.addAll(bpmProjectHandleService.getProjectList(user, clientId, true, proxyUserResps));

        // 获取backlog列表
        List<TaskCardDTO> taskCardList = backlogCardQueryService.getBacklogListByTenantIdAndUserIdAndCode(user, clientId);
        // BPM backlog cards join the regular ones before classification, so both kinds are counted
        // together.
        taskCardList.addAll(bpmBacklogCardQueryService.getBacklogListByTenantIdAndUserIdAndCode(user,clientId));

        return dealResult(user, projectList, taskCardList);
    }

    @Override
    public boolean redDotQuery(AuthoredUser user, String clientId) {

        // 获取任务最后修改时间
        LocalDateTime projectModifyDate = taskMapper.selectMainTaskLastModifyDate(user.getUserId(), user.getTenantId());
        LocalDateTime taskModifyDate = bpmActivityWorkitemMapper.selectLastModifyDate(user.getUserId(), user.getTenantId());

        // Each source is compared with the same recorded click time. A null modify date counts as
        // unchanged.
        boolean projectResult = checkHashChanged(user, projectModifyDate);
        boolean taskResult = checkHashChanged(user, taskModifyDate);

        return projectResult || taskResult;
    }

    @Override
    public int redDotClick(AuthoredUser user, String clientId) {

        // Must match the key built in checkHashChanged, or the click is never seen by redDotQuery.
        String reddotKey = "atmc:index:reddot:" + user.getTenantId() + ":" + user.getUserId();
        //获取当前日期时间
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Stored in the pattern that checkHashChanged parses, so changing one pattern without the
        // other breaks the parse.
        String nowTime=LocalDateTime.now().format(df);
        // After the 7-day expiry the key is gone, and checkHashChanged returns true whenever a
        // modify date exists.
        strRedisTemplate.opsForValue().set(reddotKey,nowTime, 7, TimeUnit.DAYS);

        return 1;
    }

    /**
     * Fills the response with due-today or overdue backlogs, the advance count, the project list
     * and the count of advance backlogs not present in the last stored Redis set. The method also
     * replaces that Redis set with this call's advance ids.
     */
    private IndexDealResp dealResult(AuthoredUser user,List<ProjectCardDTO> projectList,List<TaskCardDTO> taskCardList) {
        IndexDealResp resp = new IndexDealResp();
        // 逾期/当日
        List<TaskCardDTO> todayTaskList = new ArrayList<>();

        // 时间
        LocalDate localDate = LocalDate.now();

        // 任务提前条数
        AtomicInteger taskAdvanceNum = new AtomicInteger(0);
        // 每次查询任务的结果
        Set<String> localBackLogSet = new HashSet<>();
        // 本次提前任务id，用于存储
        Set<String> remoteBackLogSet = new HashSet<>();


        if (null != taskCardList) {
            for (TaskCardDTO temp : taskCardList) {
                // Backlogs without an end time are skipped, so they are neither counted nor
                // listed.
                if (null == temp.getEndTime()) {
                    continue;
                }
                // 计算距结束日期的天数
                long differ = calcTime(localDate, temp.getEndTime());
                // 逾期 or 当天
                if(differ != 0 && !temp.isOverdue()){
                    // Reaching here means the end date is not today and the card is not flagged
                    // overdue. A positive day count is an advance task. A negative count is
                    // dropped from every list. For example, an end date three days ahead gives 3
                    // and is counted, while an overdue flag sends the card to the today list
                    // whatever its count.
                    if (differ > 0) {
                        taskAdvanceNum.getAndIncrement();
                        localBackLogSet.add(String.valueOf(temp.getBacklogId()));
                        remoteBackLogSet.add(String.valueOf(temp.getBacklogId()));
                    }
                    continue;
                }
                // This list holds cards due today (0 days) and cards flagged overdue.
                todayTaskList.add(temp);
            }
        }
        String advanceNewKey = "atmc:index:deal:advance:" + user.getTenantId()+":"+user.getUserId();
        // redis 中上次记录的提前任务id集合
        BoundSetOperations operations = stringRedisTemplate.boundSetOps(advanceNewKey);
        // Ids stored by the previous call. These can be null, so the difference step is guarded.
        Set<String> resultSet = operations.members();
        // redis 中不为null， 则进行2个集合做差集，获得新增的提前任务
        if (resultSet != null) {
            // Leaves only ids new since the last call. For example, current {1,2,3} minus stored
            // {2,3,4} leaves {1}, so advancedCountNew is 1.
            localBackLogSet.removeAll(resultSet);
        }
        // 删除原key
        stringRedisTemplate.delete(advanceNewKey);
        // 放入新key
        for (String str : remoteBackLogSet) {
            operations.add(str);
        }
        // If the user makes no call for 36 hours, the set expires and every advance task counts as
        // new on the next call.
        stringRedisTemplate.expire(advanceNewKey, 36, TimeUnit.HOURS);

        resp.setAdvancedCount(taskAdvanceNum.intValue());
        resp.setTaskList(todayTaskList);
        resp.setProjectList(projectList);
        resp.setAdvancedCountNew(localBackLogSet.size());

        return resp;
    }

    /**
     * Whole days from today to the end date's calendar date, ignoring the time of day. For
     * example, an end time early tomorrow gives 1, and a past date gives a negative number.
     */
    private long calcTime(LocalDate localDate,LocalDateTime dateTime) {
        return localDate.until(dateTime.toLocalDate(), ChronoUnit.DAYS);
    }

    private boolean checkHashChanged(AuthoredUser user, LocalDateTime lastModifyDate) {
        if(lastModifyDate == null){
            return false;
        }
        String reddotKey = "atmc:index:reddot:" + user.getTenantId()+":"+user.getUserId();
        String lastTime = stringRedisTemplate.opsForValue().get(reddotKey);
        // With no recorded click, any existing modify date counts as a change.
        if(StringUtils.isEmpty(lastTime)){
            return true;
        }
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime ldt = LocalDateTime.parse(lastTime, df);
        // Both times are compared as epoch seconds in the system zone. Equal seconds count as no
        // change.
        return ldt.atZone(ZoneId.systemDefault()).toEpochSecond() < lastModifyDate.atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
