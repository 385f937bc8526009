/*
 * Quartz job that pages through a third-party app's message list and hands all the messages to
 * ThirdSystemMessageService in one request. addJob stores the registration params in the
 * JobDataMap and schedules a repeating trigger whose groups are keyed by the registration id.
 * executeInternal reads those params back on each firing. Before fetching, it sets the tenant in
 * the auth context and a simplified Chinese locale on the worker thread. deleteJob removes a job
 * by name and group if that job exists.
 */
package com.drarenor.athena.semc.quartz;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.dto.message.ReceiveThirdMessageReq;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;
import com.drarenor.athena.semc.proxy.esp.service.ESPService;
import com.drarenor.athena.semc.proxy.tripartite.service.TripartiteService;
import com.drarenor.athena.semc.service.message.ThirdSystemMessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Component;

/**
 * Pulls the messages of a third-party app every pullPeriod hours, like ThirdTodoPullTaskJob does for
 * to-dos, and stores them as received messages.
 */
@Component
public class ThirdMessagePullTaskJob extends QuartzJobBean {

    private static final Logger log = LoggerFactory.getLogger(ThirdMessagePullTaskJob.class);

    /**
     * Service name sent to ESP when the app is reached through the middle platform.
     */
    private static final String MESSAGE_LIST_QUERY = "message.list.query";

    @Resource
    private SchedulerFactoryBean schedulerFactoryBean;

    @Autowired
    private ESPService espService;

    @Autowired
    private TripartiteService tripartiteService;

    @Autowired
    private ThirdSystemMessageService thirdSystemMessageService;

    @Override
    @SuppressWarnings("unchecked")
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        try {
            Map<String, Object> params = (Map<String, Object>) context.getJobDetail().getJobDataMap().get("params");
            Integer appAccessModel = (Integer) params.get("appAccessModel");
            // Missing or empty values become empty strings, so the log and the request never see
            // null.
            String id = ObjectUtils.isNotEmpty(params.get("id")) ? params.get("id").toString() : "";
            String appId = ObjectUtils.isNotEmpty(params.get("appId")) ? params.get("appId").toString() : "";
            String appCode = ObjectUtils.isNotEmpty(params.get("appCode")) ? params.get("appCode").toString() : "";
            String tenantsid = ObjectUtils.isNotEmpty(params.get("tenantsid")) ? params.get("tenantsid").toString() : "";
            log.info("ThirdMessagePullTaskJob start. id:{}, appCode:{}, appId:{}", id, appCode, appId);
            AuthoredUser athenaUser = new AuthoredUser();
            athenaUser.setTenantId(tenantsid);
            // The tenant goes into the thread's auth context because no incoming request carries
            // it.
            AppAuthContextHolder.getContext().setAuthoredUser(athenaUser);
            LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
            List<Map<String, Object>> messageList = new ArrayList<>();
            int i = 1;
            while (true) {
                Map<String, Object> parameter = new HashMap<>();
                parameter.put("page_no", i);
                parameter.put("page_size", Constants.TODO_MAX_SIZE);
                parameter.put("tenant_id", tenantsid);
                Map<String, Object> result;
                // appAccessModel 0 reads through ESP with empty token headers. Any other value,
                // including null, posts straight to the app's domain.
                if (Integer.valueOf(0).equals(appAccessModel)) {
                    Map<String, String> extHeader = new HashMap<>();
                    extHeader.put("digi-userToken", "");
                    extHeader.put("digi-appToken", "");
                    // This branch needs middleSystemName and middleSystemUid in params, because
                    // toString is called on both.
                    result = espService.queryByEsp(params.get("middleSystemName").toString(), params.get("middleSystemUid").toString(),
                            MESSAGE_LIST_QUERY, extHeader, parameter, null, null);
                } else {
                    result = tripartiteService.queryThirdData(params.get("domain") + "/tenant/semc/message/queryAll", "", parameter);
                }
                // A null result or a missing message_list ends paging, and the pages already
                // collected are kept.
                if (result == null || result.get("message_list") == null) {
                    break;
                }
                messageList.addAll((List<Map<String, Object>>) result.get("message_list"));
                // Paging goes on only when has_next is Boolean true. For example, if page 1
                // answers true and page 2 answers false, both pages are collected and paging stops
                // after the second request.
                if (!Boolean.TRUE.equals(result.get("has_next"))) {
                    break;
                }
                i++;
            }
            if (CollectionUtils.isEmpty(messageList)) {
                log.info("ThirdMessagePullTaskJob no message. id:{}", id);
                return;
            }
            ReceiveThirdMessageReq req = new ReceiveThirdMessageReq();
            req.setAppId(appId);
            req.setAppCode(appCode);
            // Round-trips the maps through JSON to turn them into ThirdMessageInfo objects.
            req.setMessageList(JSON.parseArray(JSON.toJSONString(messageList), ThirdMessageInfo.class));
            thirdSystemMessageService.receiveMessage(req);
            log.info("ThirdMessagePullTaskJob {} messages of task {} saved", messageList.size(), id);
        } catch (Exception e) {
            log.error("ThirdMessagePullTaskJob error", e);
        }
    }

    public void addJob(Map<String, Object> params) {
        try {
            // id and pullPeriod must be present, and pullPeriod must be an Integer number of
            // hours; for example, 6 fires every six hours.
            String id = params.get("id").toString();
            Integer pullPeriod = (Integer) params.get("pullPeriod");
            Scheduler scheduler = schedulerFactoryBean.getScheduler();
            // Every registration uses the name ThirdMessagePullTaskJob, and the group
            // MessageJob_<id> keeps registrations apart. deleteJob therefore needs that same name
            // and group.
            JobDetail jobDetail = JobBuilder.newJob(ThirdMessagePullTaskJob.class).withIdentity(
                    "ThirdMessagePullTaskJob", "MessageJob_" + id).storeDurably(true).build();
            // executeInternal reads this map back under the params key.
            jobDetail.getJobDataMap().put("params", params);
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("ThirdMessagePullTaskJob", "MessageTrigger_" + id)
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInHours(pullPeriod).repeatForever()).build();
            // Scheduling an id whose job key already exists raises a SchedulerException, which is
            // only logged.
            scheduler.scheduleJob(jobDetail, trigger);
            scheduler.start();
        } catch (SchedulerException e) {
            log.error("add ThirdMessagePullTaskJob error", e);
        }
    }

    public void deleteJob(String name, String group) throws Exception {
        Scheduler scheduler = schedulerFactoryBean.getScheduler();
        JobKey jobKey = new JobKey(name, group);
        // Unknown keys return quietly, so deleting twice, or before adding, does nothing.
        if (scheduler.getJobDetail(jobKey) == null) {
            return;
        }
        scheduler.deleteJob(jobKey);
    }
}
