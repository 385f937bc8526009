/*
 * Runs on a configured cron and, under a Redis lock, turns the local app sync configs into Quartz
 * jobs that run DataSyncQuartzJobExecution. For each enabled config, createJob logs in for the
 * config's tenant and fetches value schemes from the operate platform with the returned token. It
 * keeps the schemes that match the config's product, then registers one cron trigger per entity
 * type through createScheduleJob. The scheduled run passes "system" as the execute type. A
 * "manual" caller gets one job per matching scheme for a single entity type, timed three seconds
 * ahead. Jobs are keyed by execute type, tenant, product and entity type, so rescheduling replaces
 * the earlier job.
 */
package com.drarenor.athena.agiledataquery.synonym.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.clients.IamService;
import com.drarenor.athena.agiledataquery.config.RedisLock;
import com.drarenor.athena.agiledataquery.synonym.dataSync.dao.SyncAppInfoDao;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.EntityTypeConfig;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.LocalAppInfo;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.CronEntity;
import com.drarenor.athena.agiledataquery.synonym.domain.ExecuteFrequency;
import com.drarenor.athena.agiledataquery.synonym.domain.JobEntity;
import com.drarenor.athena.agiledataquery.synonym.http.OperatePlatformApiServiceHelper;
import com.drarenor.athena.agiledataquery.synonym.util.DateTimeToCronUtils;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Configuration
@EnableScheduling
@Component
@Slf4j
public class DataSynchronizationTask {
    /**
     * When this is empty the scheduled run exits at once; otherwise it is copied into every
     * JobEntity.
     */
    @Value("${currEnv}")
    private String currEnv;

    @Autowired
    private RedisLock redisLock;

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private OperatePlatformApiServiceHelper operatePlatformApiServiceHelper;

    @Autowired
    private SyncAppInfoDao syncAppInfoDao;

    @Autowired
    private IamService iamService;
    /**
     * The cron comes from the "task-cron" property. The lock lets only one instance rebuild the
     * jobs in a run, and it expires after 300000 ms even if it is never released.
     */
    @Scheduled(cron = "${task-cron}")
    public void getData() {
        log.info("======start dataSynchronizationTask======");
        if(StringUtils.isEmpty(currEnv)){
            log.info("当前环境没有配置");
            return;
        }
        // Stays null unless tryLock succeeds, so finally only calls unlock with a token this run
        // actually obtained.
        String dataSynchronizationTaskLock = null;
        try {
            //300s锁一次
            dataSynchronizationTaskLock = redisLock.tryLock("dataSynchronizationTaskLock", 300000L);
            // A null token means another holder has the lock; this run then only logs and
            // schedules nothing.
            if (dataSynchronizationTaskLock != null) {
                // 获取当前环境 产品信息列表
                List<LocalAppInfo> configs = syncAppInfoDao.getAll();
                if (CollectionUtils.isEmpty(configs)) {
                    log.info("未获取到数据同步配置");
                    return;
                }
                // With "system" the entity type argument is not used, because only the manual
                // branch filters on it.
                createJob(configs,"system","");
            } else {
                log.info("======没有同步数据任务的锁======");
            }
        } catch (Exception e) {
            // Any exception, such as a scheduler error for one config, ends the whole pass, so
            // later configs are skipped until the next run; the lock is still released.
            log.error(e.toString());
        } finally {
            if (dataSynchronizationTaskLock != null) {
                log.info("释放锁dataSynchronizationTaskLock：{}", dataSynchronizationTaskLock);
                redisLock.unlock("dataSynchronizationTaskLock", dataSynchronizationTaskLock);
            }
        }
        log.info("======finish dataSynchronizationTaskLock======");
    }

