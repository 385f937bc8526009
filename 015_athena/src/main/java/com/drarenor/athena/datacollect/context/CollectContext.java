/*
 * Holds the changing state of one collection run over a time range, which is cut into step windows
 * of stepDuration and pages within each window. buildCollectContext creates the context and calls
 * init to reset the counters. begin then sets the first window. A caller loops while hasNext is
 * true, paging with incrementPageNo and addRecords, and moves to the next window with step. Each
 * window starts where the last one ended and is capped at endTime.
 */
package com.drarenor.athena.datacollect.context;

import com.drarenor.athena.config.AssemblyProp;
import com.drarenor.athena.convertor.assembly.DataCollectorConverter;
import com.drarenor.athena.datacollect.model.CollectExecutorProp;
import com.drarenor.athena.datacollect.model.JobExecData;
import com.drarenor.athena.mongodb.domain.DataCollectConfig;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * 采集上下文
 * 包含数据采集过程中所需的所有参数和状态信息
 */
@Slf4j
@Data
@NoArgsConstructor
public class CollectContext {

    // ========== 基础信息 ==========

    /**
     * 当前资产类型Id
     */
    private String assetTypeId;

    /**
     * 资产类型
     */
    private AssetType assetType;

    /**
     * 触发时间
     */
    private LocalDateTime fireTime;

    // ========== 固定配置（初始化后不变） ==========

    /**
     * 数据抓取配置
     */
    private DataCollectConfig config;

    /**
     * 抓取起始时间
     */
    private LocalDateTime startTime;

    /**
     * 抓取结束时间
     */
    private LocalDateTime endTime;

    /**
     * 页码
     */
    private Integer pageNo;

    /**
     * 批次大小
     */
    private Integer pageSize;

    /**
     * 单步时间窗口
     */
    private Duration stepDuration;

    /**
     * 循环参数
     */
    private Map<String, Object> loopParam;

    /**
     * 循环页索引
     */
    private Integer loopIndex;

    /**
     * 当前步骤开始时间
     */
    private LocalDateTime currentStepStartTime;

    /**
     * 当前步骤结束时间
     */
    private LocalDateTime currentStepEndTime;

    /**
     * 已消费记录数
     */
    private Integer consumedRecords;

    /**
     * 总步骤数
     */
    private Integer totalSteps;

    /**
     * 总页数
     */
    private Integer totalPages;

    /**
     * 总记录数
     */
    private Integer totalRecords;

    /**
     * 初始化
     * @param pageSize 批次大小
     */
    public void init(int pageSize) {
        // 初始页码
        pageNo = 1;
        // init must run before addRecords or step. Those methods do arithmetic on these Integer
        // counters, which stay null after the no-args constructor.
        this.pageSize = pageSize;
        // 初始循环索引
        this.loopIndex = 0;
        // 以下其他相关参数，在执行前都应为0，不存在默认值
        this.totalSteps = 0;
        this.totalPages = 0;
        this.totalRecords = 0;
        this.consumedRecords = 0;
    }

    /**
     * 开始前，主要用于计算首次步骤时间
     * <p>
     * currentStepStartTime 已有值时沿用；否则以 startTime 为步骤起点并计算步骤结束时间，同时确保loopIndex不为空
     */
    public void begin() {
        // A step start that is already set is kept along with its current end. Only an empty start
        // is taken from startTime and given an end by calculateStepEndTime.
        LocalDateTime currentStepStart = this.currentStepStartTime;
        if (currentStepStart == null) {
            // 首次执行这个步骤
            currentStepStart = this.startTime;
            this.currentStepStartTime = currentStepStart;
            this.currentStepEndTime = calculateStepEndTime(currentStepStart);
        }
        if (this.loopIndex == null) {
            // 确保loopIndex不为空
            this.loopIndex = 0;
        }
    }

