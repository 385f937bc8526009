/*
 * Turns newly added backlogs into Quartz jobs that act around the backlog's end time. On an ADD
 * event, the activity definition's overdue rules (a JSON list of maps) are parsed. Each
 * sendMessage rule schedules a repeating message job, and each createExpireTask rule schedules a
 * one-shot task job. Both kinds of job are keyed by the backlog id within their own group and
 * carry the id and the serialized user as job data. Failures during processing are logged rather
 * than thrown back to the bus.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.enentbus.BacklogEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.job.OverdueMessageJob;
import com.drarenor.athena.atmc.job.OverdueTaskJob;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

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
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Component;

@Component
public class CreateTriggerOnBacklogCreatedSubscriber {
    private static final Logger log = LoggerFactory.getLogger(CreateTriggerOnBacklogCreatedSubscriber.class);
    private static final Logger logger = LoggerFactory.getLogger(CreateTriggerOnBacklogCreatedSubscriber.class);

    @Resource
    private SchedulerFactoryBean schedulerFactoryBean;

    @Subscribe
    @AllowConcurrentEvents
    public void addSchedulerJob(BacklogEvent event) {
        // Only ADD operations schedule jobs; every other operator type is ignored.
        if (!OperatorType.ADD.name().equals(event.getOperatorType())) {
            return;
        }
        // Parse errors, missing rule fields and scheduler errors all end up here and are only
        // logged.
        try {
            this.processEvent(event);
        } catch (Exception ex) {
            log.warn("[CreateTriggerOnBacklogCreatedSubscriber] {}", ex);
        }

    }

    private void processEvent(BacklogEvent event) {
        BacklogEventDTO backlogEventDTO = event.getContent();
        // Without a backlog or an activity definition there is nothing to key or configure a job
        // with.
        if (backlogEventDTO == null || backlogEventDTO.getBacklog() == null || backlogEventDTO.getActivityDefine() == null) {
            return;
        }
        Backlog backlog = backlogEventDTO.getBacklog();
        Task task = backlogEventDTO.getTask();
        Scheduler scheduler = schedulerFactoryBean.getScheduler();
        AuthoredUser authoredUser = event.getAuthoredUser();
        ActivityDefine activityDefine = backlogEventDTO.getActivityDefine();
        if (StringUtils.isEmpty(activityDefine.getOverdueRules())) {
            return;
        }
        List<Map> list = JsonUtils.jsonToObject(activityDefine.getOverdueRules(), new TypeReference<List<Map>>() {
        });
        // Rules are handled in list order. An exception thrown by one rule stops the remaining
        // rules, because the create methods catch only SchedulerException.
        for (Map map : list) {
            if (Objects.equals(map.get("processType"), "sendMessage")) {
                createSendMessageJob(scheduler, authoredUser, task, backlog, map);
            } else if (Objects.equals(map.get("processType"), "createExpireTask")) {
                createExpireTaskJob(scheduler, authoredUser, task, backlog, map);
            }
        }
    }

    /**
     * Reads messageContent, delayTime, sendInterval and sendCount from the rule. A missing key
     * throws NullPointerException and a non-numeric value throws NumberFormatException; both are
     * caught in addSchedulerJob.
     */
    private void createSendMessageJob(Scheduler scheduler, AuthoredUser authoredUser, Task task, Backlog backlog, Map map) {
        String messageContent = map.get("messageContent").toString();
        Long delayTime = Long.parseLong(map.get("delayTime").toString());
        Integer sendInterval = Integer.parseInt(map.get("sendInterval").toString());
        Integer sendCount = Integer.parseInt(map.get("sendCount").toString());
        LocalDateTime startTime = backlog.getEndTime();
        // A backlog already past its end time starts two minutes from now instead of at once, and
        // the delay in minutes is added after that. Example: end 10:00, now 10:30 and delay 15
        // give 10:32 plus 15, so 10:47.
        if (startTime.isBefore(LocalDateTime.now())) {
            startTime = LocalDateTime.now().plusMinutes(2L);
        }
        if (delayTime > 0) {
            startTime = startTime.plusMinutes(delayTime);
        }
        SimpleTrigger trigger = null;
        // Otherwise, Quartz's repeat count counts only the repeats after the first firing, so
        // sendCount 3 sends four times, sendInterval minutes apart.
        if (sendCount == -1) { // -1: 无限次
            // Trigger and job both use the backlog id as their name within the
            // backlog-overdue-message group. Scheduling a second job for the same backlog raises a
            // SchedulerException, which is logged below.
            trigger = TriggerBuilder.newTrigger().withIdentity(backlog.getId().toString(), "backlog-overdue-message")
                    .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(sendInterval).repeatForever()).build();
        } else {
            trigger = TriggerBuilder.newTrigger().withIdentity(backlog.getId().toString(), "backlog-overdue-message")
                    .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(sendInterval).withRepeatCount(sendCount)).build();
        }
        // Job data carries the backlog id, the user serialized as a JSON string under
        // authoreduser, and the message text for OverdueMessageJob.
        JobDetail jobDetail = JobBuilder.newJob(OverdueMessageJob.class).withIdentity(backlog.getId().toString(), "backlog-overdue-message")
                .usingJobData("id", backlog.getId())
                .usingJobData("authoreduser", JSONObject.fromObject(authoredUser).toString())
                .usingJobData("messageContent", messageContent).build();
        try {
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            logger.warn("[overdue] {}", e);
        }
    }

    /**
     * Schedules a single OverdueTaskJob run. The start time is derived exactly as for messages,
     * and a repeat count of zero means the one-second interval never applies.
     */
    private void createExpireTaskJob(Scheduler scheduler, AuthoredUser authoredUser, Task task, Backlog backlog, Map map) {
        try {
            Long delayTime = Long.parseLong(map.get("delayTime").toString());
            LocalDateTime startTime = backlog.getEndTime();
            if (startTime.isBefore(LocalDateTime.now())) {
                startTime = LocalDateTime.now().plusMinutes(2L);
            }
            if (delayTime > 0) {
                startTime = startTime.plusMinutes(delayTime);
            }
            // Uses its own group, backlog-overdue-create-task-card, so it can coexist with a
            // message job keyed by the same backlog id.
            SimpleTrigger trigger = TriggerBuilder.newTrigger().withIdentity(backlog.getId().toString(), "backlog-overdue-create-task-card")
                    .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(1).withRepeatCount(0)).build();
            JobDetail jobDetail = JobBuilder.newJob(OverdueTaskJob.class).withIdentity(backlog.getId().toString(), "backlog-overdue-create-task-card")
                    .usingJobData("id", backlog.getId()).usingJobData("authoreduser", JSONObject.fromObject(authoredUser).toString())
                    .build();
            scheduler.scheduleJob(jobDetail, trigger);
            log.info("【创建逾时任务定时器】：{}", startTime);
        } catch (SchedulerException e) {
            logger.warn("[createExpireTaskJob] {}", e);
        }

    }

    private void overdueMessage(Scheduler scheduler, AuthoredUser authoredUser, Backlog backlog) {
        LocalDateTime startTime = backlog.getEndTime();
        if (startTime.isBefore(LocalDateTime.now())) {
            startTime = LocalDateTime.now().plusMinutes(2L);
        }
        SimpleTrigger trigger = TriggerBuilder.newTrigger().withIdentity(backlog.getId().toString(), "backlog")
                .startAt(Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()))
                .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(1).withRepeatCount(0)).build();
    }
}