    /**
     * Throws on scheduler failures. When executeType is "manual", only schemes whose entity type
     * equals entityType are scheduled; any other value uses the entity switches stored for the
     * app.
     */
    public void createJob(List<LocalAppInfo> configs,String executeType,String entityType) throws Exception {
        for (LocalAppInfo config:configs) {
            if(config.getEffectiveness() && config.getAppSwitch()){
                //查询服务 --》取值方案配置
                List<EntityTypeConfig> entityConfigList = syncAppInfoDao.findEntityConfigList(config.getAppName(), config.getAppType());
                // ① 先登录拿到token
                Object login = iamService.login(config.getTenantId());
                // The login result's type is not fixed here, so it is serialized and re-parsed to
                // read it as a JSONObject.
                JSONObject loginJsonObject = JSON.parseObject(JSON.toJSONString(login));
                String token = null;
                // The token is kept only when the response names the same tenant; otherwise
                // apiInvoke is called with a null token.
                if(StringUtils.equals(config.getTenantId() , loginJsonObject.getString("tenantId"))){
                    token = loginJsonObject.getString("token");
                    log.info("创建任务-登录接口已返回token");
                }
                // ② 从运营平台读取取值方案配置
                JSONObject invoke = operatePlatformApiServiceHelper.apiInvoke(HttpMethod.GET, "{}", "/platform/value/all", token);
                List<CronEntity> list = new ArrayList<>();
                if(Objects.nonNull(invoke)){
                    // Each element of "rows" is re-parsed into a CronEntity; a missing or empty
                    // "rows" leaves the list empty.
                    JSONArray data = invoke.getJSONArray("rows");
                    if(!CollectionUtils.isEmpty(data)){
                        for (int i = 0; i < data.size(); i++) {
                            CronEntity cronEntity = JSONObject.parseObject(JSON.toJSONString(data.get(i)), CronEntity.class);
                            list.add(cronEntity);
                        }
                    }
                }

                if(CollectionUtils.isEmpty(list)){
                    log.info("未获取到运营平台取值方案配置");
                    // This skips only the current config; configs after this one in the list are
                    // still processed in this pass.
                    continue;
                }
                //③ 根据取值方案和配置，筛选需要创建任务的实体
                //立即执行
                List<CronEntity> cronEntities = new ArrayList<>();
                // Manual runs match product type, product code and the one requested entity type
                // exactly.
                if("manual".equals(executeType)){
                    //筛选entity
                    cronEntities = list.stream().filter(
                            cronEntity -> StringUtils.equals(config.getAppType(),cronEntity.getProductType())
                                    && StringUtils.equals(config.getAppCode(),cronEntity.getProductCode())
                                    && StringUtils.equals(cronEntity.getEntityType(),entityType)
                    ).collect(Collectors.toList());
                }else{
                    // With no stored entity config, every scheme of this product is scheduled.
                    if (CollectionUtils.isEmpty(entityConfigList)){
                        cronEntities = list.stream().filter(
                                cronEntity -> StringUtils.equals(config.getAppType(),cronEntity.getProductType())
                                        && StringUtils.equals(config.getAppCode(),cronEntity.getProductCode())
                        ).collect(Collectors.toList());
                    }else{
                        // Only entity types whose switch is TRUE count; a null switch counts as
                        // off. If none are on, cronEntities stays empty and nothing is scheduled
                        // for this config.
                        List<EntityTypeConfig> collect = entityConfigList.stream().filter(e -> Boolean.TRUE.equals(e.getEntitySwitch())).collect(Collectors.toList());
                        if(!CollectionUtils.isEmpty(collect)){
                            List<String> entityTypes = collect.stream().map(EntityTypeConfig::getEntityTypeName).collect(Collectors.toList());
                            //筛选entity
                            cronEntities = list.stream().filter(
                                    cronEntity -> StringUtils.equals(config.getAppType(),cronEntity.getProductType())
                                            && StringUtils.equals(config.getAppCode(),cronEntity.getProductCode())
                                            && entityTypes.contains(cronEntity.getEntityType())
                            ).collect(Collectors.toList());
                        }
                    }
                }

                if(!CollectionUtils.isEmpty(cronEntities)){
                    // ④ 调度jobs
                    for (CronEntity cronEntity:cronEntities
                    ) {
                        //转换复制
                        JobEntity job = new JobEntity();
                        BeanUtils.copyProperties(cronEntity,job);
                        // Example: "system", tenant "t1", type "A", code "C", entity "E" give
                        // "system_t1_A_C_E". A manual job therefore never overwrites the system
                        // job for the same entity.
                        String jobId = executeType+"_"+config.getTenantId() + "_" + config.getAppType() + "_" + config.getAppCode() + "_" +cronEntity.getEntityType();
                        job.setCurrEnv(currEnv);
                        job.setTenantId(config.getTenantId());
                        job.setJobId(jobId);
                        // The tenant id is the group, so job and trigger keys are unique only
                        // within a tenant.
                        job.setJobGroup(config.getTenantId());
                        job.setUserEmail(config.getUserEmail());
                        job.setExecuteType(executeType);
                        String cron ;
                        if("manual".equals(executeType)){
                            // The three-second lead keeps the fire time in the future when
                            // createScheduleJob checks getNextExecution; a time already passed
                            // would leave the job unscheduled.
                            LocalDateTime localDateTime = LocalDateTime.now().plusSeconds(3);
                            cron = DateTimeToCronUtils.getCron(localDateTime, "YEAR");
                        }else{
                            ExecuteFrequency frequency = cronEntity.getFrequency();
                            //轮训读取到的规则单位换为CRON
                            cron = DateTimeToCronUtils.getCron(frequency);
                        }
                        log.info("========dataSynchronizationTask.cronExpression:{}========",cron);
                        job.setCronExpression(cron);
                        // Each scheme is scheduled separately; a failure here stops the remaining
                        // schemes and configs.
                        createScheduleJob(scheduler,job);
                    }
                }
            }else{
                log.info("========数据同步配置失效或未开启========配置信息:{}",config);
            }
        }

    }