    /**
     * 创建采集上下文
     * @param config 数据抓取配置
     * @param collectorProp 采集配置
     * @param assetType 资产类型
     * @param presetExecData 预设执行数据
     * @param fireTime 触发时间
     * @return 采集上下文
     */
    public static CollectContext buildCollectContext(DataCollectConfig config, AssemblyProp.DataCollector collectorProp,
                                                       AssetType assetType, JobExecData presetExecData, LocalDateTime fireTime) {
        // The step duration and the page size both come from the executor settings, resolved
        // against collectorProp.
        CollectExecutorProp executor = config.getExecutor();

        CollectContext context = new CollectContext();
        // 基础信息
        context.setAssetTypeId(assetType.getObjId());
        context.setAssetType(assetType);
        context.setConfig(config);
        // 抓取步骤范围
        context.setStepDuration(executor.getStepDuration(collectorProp));
        // 初始化待重置参数
        context.init(executor.getPageSize(collectorProp));

        // init runs before this branch, so page or counter values written by the merge are not
        // reset afterwards. On this path startTime is not taken from the executor.
        if (presetExecData != null) {
            // 续查任务，合并预设执行数据
            DataCollectorConverter.INSTANCE.merge(presetExecData, context);
            log.info("续查任务: " + " assetTypeKey={}, context:{}", assetType.getKey(), context);
        } else {
            // 首次任务，按配置计算起始时间
            context.setStartTime(executor.getStartTime(collectorProp));
            log.info("首次执行任务: assetTypeKey={}, startTime={}", assetType.getKey(), context.getStartTime());
        }
        // This default is applied after the merge, so an end time that is already present is kept.
        // Otherwise the run collects up to fireTime.
        if (context.getEndTime() == null) {
            // 未设置结束时间时，以触发时间作为结束时间
            context.setEndTime(fireTime);
        }
        context.setFireTime(fireTime);

        return context;
    }

    /**
     * 移动到下一个步骤
     */
    public void step() {
        // The page number, loop index and loop parameters belong to a single window, so they are
        // cleared here. Example: with a one-hour duration, the window 00:00–01:00 becomes
        // 01:00–02:00, cut short at endTime if that comes sooner.
        this.totalSteps++;
        // 新的步骤需清除这类变量
        pageNo = 1;
        loopIndex = 0;
        loopParam = null;
        // 以上一步的结束时间作为新步骤的开始时间
        this.currentStepStartTime = this.currentStepEndTime;
        this.currentStepEndTime = calculateStepEndTime(this.currentStepStartTime);
    }

    /**
     * 递增页码
     */
    public void incrementPageNo() {
        pageNo++;
    }

    /**
     * 增加记录数
     *
     * @param fetchedCount  当前批次获取的记录数
     * @param consumedCount 成功消费的记录数
     */
    public void addRecords(int fetchedCount, int consumedCount) {
        // Each call counts as one page. Fetched and consumed counts are summed separately, so the
        // gap between totalRecords and consumedRecords is the number of fetched items not reported
        // as consumed.
        totalRecords += fetchedCount;
        consumedRecords += consumedCount;
        totalPages++;
    }

    /**
     * 从循环参数获取操作模式
     * @return 操作模式
     */
    public String getOpFromLoopParam() {
        // Returns "upsert" when loopParam is null, has no "op" key, or maps "op" to null. Any
        // other value is returned through toString.
        if (loopParam != null && loopParam.containsKey("op")) {
            Object op = loopParam.get("op");
            return op != null ? op.toString() : "upsert";
        }
        // 循环参数中没有时，返回默认模式
        return "upsert";
    }

    /**
     * 是否还有下一批数据
     *
     * @return true-有下一批，false-没有下一批
     */
    public boolean hasNext() {
        // Before a step start is set, the window end is compared with endTime and equality still
        // counts as having data. After that, data remains only while the step start is strictly
        // before endTime, so a start equal to endTime ends the run.
        if (currentStepStartTime == null) {
            // 首次执行任务, 需要额外判断等于的条件
            return currentStepEndTime.isBefore(endTime) || currentStepEndTime.isEqual(endTime);
        }
        // 当前步骤开始时间尚未到达总截止时间，则还有数据
        return currentStepStartTime.isBefore(endTime);
    }

    /**
     * 计算当前步骤的结束时间
     *
     * @param stepStart 当前步骤开始时间
     * @return 当前步骤结束时间
     */
    public LocalDateTime calculateStepEndTime(LocalDateTime stepStart) {
        // 获取最终结束时间，限定整个结束范围
        LocalDateTime finalEndTime = getEndTime();
        // A null start, a null duration, or a duration whose whole-second part is zero or less
        // gives endTime as one single window. Example: start 10:00 with duration 2h gives 11:00
        // when endTime is 11:00, and 12:00 when endTime is 14:00.
        if (stepStart == null || stepDuration == null || stepDuration.getSeconds() <= 0) {
            // 没有步骤划分需求，一次性完成
            return finalEndTime;
        } else {
            // 有步骤划分需求，按照步骤查询
            LocalDateTime stepEnd = stepStart.plus(stepDuration);
            // 如果下一步骤区间比最终结束时间还晚，则限定在区间尾部
            return stepEnd.isBefore(finalEndTime) ? stepEnd : finalEndTime;
        }
    }

}
