/*
 * Runs one asset-type data collection per Quartz fire. execute hands a JobExecutor to a shared
 * bounded pool and schedules a watchdog that cancels it after the configured timeout. The executor
 * loads the asset type and its config, waits while the previous execution record still reports
 * running, builds a CollectContext that resumes from that record unless the config changed, and
 * runs the collector matching the config's executor type. The pools and the type-to-collector map
 * are static and shared by every instance. init must have run with the job enabled before execute
 * can use them.
 */
package com.drarenor.athena.datacollect.job;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.AssemblyProp;
import com.drarenor.athena.dao.mongodao.assetType.RAssetTypeMongoDao;
import com.drarenor.athena.dao.mongodao.datacollect.JobExecutionRecordMongoDao;
import com.drarenor.athena.datacollect.collector.BaseAssetDataCollector;
import com.drarenor.athena.datacollect.consumer.CollectDataConsumer;
import com.drarenor.athena.datacollect.context.CollectContext;
import com.drarenor.athena.datacollect.model.CollectResult;
import com.drarenor.athena.datacollect.model.JobExecData;
import com.drarenor.athena.mongodb.domain.DataCollectConfig;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;
import com.drarenor.athena.mongodb.domain.datacollect.JobExecutionRecord;
import com.drarenor.athena.service.asset.AssetDataCollectService;

