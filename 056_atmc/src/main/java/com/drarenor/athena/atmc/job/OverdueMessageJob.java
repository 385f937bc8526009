/*
 * Runs as a Quartz job that sends an overdue reminder for one backlog. Its job data carries the
 * backlog "id" and a JSON "authoreduser". If the backlog is missing or closed, the job deletes its
 * own key in the message group and stops. Otherwise it loads the backlog's task and passes
 * backlog, task and the deserialized user to the remind service. Any exception is logged as a
 * warning and not rethrown, so Quartz does not see the run as failed.
 */
package com.drarenor.athena.atmc.job;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.google.common.eventbus.AsyncEventBus;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

@Component
public class OverdueMessageJob extends QuartzJobBean{
    private static final Logger log = LoggerFactory.getLogger(OverdueMessageJob.class);
    public static final String BACKLOG_OVERDUE_MESSAGE_GROUP = "backlog-overdue-message";
    /**
     * Group for the overdue-task-creation jobs. OverdueTaskJob uses it when it deletes its own
     * key.
     */
    public static final String BACKLOG_OVERDUE_CREATE_TASK_GROUP = "backlog-overdue-create-task-card";
    @Autowired
    BacklogMapper backlogMapper;

    @Autowired
    TaskMapper taskMapper;

    @Autowired
    UserService userService;

    @Autowired
    private AsyncEventBus localEventBus;

    @Autowired
    private BacklogRemindService backlogRemindService;

    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            doJob(jobExecutionContext);
        }catch (Exception ex){
            log.warn("[job] {}",ex);
        }
    }

    private void doJob(JobExecutionContext jobExecutionContext) throws SchedulerException {
        JobDetail detail = jobExecutionContext.getJobDetail();
        Long id = detail.getJobDataMap().getLong("id");
        Backlog backlog = backlogMapper.selectByIdAndNotClosed(id);
        if(backlog == null){
            // The job key name must be the backlog id in this group, or the delete does not reach
            // the scheduled job and it keeps firing.
            jobExecutionContext.getScheduler().deleteJob(new JobKey(id.toString(),BACKLOG_OVERDUE_MESSAGE_GROUP));
            return;
        }

        Task task = taskMapper.selectById(backlog.getTaskId());
        AuthoredUser authoredUser = JsonUtils.jsonToObject(detail.getJobDataMap().getString("authoreduser"), AuthoredUser.class);
        // The user comes from job data rather than a request, because the job runs outside any web
        // call.
        backlogRemindService.sendTaskChargerBacklogOverdue(backlog, task, authoredUser);
    }
}
