/*
 * Quartz job that, for one PTM backlog record named in its job data, either sends an overdue
 * reminder to the project's person in charge or removes itself once the record is gone or closed.
 * executeInternal wraps doJob with auth-context clearing and turns any exception into a warning
 * log. doJob restores the user from the job data and fetches the backlog, project and project card
 * records through PtmService. It maps those records into Backlog and Task objects for
 * BacklogRemindService.
 */
package com.drarenor.athena.atmc.ptm.job;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;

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
public class PtmBacklogOverdueMessageJob extends QuartzJobBean {

    private static final Logger log = LoggerFactory.getLogger(PtmBacklogOverdueMessageJob.class);

    /**
     * Group of these job keys; together with the backlog id as the job name, it lets doJob find
     * and delete its own job.
     */
    public static final String BACKLOG_OVERDUE_MESSAGE_GROUP = "ptm-backlog-overdue-message";

    @Autowired
    private PtmService ptmService;

    @Autowired
    private BacklogRemindService backlogRemindService;

    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        try {
            // The context is cleared before the run and again in finally, so the user set in doJob
            // applies only to this execution.
            AppAuthContextHolder.clearContext();
            this.doJob(jobExecutionContext);
        } catch (Exception ex) {
            // Exceptions stop here and are only logged, so Quartz never receives a
            // JobExecutionException from this job.
            log.warn("[ptm backlog overdue job] {}", ex);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }


    private void doJob(JobExecutionContext jobExecutionContext) throws SchedulerException {

        JobDetail detail = jobExecutionContext.getJobDetail();
        // The user is stored as JSON under "authoreduser" in the job data and must be set before
        // any PtmService call made on that user's behalf.
        AuthoredUser authoredUser = JsonUtils.jsonToObject(detail.getJobDataMap().getString("authoreduser"), AuthoredUser.class);
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        // The job key must have been registered as (id.toString(), BACKLOG_OVERDUE_MESSAGE_GROUP);
        // otherwise the deleteJob call below matches nothing and the job keeps firing.
        Long id = detail.getJobDataMap().getLong("id");

        PtmBacklogRecordDTO ptmBacklogRecordDTO = ptmService.getBacklogRecord(id);
        // A missing or closed backlog ends the reminder cycle by deleting this job from the
        // scheduler instead of sending anything.
        if (ptmBacklogRecordDTO == null || ptmBacklogRecordDTO.getClosed()) {
            //删除任务
            jobExecutionContext.getScheduler().deleteJob(new JobKey(id.toString(), BACKLOG_OVERDUE_MESSAGE_GROUP));
        } else {
            // The backlog's name fills both name and content, and its plan end time becomes the
            // end time used for the overdue reminder.
            Backlog backlog = Backlog.builder()
                    .id(ptmBacklogRecordDTO.getId())
                    .name(ptmBacklogRecordDTO.getName())
                    .content(ptmBacklogRecordDTO.getName())
                    .bpmActivityId(ptmBacklogRecordDTO.getTaskId())
                    .bpmActivityStepId(ptmBacklogRecordDTO.getActivityId())
                    .endTime(ptmBacklogRecordDTO.getPlanEndTime())
                    .build();
            PtmProjectRecordBO projectRecord = ptmService.getProjectRecord(ptmBacklogRecordDTO.getProjectId());
            PtmProjectCardRecordDTO projectCardRecord = ptmService.getProjectCardRecord(ptmBacklogRecordDTO.getProjectCardId());
            // Project fields supply the person in charge and urgency, and card fields supply
            // identity and timing; a true importance flag becomes 1 and false becomes 0.
            Task task = Task.builder()
                    .id(projectCardRecord.getId())
                    .personInCharge(projectRecord.getPersonInCharge())
                    .personInChargeName(projectRecord.getPersonInChargeName())
                    .importance(projectRecord.getImportance() ? 1 : 0)
                    .emergency(projectRecord.getEmergency())
                    .targetName(projectCardRecord.getTargetName())
                    .tmTaskId(projectCardRecord.getProjectDefCode())
                    .startTime(projectCardRecord.getStartTime())
                    .endTime(projectCardRecord.getEndTime())
                    .mainTaskId(projectCardRecord.getId())
                    .build();

            // The restored user is passed explicitly as well as sitting in the auth context.
            backlogRemindService.sendTaskChargerBacklogOverdue(backlog, task, authoredUser);
        }

    }
}
