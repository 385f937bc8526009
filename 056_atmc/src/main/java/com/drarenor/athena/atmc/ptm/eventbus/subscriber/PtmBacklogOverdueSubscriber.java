/*
 * Reacts to PTM backlog events on a Guava EventBus and, for an overdue backlog, applies each
 * overdue rule defined on the task's activity in the theme map. subscriber resets the auth context
 * around processEvent and turns any exception into a warning log. processEvent puts the event's
 * user into the context and dispatches each rule by its processType. A sendMessage rule schedules
 * a Quartz job carrying the message content, a createExpireTask rule copies the backlog into an
 * overdue card plus assist cards, and a terminateTask rule ends the engine task unless the
 * activity is a merged one.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryService;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmAssistBacklogRequestDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.ptm.job.PtmBacklogOverdueMessageJob;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Component;

/**
 * PTM待办逾期后产生逾期任务卡
 */
@Component
public class PtmBacklogOverdueSubscriber {

    private static final Logger log = LoggerFactory.getLogger(PtmBacklogOverdueSubscriber.class);

    /**
     * Source of the Quartz Scheduler that the reminder job and its trigger are registered with.
     */
    @Resource
    private SchedulerFactoryBean schedulerFactoryBean;
    @Autowired
    private ThemeMapService themeMapService ;
    @Autowired
    private PtmService ptmService ;
    @Autowired
    private PtmBacklogMapper ptmBacklogMapper ;
    @Autowired
    private AuxiliaryService auxiliaryService ;
    @Autowired
    private EocService eocService ;
    @Autowired
    private TaskEngineService taskEngineService;

