/*
 * Pulls to-do items from an external source on a Quartz schedule and copies them into the portal's
 * to-do tables. addJob registers a durable job for one source, with a trigger that repeats every
 * pullPeriod hours, and stores the params map in the job data. On each firing, executeInternal
 * reads that map back and pages through either the ESP middle-system service (appAccessModel 0) or
 * the tenant's HTTP endpoint (appAccessModel 1) until has_next is false. It then passes the
 * collected items to handleTodoData, which replaces the stored rows and field definitions and
 * notifies each owner, and finally drops read markers for items no longer returned. pauseJob,
 * resumeJob and deleteJob act on a job by name and group and do nothing when no such job exists.
 */
package com.drarenor.athena.semc.quartz;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.enums.EAIServiceNameEnum;
import com.drarenor.athena.semc.dto.mq.MessageDO;
import com.drarenor.athena.semc.entity.portal.TodoField;
import com.drarenor.athena.semc.entity.portal.TodoList;
import com.drarenor.athena.semc.entity.portal.TodoRead;
import com.drarenor.athena.semc.mapper.portal.TodoFieldMapper;
import com.drarenor.athena.semc.mapper.portal.TodoListMapper;
import com.drarenor.athena.semc.mapper.portal.TodoReadMapper;
import com.drarenor.athena.semc.proxy.esp.service.ESPService;
import com.drarenor.athena.semc.proxy.tripartite.service.TripartiteService;
import com.drarenor.athena.semc.service.mq.MessageSendService;
import com.drarenor.athena.semc.service.portal.TodoFieldService;
import com.drarenor.athena.semc.service.portal.TodoListService;
import com.drarenor.athena.semc.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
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
 * Serves both as the Quartz job body and as a Spring bean that exposes add, pause, resume and
 * delete operations on the scheduler.
 */
@Component
public class ThirdTodoPullTaskJob extends QuartzJobBean {

    private static final Logger log = LoggerFactory.getLogger(ThirdTodoPullTaskJob.class);

    /**
     * Every scheduling method gets its Scheduler from this factory, so all jobs created here share
     * one scheduler.
     */
    @Resource
    private SchedulerFactoryBean schedulerFactoryBean;

    @Autowired
    private ESPService espService;

    @Autowired
    private TripartiteService tripartiteService;

    @Autowired
    private TodoListMapper todoListMapper;

    @Autowired
    private TodoListService todoListService;

    @Autowired
    private TodoFieldMapper todoFieldMapper;

    @Autowired
    private TodoFieldService todoFieldService;

    @Autowired
    private MessageSendService messageSendService;