    /**
     * Job and trigger share one name and group. The JobEntity and the calling thread's user travel
     * in the JobDataMap for the job class to read.
     */
    public void createScheduleJob(Scheduler scheduler, JobEntity job)
            throws SchedulerException {
        String jobId = job.getJobId();
        String jobGroup = job.getJobGroup();
        JobDetail jobDetail = JobBuilder.newJob(DataSyncQuartzJobExecution.class)
                .withIdentity(getJobKey(jobId, jobGroup)).build();

        // 表达式调度构建器
        CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(job.getCronExpression());
        // 错过触发时间时不补执行
        cronScheduleBuilder.withMisfireHandlingInstructionDoNothing();

        // 执行于cron对应的定时时间
        CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(getTriggerKey(jobId, jobGroup))
                .withSchedule(cronScheduleBuilder).build();

        jobDetail.getJobDataMap().put("TASK_PROPERTIES", job);

        //添加任务时获取当前操作用户信息
        AthenaUser user = AthenaUserLocal.getUser();

        jobDetail.getJobDataMap().put("TASK_USER", user);

        // 取值方案已停用则删除任务
        if (!job.getStatus()) {
            log.info("取值方案已停用，删除任务，job信息:{}",jobId);
            scheduler.deleteJob(getJobKey(jobId, jobGroup));
            return ;
        }


        // The old job is removed first because scheduleJob fails when the key already exists; this
        // is how a changed cron or payload replaces it.
        if (scheduler.checkExists(getJobKey(jobId, jobGroup))) {
            scheduler.deleteJob(getJobKey(jobId, jobGroup));
        }

        //过期任务不执行
        if(Objects.nonNull(getNextExecution(job.getCronExpression()))){
            scheduler.scheduleJob(jobDetail, trigger);
        }
    }
    /**
     * 获取下次执行时间
     * @param cronExpression 定时任务表达式
     * @return Date
     */
    public Date getNextExecution(String cronExpression){
        try {
            CronExpression cron = new CronExpression(cronExpression);
            return cron.getNextValidTimeAfter(new Date(System.currentTimeMillis()));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    /**
     * The fixed "TASK_CLASS_NAME" prefix plus jobId names the job; getTriggerKey builds the same
     * name in the trigger namespace.
     */
    public JobKey getJobKey(String jobId, String jobGroup) {
        return JobKey.jobKey("TASK_CLASS_NAME" + jobId, jobGroup);
    }

    public static TriggerKey getTriggerKey(String jobId, String jobGroup) {
        return TriggerKey.triggerKey("TASK_CLASS_NAME" + jobId, jobGroup);
    }
}