    /**
     * mq消息处理
     * @param event mq消息
     */
    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmBacklogEvent event) {
        // Clearing first means no user set by an earlier event is seen here; clearing again in
        // finally removes the user set by processEvent even when it fails.
        try {
            //清除上下文
            AppAuthContextHolder.clearContext();
            processEvent(event);
        }catch (Exception ex){
            // Any exception that escapes, such as a NumberFormatException from a malformed rule
            // value, ends handling of this event here, so rules after the failing one are not
            // applied.
            log.warn("PTM 任务逾期后产生逾期任务卡 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        }finally {
            AppAuthContextHolder.clearContext();
        }
    }

    /**
     * 业务处理
     * @param event
     */
    private void processEvent(PtmBacklogEvent event) {
        // Events without a user or backlog, and every operation other than OVERDUE, are ignored
        // silently, because this subscriber receives every PtmBacklogEvent posted to its bus.
        if(event == null || event.getAuthoredUser() == null || event.getBacklog() == null) return ;
        if(!PtmMqOperation.OVERDUE.equals(event.getOperation())) return;

        //设置上下文
        AuthoredUser authoredUser = event.getAuthoredUser();
        // The user stays set for every rule handler below until subscriber clears it in finally.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        //查询活动定义
        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
        // The task definition code is passed as both the first and second argument, with the
        // task-detail page name. The returned overdueRules list of maps drives everything below,
        // and an empty list means there is nothing to do.
        TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(backlog.getTaskDefCode(), backlog.getTaskDefCode(), TmPageName.TASK_DETAIL_NAME.getValue());
        if(tmActivityResponseDTO == null || CollectionUtils.isEmpty(tmActivityResponseDTO.getOverdueRules())) return ;

        log.info("[PtmBacklogOverdueSubscriber] query task activity definition, taskDefCode = {}, OverdueRules = {}", backlog.getTaskDefCode(),JsonUtils.objectToString(tmActivityResponseDTO.getOverdueRules()));
        //定时启动Job
        Scheduler scheduler = schedulerFactoryBean.getScheduler();

        //是否为合并任务
        boolean isMerge = (tmActivityResponseDTO.getMerge() != null && tmActivityResponseDTO.getMerge()) ? true : false ;

        //遍历任务的逾期规则
        tmActivityResponseDTO.getOverdueRules().forEach(map -> {
            // Each rule is a loose map keyed by processType. Unknown types are skipped, and
            // several rules of the same type each run in turn.
            if(Objects.equals(map.get("processType"), "sendMessage")){    //发送消息给当责者
                this.sendMessageToPersonInCharge(scheduler, backlog, authoredUser, map);
            }else if(Objects.equals(map.get("processType"), "createExpireTask")){   //产生逾期任务
                this.createOverdeuBacklog(backlog);
            }else if(!isMerge && Objects.equals(map.get("processType"), "terminateTask")){   //释放任务
                // terminateTask is skipped for merged activities. isMerge is true only when
                // getMerge is non-null and true, so a null merge flag counts as not merged.
                this.terminateTask(backlog);
            }
        });
    }

    /**
     * 发送消息给逾期待办当责者
     * @param map  逾期规则
     */
    private void sendMessageToPersonInCharge(Scheduler scheduler,
                                             PtmBacklogMessageDTO.Backlog backlog,
                                             AuthoredUser user,
                                             Map map){
        // A rule missing any of the four keys is skipped. Values are read through toString, so
        // numbers may arrive as numbers or numeric strings, but non-numeric text throws and aborts
        // the whole event in subscriber.
        if(null == map.get("messageContent") || null == map.get("delayTime")
                || null == map.get("sendInterval") || null == map.get("sendCount") ) return ;

        String messageContent = map.get("messageContent").toString();
        Long delayTime = Long.parseLong(map.get("delayTime").toString());
        Integer sendInterval = Integer.parseInt(map.get("sendInterval").toString());
        Integer sendCount =  Integer.parseInt(map.get("sendCount").toString());

        LocalDateTime startTime = backlog.getPlanEndTime();
        // Start time is the plan end time, or now plus two minutes if the plan end has passed,
        // then plus delayTime minutes when that is positive. Example: a plan end two hours ago
        // with delayTime 30 gives now plus 32 minutes; a future plan end with delayTime 0 is used
        // unchanged.
        if(startTime.isBefore(LocalDateTime.now())) startTime = LocalDateTime.now().plusMinutes(2);
        if(delayTime > 0){
            startTime = startTime.plusMinutes(delayTime);
        }

        SimpleTrigger trigger = null ;
        // sendCount -1 repeats every sendInterval minutes with no end. Otherwise Quartz counts
        // repeats after the first firing, so sendCount 3 fires four times in all. The local start
        // time is turned into an instant through the JVM default zone.
        if(sendCount== -1){ //无限循环
            trigger = TriggerBuilder.newTrigger()
                    .withIdentity(backlog.getBacklogId().toString(),"ptm-backlog-overdue-message")
                    .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(sendInterval).repeatForever()).build();
        }else{
            trigger = TriggerBuilder.newTrigger()
                    .withIdentity(backlog.getBacklogId().toString(),"ptm-backlog-overdue-message")
                    .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(sendInterval).withRepeatCount(sendCount)).build();
        }


        // Job and trigger share the backlog id as their key in the same group, so each backlog has
        // one reminder schedule. Scheduling again for the same backlog makes Quartz throw
        // ObjectAlreadyExistsException, a SchedulerException caught below. The user is stored as a
        // JSON string in the job data, next to the backlog id and the message content.
        JobDetail jobDetail = JobBuilder.newJob(PtmBacklogOverdueMessageJob.class)
                .withIdentity(backlog.getBacklogId().toString(), "ptm-backlog-overdue-message")
                .usingJobData("id", backlog.getBacklogId())
                .usingJobData("authoreduser", JSONObject.fromObject(user).toString())
                .usingJobData("messageContent",messageContent).build();

        try {
            LogDto logDto = new LogDto("PTM任务逾期后，发送消息给当责者开始："+backlog.getBacklogId(), user.getTenantId() + ";" + backlog.getBacklogId());
            log.info(logDto.toString());
            scheduler.scheduleJob(jobDetail, trigger);
        }catch(SchedulerException e){
            LogDto logDto = new LogDto("PTM任务逾期后，发送消息给当责者失败："+backlog.getBacklogId(), user.getTenantId() + ";" + backlog.getBacklogId());
            log.warn(logDto.toString());
            // A scheduling failure is only logged, and the event's remaining rules still run.
            log.warn("[overdue] {}",e);
        }
    }

    /**
     * 创建逾期待办
     * @param backlog
     */
    private void createOverdeuBacklog(PtmBacklogMessageDTO.Backlog backlog){
        //查询对象记录
        PtmProjectRecordBO ptmProjectRecord = ptmService.getProjectRecord(backlog.getProjectId());
        PtmTaskRecordBO ptmTaskRecord = ptmService.getTaskRecord(backlog.getTaskId());

        //查询协助名单
        List<TmUserResponseDto> assistUsers = null ;   //协助者名单
        boolean isChargeInPerson = false ;   //是否为当责者
        // Assistants are looked up from the project definition code, the task definition code and
        // the project's person in charge.
        assistUsers = this.auxiliaryService.getAssistantList(ptmProjectRecord.getProjectDefCode(),
                ptmTaskRecord.getTaskDefCode(), ptmProjectRecord.getPersonInCharge());
        // True only when the backlog's performer appears in the person in charge's assistant list.
        isChargeInPerson = CollectionUtils.isNotEmpty(assistUsers) && assistUsers.stream().filter(c -> Objects.equals(c.getUserId(), backlog.getPerformerId())).findFirst().isPresent();

        //生成逾期待办
        PtmBacklog overdueBacklog = ptmBacklogMapper.selectById(backlog.getBacklogId());
        // The overdue card starts as a copy of the stored original row. It gets a new snowflake
        // id, links back to the original through overdueBacklogId, is assigned to the project's
        // person in charge, has its create and modify dates cleared, and is typed as an overdue
        // backlog.
        overdueBacklog.setBacklogId(SnowflakeIdWorker.getInstance().newId());
        overdueBacklog.setOverdueBacklogId(backlog.getBacklogId());
        overdueBacklog.setPerformerId(ptmProjectRecord.getPersonInCharge());
        overdueBacklog.setPerformerName(ptmProjectRecord.getPersonInChargeName());
        overdueBacklog.setCreateDate(null);
        overdueBacklog.setModifyDate(null);
        overdueBacklog.setType(GlobalConstant.OVERDUE_BACKLOG_TYPE);

        //待办当责不是项目负责人同时也不是项目负责人的协助者
        if(!Objects.equals(backlog.getPerformerId(), ptmProjectRecord.getPersonInCharge()) && !isChargeInPerson){
            //插入待办
            LogDto logDto = new LogDto("PTM任务逾期后，产生逾期任务卡开始，逾期卡待办Id："+overdueBacklog.getBacklogId(), ptmProjectRecord.getTenantId() + ";" + overdueBacklog.getBacklogId());
            log.info(logDto.toString());
            // The performer is neither the person in charge nor one of that person's assistants,
            // so the card goes to the person in charge.
            ptmBacklogMapper.insert(overdueBacklog);
        }else{//待办当责是项目负责人或者项目负责人的协助者
            //查询负责人的直属上级
            EocDirectEmployeeDTO eocDirectEmployeeDTO = eocService.getDirectorEmployeeByUserId(ptmProjectRecord.getPersonInCharge());
            // The performer is the person in charge or one of the assistants, so the card moves up
            // to the person in charge's direct superior from EOC. When no superior is returned, no
            // overdue card is inserted.
            if(eocDirectEmployeeDTO != null){
                overdueBacklog.setPerformerId(eocDirectEmployeeDTO.getUserId());
                overdueBacklog.setPerformerName(eocDirectEmployeeDTO.getUserName());

                //插入待办
                LogDto logDto = new LogDto("PTM任务逾期后，产生逾期任务卡开始，逾期卡待办Id："+overdueBacklog.getBacklogId(), ptmProjectRecord.getTenantId() + ";" + overdueBacklog.getBacklogId());
                log.info(logDto.toString());
                ptmBacklogMapper.insert(overdueBacklog);
            }
        }

        //插入协助逾期待办
        if(CollectionUtils.isNotEmpty(assistUsers)){
            // Whichever branch ran, each assistant gets an assist backlog on the original work
            // item through PTM. With three assistants, addAssistBacklog is called three times.
            assistUsers.forEach(assist -> {
                PtmAssistBacklogRequestDTO assistRequest = PtmAssistBacklogRequestDTO.builder()
                        .workItemId(backlog.getWorkItemId())
                        .performerId(assist.getUserId())
                        .performerName(assist.getUserName())
                        .build();
                ptmService.addAssistBacklog(assistRequest);
            });
        }
    }

    /**
     * 任务逾期后，释放任务
     * @param backlog
     */
    private void terminateTask(PtmBacklogMessageDTO.Backlog backlog) {

        // Each of the three guards (no task id, no task record, empty BPM task uid) logs a warning
        // and returns before anything is terminated or updated.
        Long taskId = backlog.getTaskId();
        if (null == taskId) {
            log.warn("PtmBacklogOverdueSubscriber-terminateTask:taskId为空！");
            return;
        }
        PtmTaskRecordBO ptmTaskRecordBO = ptmService.getTaskRecord(taskId);
        log.info("ptmTaskRecordDTO：{}", ptmTaskRecordBO);
        if (null == ptmTaskRecordBO) {
            log.warn("PtmBacklogOverdueSubscriber-terminateTask:ptmTaskRecordDTO为空！");
            return;
        }
        String taskUid = ptmTaskRecordBO.getBpmTaskUid();
        if (StringUtils.isEmpty(taskUid)) {
            log.warn("PtmBacklogOverdueSubscriber-terminateTask:taskUid为空！");
            return;
        }
        // The engine call takes a list, so the single BPM task uid is wrapped in one.
        List<String> taskUidList = new ArrayList<>();
        taskUidList.add(taskUid);
        LogDto logDto = new LogDto("PTM任务逾期后，非合并逾期任务卡终止任务："+backlog.getBacklogId(), backlog.getTenantId() + ";" + backlog.getBacklogId());
        log.info(logDto.toString());
        //terminateTask
        taskEngineService.batchTerminateTask(taskUidList);

        //待办action置为终止任务
        PtmBacklog updateBacklog = new PtmBacklog();
        // updateById gets a new entity holding only the backlog id and the overdue-terminate
        // action id. This runs after the engine call and sets the original backlog's action to
        // terminated.
        updateBacklog.setBacklogId(backlog.getBacklogId());
        updateBacklog.setActionId("athena_overdue_task_terminate");
        this.ptmBacklogMapper.updateById(updateBacklog);

    }
}