    @Autowired
    private TodoReadMapper todoReadMapper;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // Any exception is logged and swallowed, so the run ends normally from Quartz's view and
        // the trigger keeps firing on schedule.
        try {
            List<Map<String, Object>> todoLists = new ArrayList<>();
            List<Map<String, Object>> todoFieldList = new ArrayList<>();
            // This is the map addJob stored under the key "params". A missing key or a wrong type
            // throws an exception, which the catch below logs.
            Map<String, Object> params = (Map<String, Object>) context.getJobDetail().getJobDataMap().get("params");
            // The value is unboxed in the comparisons below, so a null throws. Any value other
            // than 0 or 1 skips both fetch loops, and handleTodoData then runs with empty lists.
            Integer appAccessModel = (Integer) params.get("appAccessModel");
            // Optional values default to an empty string when they are absent or empty.
            String id = ObjectUtils.isNotEmpty(params.get("id")) ? params.get("id").toString() : "";
            String appId = ObjectUtils.isNotEmpty(params.get("appId")) ? params.get("appId").toString() : "";
            String appIdCode = ObjectUtils.isNotEmpty(params.get("appIdCode")) ? params.get("appIdCode").toString() : "";
            String tenantsid = ObjectUtils.isNotEmpty(params.get("tenantsid")) ? params.get("tenantsid").toString() : "";
            log.info("ThirdTodoPullTaskJob start. appIdCode:{}, appId:{}", appIdCode, appId);
            // Before the ESP calls, the tenant-only user and the Chinese locale are put into the
            // context holders. Nothing here resets them afterwards.
            if (appAccessModel == 0) {
                AuthoredUser athenaUser = new AuthoredUser();
                athenaUser.setTenantId(tenantsid);
                AppAuthContextHolder.getContext().setAuthoredUser(athenaUser);
                LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
                String middleSystemName = params.get("middleSystemName").toString();
                String middleSystemUid = params.get("middleSystemUid").toString();
                Map<String, String> extHeader = new HashMap<>();
                // Both token headers are sent with empty values.
                extHeader.put("digi-userToken", "");
                extHeader.put("digi-appToken", "");
                // Page numbers start at 1 and increase by one per page until the loop stops.
                int i = 1;
                while (true) {
                    Map<String, Object> parameter = new HashMap<>();
                    parameter.put("page_no", i);
                    parameter.put("page_size", Constants.TODO_MAX_SIZE);
                    parameter.put("tenant_id", tenantsid);
                    Map<String, Object> result = espService.queryByEsp(middleSystemName, middleSystemUid
                            , EAIServiceNameEnum.TO_DO_LIST_QUERY.getServiceName(), extHeader, parameter, null, null);
                    // A response without to_do_list ends paging. Items collected from earlier
                    // pages are kept and still processed.
                    if (Objects.isNull(result.get("to_do_list"))) {
                        log.info("ThirdTodoPullTaskJob 混合云未查询到待办数据");
                        break;
                    } else {
                        List<Map<String, Object>> todoList = (List<Map<String, Object>>) result.get("to_do_list");
                        todoFieldList = (List<Map<String, Object>>) result.get("display_field_list");
                        log.info("ThirdTodoPullTaskJob  混合云待办数据:{}", todoList);
                        // A page's items are kept only if the same page also has display fields.
                        // For example, a page with 50 items and an empty display_field_list adds
                        // nothing.
                        if (CollectionUtils.isNotEmpty(todoList) && CollectionUtils.isNotEmpty(todoFieldList)) {
                            todoLists.addAll(todoList);
                        }
                        log.info("ThirdTodoPullTaskJob 混合云待办任务" + id + "执行成功！");
                        // has_next must be present and boolean. A missing value fails on unboxing,
                        // and the catch then skips handleTodoData, so nothing is written for this
                        // run.
                        boolean has_next = (boolean) result.get("has_next");
                        if (!has_next) {
                            break;
                        }
                        i++;
                    }
                }
            }
            // Non-ESP source: each page is requested from the tenant's domain at the queryAll
            // path, using the same paging body as the ESP path.
            if (appAccessModel == 1) {
                int i = 1;
                while (true) {
                    String domain = params.get("domain").toString();
                    Map<String, Object> bodyMap = new HashMap<>();
                    bodyMap.put("page_no", i);
                    bodyMap.put("page_size", Constants.TODO_MAX_SIZE);
                    bodyMap.put("tenant_id", tenantsid);
                    Map<String, Object> jobData = tripartiteService.queryThirdData(domain + "/tenant/semc/todo/queryAll", "", bodyMap);
                    // A null response ends paging and keeps whatever earlier pages returned.
                    if (null == jobData) {
                        log.info("ThirdTodoPullTaskJob 非混合云未查询到待办数据");
                        break;
                    } else {
                        List<Map<String, Object>> todoList = (List<Map<String, Object>>) jobData.get("to_do_list");
                        todoFieldList = (List<Map<String, Object>>) jobData.get("display_field_list");
                        log.info("ThirdTodoPullTaskJob 非混合云待办数据:{}", todoList);
                        if (CollectionUtils.isNotEmpty(todoList) && CollectionUtils.isNotEmpty(todoFieldList)) {
                            todoLists.addAll(todoList);
                        }
                        log.info("ThirdTodoPullTaskJob 非混合云待办任务" + id + "执行成功！");
                        boolean hasNext = (boolean) jobData.get("has_next");
                        if (!hasNext) {
                            break;
                        }
                        i++;
                    }
                }
            }
            // Runs for both access models, even when no items were fetched.
            handleTodoData(todoLists, todoFieldList, appId, appIdCode);
            // Loads every read marker for this app so that markers for vanished items can be
            // removed.
            List<TodoRead> todoReadList = todoReadMapper.selectList(getToDoReadWrapepr(appId));
            // Cleanup runs only when both lists are non-empty. If nothing was fetched, all read
            // markers stay.
            if (CollectionUtils.isNotEmpty(todoReadList) && CollectionUtils.isNotEmpty(todoLists)) {
                for (TodoRead todoRead : todoReadList) {
                    // A marker survives only if some fetched item matches both its id and its
                    // owner. For example, marker (A, u1) against fetched (A, u2) is deleted. The
                    // items skipped in handleTodoData for an empty id or owner are still checked
                    // here.
                    List<Map<String, Object>> result = todoLists.stream().filter(it -> it.get("to_do_id").toString().equals(todoRead.getToDoId())
                            && it.get("to_do_owner").toString().equals(todoRead.getToDoUser())).collect(Collectors.toList());
                    if (result.size() == 0) {
                        // Deletes exactly one marker, identified by app, to-do id and user.
                        QueryWrapper deleteWrapper = new QueryWrapper();
                        deleteWrapper.eq("app_id", appId);
                        deleteWrapper.eq("to_do_id", todoRead.getToDoId());
                        deleteWrapper.eq("to_do_user", todoRead.getToDoUser());
                        todoReadMapper.delete(deleteWrapper);
                    }
                }
            }
        } catch (Exception e) {
            log.error("ThirdTodoPullTaskJob error  e:{}", e);
        }
    }

    public void addJob(Map<String, Object> params) {
        try {
            String id = params.get("id").toString();
            Integer pullPeriod = (Integer) params.get("pullPeriod");
            Scheduler scheduler = schedulerFactoryBean.getScheduler();
            //构建job信息
            JobDetail jobDetail = JobBuilder.newJob(ThirdTodoPullTaskJob.class).withIdentity(
                    "ThirdTodoPullTaskJob", "TodoJob_" + id).storeDurably(true).build();
            // executeInternal reads this map back under the same "params" key.
            jobDetail.getJobDataMap().put("params", params);
            //触发时间点：每隔pullPeriod小时执行一次
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("ThirdTodoPullTaskJob", "TodoTrigger_" + id)
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInHours(pullPeriod).repeatForever()).build();
            //交由Scheduler安排触发
            scheduler.scheduleJob(jobDetail, trigger);
            // Starts the shared scheduler in case it is not yet running, so the new trigger can
            // fire.
            scheduler.start();
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停任务
     */
    public void pauseJob(String name, String group) throws SchedulerException {
        Scheduler scheduler = schedulerFactoryBean.getScheduler();
        JobKey jobKey = new JobKey(name, group);
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        // An unknown key returns silently instead of throwing.
        if (jobDetail == null) {
            return;
        }
        scheduler.pauseJob(jobKey);
    }

    /**
     * 任务恢复执行
     */
    public void resumeJob(String name, String group) throws SchedulerException {
        Scheduler scheduler = schedulerFactoryBean.getScheduler();
        JobKey jobKey = new JobKey(name, group);
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail == null) {
            return;
        }
        // Resumes all triggers of the job that were paused by pauseJob.
        scheduler.resumeJob(jobKey);
    }

    /**
     * 删除任务
     */
    public void deleteJob(String name, String group) throws Exception {
        Scheduler scheduler = schedulerFactoryBean.getScheduler();
        JobKey jobKey = new JobKey(name, group);
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail == null) {
            return;
        }
        // In Quartz, deleting a job also removes its triggers, so the pull stops.
        scheduler.deleteJob(jobKey);
    }

    /**
     * 获取待办sql
     *
     * @return QueryWrapper
     */
    public QueryWrapper getToDoWrapepr(String appId, List<TodoList> todoListDtos) {
        // Each condition is added only when it has a value. If appId is empty and no item has an
        // account id, the wrapper has no condition at all.
        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        // Blank account ids are dropped and duplicates are kept. For example, items for accounts
        // a1, a1 and "" give in (a1, a1).
        List<String> accountIdList = todoListDtos.stream().map(TodoList::getAccountId).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(accountIdList)) {
            queryWrapper.in("account_id", accountIdList);
        }
        return queryWrapper;
    }

    /**
     * 获取已读待办sql
     *
     * @return QueryWrapper
     */
    public QueryWrapper getToDoReadWrapepr(String appId) {
        // If appId is empty, the wrapper has no condition and matches every read marker.
        QueryWrapper queryWrapper = new QueryWrapper();
        if (StringUtils.isNotEmpty(appId)) {
            queryWrapper.eq("app_id", appId);
        }
        return queryWrapper;
    }

    public void handleTodoData(List<Map<String, Object>> todoList, List<Map<String, Object>> todoFieldList
            , String appId, String appIdCode) {
        List<TodoList> todoListDtos = new ArrayList<>();
        List<TodoField> todoFieldListDtos = new ArrayList<>();
        List<String> todoUserList = new ArrayList<>();
        // to_do_id, to_do_owner and account_id must not be null, because toString is called on
        // each. An item whose id or owner is empty is skipped.
        for (Map<String, Object> map : todoList) {
            TodoList todo = new TodoList();
            String todoId = map.get("to_do_id").toString();
            String todoUser = map.get("to_do_owner").toString();
            String accountId = map.get("account_id").toString();
            if (StringUtils.isEmpty(todoId) || StringUtils.isEmpty(todoUser)) {
                continue;
            }
            // Source 2 marks rows that were pulled by this job.
            todo.setToDoSource(2);
            todo.setAppName("");
            todo.setAppId(appId);
            todo.setAppIdCode(appIdCode);
            todo.setAccountId(accountId);
            todo.setToDoId(todoId);
            String toDoUrl = map.get("to_do_url") == null ? "" : map.get("to_do_url").toString();
            todo.setToDoUrl(toDoUrl);
            String mobileUrl = map.get("to_do_mobile_url") == null ? "" : map.get("to_do_mobile_url").toString();
            todo.setMobileUrl(mobileUrl);
            todo.setToDoUser(todoUser);
            String toDoData = map.get("to_do_data") == null ? "" : map.get("to_do_data").toString();
            todo.setToDoData(toDoData);
            // Rows are recreated on each pull, so every inserted row starts as not completed and
            // unread.
            todo.setIsCompleted(0);
            todo.setIsRead(0);
            String mobileMainTitle = map.get("mobile_main_title") == null ? "" : map.get("mobile_main_title").toString();
            todo.setMobileMainTitle(mobileMainTitle);
            String mobileSubTitle = map.get("mobile_sub_title") == null ? "" : map.get("mobile_sub_title").toString();
            todo.setMobileSubTitle(mobileSubTitle);
            String mobileLabel = map.get("mobile_label") == null ? "" : map.get("mobile_label").toString();
            todo.setMobileLabel(mobileLabel);
            todo.setTenantId("");
            todo.setCreateTime(DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
            todoListDtos.add(todo);
            // Owners are collected once each, in the order first seen, so each owner gets one push
            // however many items they have.
            if (!todoUserList.contains(todoUser)) {
                todoUserList.add(todoUser);
            }
        }
        for (Map<String, Object> fieldmap : todoFieldList) {
            TodoField field = new TodoField();
            field.setAppId(appId);
            String displayName = fieldmap.get("display_name") == null ? "" : fieldmap.get("display_name").toString();
            field.setDisplayName(displayName);
            // display_order must be integer text. Other text throws NumberFormatException before
            // any delete runs, so the stored data stays unchanged.
            Integer displayOrder = fieldmap.get("display_order") == null ? null : Integer.parseInt(fieldmap.get("display_order").toString());
            field.setDisplayOrder(displayOrder);
            String bindingDataKey = fieldmap.get("binding_data_key") == null ? "" : fieldmap.get("binding_data_key").toString();
            field.setBindingDataKey(bindingDataKey);
            field.setCreateTime(DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
            todoFieldListDtos.add(field);
        }
        // The old rows for this app and these accounts are removed before the inserts. If no items
        // were built, the filter is app_id only, so all of the app's rows are removed.
        todoListMapper.delete(getToDoWrapepr(appId, todoListDtos));
        // 添加待办
        if (CollectionUtils.isNotEmpty(todoListDtos)) {
            // Inserts in slices of 1000. For example, 2500 rows are saved as 0–999, 1000–1999 and
            // 2000–2499.
            if (todoListDtos.size() > 1000) {
                for (int i = 0; i < todoListDtos.size(); i += 1000) {
                    List<TodoList> batchEntities = todoListDtos.subList(i, Math.min(i + 1000, todoListDtos.size()));
                    todoListService.saveBatch(batchEntities);
                }
            } else {
                todoListService.saveBatch(todoListDtos);
            }
        }
        // 待办列表头部字段
        if (CollectionUtils.isNotEmpty(todoFieldListDtos)) {
            // Fields are replaced only when new ones arrived. Otherwise the existing field
            // definitions are kept.
            QueryWrapper delFieldWrapper = new QueryWrapper();
            delFieldWrapper.eq("app_id", appId);
            todoFieldMapper.delete(delFieldWrapper);
            todoFieldService.saveBatch(todoFieldListDtos);
        }
        // 向用户推送消息
        pushToUser(appId, todoUserList);
    }

    // 向用户推送消息
    public void pushToUser(String appCode, List<String> verifyUserldList) {
        // appCode receives the appId. Each user is sent a message separately; a failed send is
        // logged and the loop moves on to the next user.
        for (String verifyUserld : verifyUserldList) {
            try {
                MessageDO payload = new MessageDO();
                payload.setAppId(appCode);
                payload.setUserId(verifyUserld);
                payload.setType(Constants.VALID_STATUS_UNUSABLE);
                messageSendService.sendToClient(verifyUserld, payload, "SEMC_TODO_USER");
            } catch (Exception e) {
                log.info("【pushToUser-sendToClient发送MQTT异常】verifyUserld：{},error：{}", verifyUserld, e);
            }
        }
    }
}
