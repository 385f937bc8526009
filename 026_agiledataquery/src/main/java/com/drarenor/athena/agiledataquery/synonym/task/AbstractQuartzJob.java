/*
 * Runs one scheduled job under a Redis lock and then reports how it went. execute turns the
 * "TASK_PROPERTIES" entry of the merged job data into a JobEntity and takes a lock keyed by the
 * job id. It then calls the subclass's doExecute followed by after, and releases the lock whenever
 * one was obtained. doExecute passes its outcome to after only through fields it sets on the
 * shared JobEntity, such as size and executeResult. Any exception is logged and swallowed, so
 * Quartz never sees the job fail.
 */
package com.drarenor.athena.agiledataquery.synonym.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.clients.IamService;
import com.drarenor.athena.agiledataquery.config.RedisLock;
import com.drarenor.athena.agiledataquery.synonym.domain.ExecuteRecord;
import com.drarenor.athena.agiledataquery.synonym.domain.JobEntity;
import com.drarenor.athena.agiledataquery.synonym.http.OperatePlatformApiServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * 实现Job接口，实现具体执行逻辑
 * 定义一个任务抽象类，由子类实现具体的执行方法
 */
public abstract class AbstractQuartzJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(AbstractQuartzJob.class);

    @Autowired
    private OperatePlatformApiServiceHelper operatePlatformApiServiceHelper;

    @Autowired
    private RedisLock redisLock;

    @Autowired
    private IamService iamService;


    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // Declared outside the try so that the finally block can tell whether the lock was
        // obtained and pass the same value back to unlock.
        String jobExecuteLock = null;
        JobEntity jobEntity = new JobEntity();
        Object o = jobExecutionContext.getMergedJobDataMap().get("TASK_PROPERTIES");
        // Serializing the stored object and parsing it again converts whatever the data map holds
        // into a JobEntity by matching field names.
        JobEntity job = JSONObject.parseObject(JSON.toJSONString(o), JobEntity.class);

        BeanUtils.copyProperties(job, jobEntity);

        try
        {
            // A null result means the lock for this job id is held elsewhere, and this run is
            // skipped rather than retried.
            jobExecuteLock = redisLock.tryLock(jobEntity.getJobId(),300000L);

            if (jobExecuteLock != null){
                log.info("任务开始执行，jobId:{},cron:{}", jobEntity.getJobId(),jobEntity.getCronExpression());
                doExecute(jobExecutionContext, jobEntity);
                // after runs only when doExecute returns normally; if doExecute throws, control
                // goes straight to the catch block and no execution record is posted.
                after(jobExecutionContext, jobEntity,null);
            }
            else {
                log.info("没有获取到锁");
            }
        }
        catch (Exception e)
        {
            log.error("任务执行异常  - ：", e);
        }
        finally {
            if (jobExecuteLock != null){
                log.info("释放锁jobExecuteLock：{}",jobExecuteLock);
                // unlock receives the value returned by tryLock, so the release is tied to this
                // run's own acquisition.
                redisLock.unlock(jobEntity.getJobId(),jobExecuteLock);
            }
        }
    }

    /**
     * 往任务记录表里新增执行记录
     * @param context
     * @param sysJob
     * @param e
     * @throws Exception
     */
    protected void after(JobExecutionContext context, JobEntity sysJob, Exception e) throws Exception {
        // Missing fields get defaults: a null result counts as false and a null size as 0, so a
        // job whose doExecute set neither still records a failed run of size 0.
        ExecuteRecord executeRecord = new ExecuteRecord();
        executeRecord.setExecuteResult(sysJob.getExecuteResult()!=null && sysJob.getExecuteResult());
        executeRecord.setExecuteType(sysJob.getExecuteType());
        executeRecord.setSize(sysJob.getSize()==null ? 0L : sysJob.getSize().longValue());
        executeRecord.setProductName(sysJob.getProductName());
        executeRecord.setEntityType(sysJob.getEntityType());
        executeRecord.setSystemEnv(sysJob.getCurrEnv());
        executeRecord.setTenantId(sysJob.getTenantId());
        Date date = new Date();
        // A new formatter is created on each call because SimpleDateFormat instances are not
        // thread-safe and jobs may run concurrently.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = dateFormat.format(date);
        executeRecord.setExecuteTime(format);

        Object login = iamService.login(sysJob.getTenantId());
        JSONObject parse = JSON.parseObject(JSON.toJSONString(login));
        String token = null;
        // The token is used only when the login response names the same tenant as the job;
        // otherwise the record is posted with a null token.
        if(StringUtils.equals(sysJob.getTenantId(), parse.getString("tenantId"))){
            token = parse.getString("token");
            log.info("执行记录-登录接口已返回token");
        }
        JSONObject invoke = operatePlatformApiServiceHelper.apiInvoke(HttpMethod.POST, JSONObject.toJSONString(executeRecord), "/system/execute/record/add", token);
        // A failed post is only logged and does not change the job outcome or the lock handling in
        // execute.
        if (Objects.isNull(invoke) || invoke.getInteger("code")!=200){
            log.info("插入执行记录失败,jobId:{}",sysJob.getJobId());
        } else {
            log.info("插入执行记录成功,jobId:{}",sysJob.getJobId());
        }

    }

    /**
     * 执行的方法
     *
     * @param context 工作执行上下文对象
     * @param sysJob 系统计划任务
     */
    protected abstract void doExecute(JobExecutionContext context, JobEntity sysJob) throws Exception;

}