import jakarta.annotation.PostConstruct;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * 资产数据采集定时任务
 *
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class AssetDataCollectJob implements Job {

    private final RAssetTypeMongoDao rAssetTypeMongoDao;

    private final JobExecutionRecordMongoDao jobExecutionRecordMongoDao;

    private final AssetDataCollectService assetDataCollectService;

    private final AssemblyProp assemblyProp;

    /**
     * Every injected collector; on first use they are indexed by getType into collectorMap.
     */
    private final List<BaseAssetDataCollector> collectors;

    /**
     * These three are static, so every instance of the job shares them; each is assigned only
     * while it is still null.
     */
    private static Map<String, BaseAssetDataCollector> collectorMap;
    private static ThreadPoolExecutor executorService;
    private static ScheduledThreadPoolExecutor timeoutMonitorService;

    @PostConstruct
    public void init() {
        // When the job is disabled neither pool is created; execute checks the same flag first and
        // returns before touching them.
        if (!Boolean.TRUE.equals(assemblyProp.getJob().getEnabled())) {
            log.info("资产数据采集定时任务关闭！");
            return;
        }
        // 创建自定义线程池
        if (executorService == null) {
            // Core size equals maxThreads, so up to maxThreads jobs run at once before work waits
            // in the bounded queue; idle core threads time out. With maxRunJob = 10 and
            // maxThreads = 4, the fifteenth fire is rejected by AbortPolicy.
            executorService = new ThreadPoolExecutor(
                    assemblyProp.getJob().getMaxThreads(),      // 核心线程数，空闲超时后回收，无任务时不占用资源
                    assemblyProp.getJob().getMaxThreads(),      // 最大线程数
                    60,                   // 空闲线程存活时间
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(assemblyProp.getJob().getMaxRunJob()),  // 有界队列
                    ThreadUtil.createThreadFactoryBuilder().setNamePrefix("asset-dataCollector-")
                            .setUncaughtExceptionHandler((t, e) -> log.error("数据采集未捕获异常！msg:{}", e.getMessage(), e))
                            .build(),
                    new ThreadPoolExecutor.AbortPolicy()
            );
            // Without this the core threads, which equal the maximum here, would never exit; with
            // it the pool drops to zero threads after 60 idle seconds.
            executorService.allowCoreThreadTimeOut(true);
        }
        if (timeoutMonitorService == null) {
            // Holds only the per-run timeout tasks scheduled in execute.
            timeoutMonitorService = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(
                    0,
                    ThreadUtil.createThreadFactoryBuilder().setNamePrefix("asset-timeout-monitor-")
                            .build()
            );
        }
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // Disabled fires return here and leave no execution record.
        if (!Boolean.TRUE.equals(assemblyProp.getJob().getEnabled())) {
            return;
        }

        // 从JobDataMap中获取资产类型ID并构建执行者
        JobExecutor executor = new JobExecutor(context);
        try {
            // The Quartz thread returns right after submitting, so collection concurrency is set
            // by this pool rather than by Quartz.
            Future<?> future = executorService.submit(executor);
            // 设置超时监控
            timeoutMonitorService.schedule(() -> {
                // The delay counts from submission, so time spent in the queue counts against the
                // timeout. Cancelling a still-queued task stops it from ever running. Cancelling a
                // running one interrupts its thread. Duration.toMinutes truncates, so a 90-second
                // timeout gives a 1-minute delay.
                if (!future.isDone()) {
                    future.cancel(true);
                    log.warn("任务执行超时，打断任务: assetTypeKey={}", executor.getAssetType().getKey());
                }
            }, assemblyProp.getJob().getTimeout().toMinutes(), TimeUnit.MINUTES);
        } catch (RejectedExecutionException e) {
            // A rejection is only logged; that fire is dropped and no execution record is written
            // for it.
            log.error("任务执行被拒绝，线程池已满!最大值：{} 运行数：{}", executorService.getQueue().size(), executorService.getTaskCount(), e);
        }
    }

    /**
     * 任务执行者
     */
    @Getter
    public class JobExecutor implements Runnable {
        private final String assetTypeId;
        private final String jobName;
        private final LocalDateTime fireTime;

        /**
         * Filled in during run by init and executeDataCollection; they stay null if an earlier
         * step throws.
         */
        private AssetType assetType;
        private DataCollectConfig config;
        private JobExecutionRecord record;

        /**
         * The record that findLatestByBizKey returns before this run saves its own; it is read
         * again on every pass of the wait loop.
         */
        private JobExecutionRecord lastExecRecord;

        private CollectContext collectContext;
        private CollectResult result;

        /**
         * 构造方法：初始化job实体参数
         *
         * @param context job上下文
         */
        public JobExecutor(JobExecutionContext context) {
            this.jobName = context.getJobDetail().getKey().getName();
            this.fireTime = LocalDateTimeUtil.of(context.getFireTime());
            // The assetTypeId entry is put into the JobDataMap by AssetQuartzJobManager.addJob.
            this.assetTypeId = context.getJobDetail().getJobDataMap().getString("assetTypeId");
        }

        /**
         * 执行资产数据采集任务并保存执行记录
         */
        @Override
        public void run() {
            try {
                log.info("开始执行资产数据采集任务: jobName={}, assetTypeId={}", jobName, assetTypeId);
                // 1. 初始化变量数据
                init();

                // 2. 执行数据采集
                executeDataCollection();

                // complete stores the config, asset type, context and result on the record, which
                // finally then saves.
                record.complete(config, assetType, collectContext, result);
                log.info("资产数据采集任务执行完成: jobRecord：{}", record);
            } catch (Exception e) {
                // This catches any failure, including a missing asset type or an interrupt from
                // the timeout. If the failure came before init created the record, the log is all
                // that remains.
                log.error("资产数据采集任务执行失败: msg:{}, jobRecord{}", e.getMessage(), record, e);
                if (record != null) {
                    record.fail(collectContext, e.getMessage());
                }
            } finally {
                // 保存执行记录
                if (record != null) {
                    // Runs on success and failure alike, saving the record a second time after the
                    // save at the end of init.
                    jobExecutionRecordMongoDao.save(record);
                }
            }
        }

        /**
         * 初始化
         */
        protected void init() {
            if (collectorMap == null) {
                // Collectors.toMap throws IllegalStateException when two collectors report the
                // same type. That fails this run before any record exists.
                collectorMap = collectors.stream().collect(
                        Collectors.toMap(BaseAssetDataCollector::getType, collector -> collector)
                );
            }
            // 加载资产类型配置
            loadAssetTypeAndConfig();

            // The record is created before the wait loop but saved only after it. That way
            // buildContext never reads this run's own record as the previous one.
            record = JobExecutionRecord.initExecRecord(jobName, fireTime, assetType.getKey());
            // maxTimes drops once for each busy check. Sleeps happen at 2, 1 and 0, and the fourth
            // busy check takes it to -1 and throws. So a run waits at most three minutes.
            int maxTimes = 3;
            boolean wait;
            do {
                // 构建采集上下文
                buildContext();

                // Rebuilding the context on each pass means it uses the record found after the
                // wait, not the one seen before it.
                wait = lastExecRecord != null && lastExecRecord.isRunning();
                if (wait) {
                    // 延迟一分钟，等待上次任务释放资源
                    if (--maxTimes < 0) {
                        throw new BusinessException("等待上次任务执行结束超时！");
                    }
                    ThreadUtil.sleep(1, TimeUnit.MINUTES);
                }
            } while (wait);

            // Saved before collecting so the record becomes visible to the busy check of a later
            // run of the same asset type.
            jobExecutionRecordMongoDao.save(record);
        }

        /**
         * 加载资产类型配置
         */
        protected void loadAssetTypeAndConfig() {
            // Throws before any record exists when the asset type is missing or has no executor
            // configured.
            assetType = rAssetTypeMongoDao.selectById(assetTypeId);
            if (assetType == null) {
                throw new BusinessException("资产类型不存在: " + assetTypeId);
            }

            config = DataCollectConfig.fromAssetType(assetType);
            if (config == null || config.getExecutor() == null) {
                throw new BusinessException("资产类型未配置数据采集: " + assetType.getType());
            }
        }

        /**
         * 执行数据采集
         */
        protected void executeDataCollection() {
            String executorType = config.getExecutor().getType();
            // The config's executor type must equal some collector's getType, or the run fails
            // here.
            BaseAssetDataCollector collector = collectorMap.get(executorType);
            if (collector == null) {
                throw new BusinessException("不支持的采集器类型: " + executorType);
            }

            // The collector receives the service's batchProcessDataItems as its consumer; the
            // returned CollectResult is kept for record.complete.
            CollectDataConsumer consumer = assetDataCollectService::batchProcessDataItems;
            result = collector.collect(collectContext, consumer);
        }

        /**
         * 构建采集运行上下文
         */
        protected void buildContext() {
            //获取上次执行记录
            lastExecRecord = jobExecutionRecordMongoDao.findLatestByBizKey(assetType.getKey());
            // Resumes from the previous record's next-exec data; it is null when there is no
            // previous record.
            JobExecData presetExecData = lastExecRecord != null ? lastExecRecord.getNextExecData() : null;
            if (config.isConfigChanged(lastExecRecord)) {
                log.warn("检测到配置更新，结束当前任务并重新开始: assetTypeKey={}, oldConfigTime={}, newConfigTime={}",
                        assetType.getKey(),
                        lastExecRecord != null ? lastExecRecord.obtainConfigUpdateTime() : null,
                        config.getConfigUpdateTime());
                // A changed config discards the saved progress, so the context is built with no
                // preset data and collection starts over.
                presetExecData = null;
            }
            // 构建采集上下文
            collectContext = CollectContext.buildCollectContext(
                    config, assemblyProp.getCollector(), this.assetType, presetExecData, this.fireTime);
        }
    }

}
