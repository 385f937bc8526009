/*
 * Restores saved collection progress into a CollectContext through one shared INSTANCE. Only
 * non-null saved values are applied, so each context field keeps its current value unless the
 * record has a replacement for it.
 */
package com.drarenor.athena.convertor.assembly;

import com.drarenor.athena.datacollect.context.CollectContext;
import com.drarenor.athena.datacollect.model.JobExecData;

/**
 * 采集执行数据与采集上下文之间的转换
 */
public class DataCollectorConverter {

    public static final DataCollectorConverter INSTANCE = new DataCollectorConverter();

    /**
     * 把上次保存的执行进度合并到上下文；为 null 的值不覆盖上下文
     */
    public void merge(JobExecData execData, CollectContext context) {
        // No saved record means the context is left untouched and may even be null.
        if (execData == null) {
            return;
        }
        if (execData.getStartTime() != null) {
            context.setStartTime(execData.getStartTime());
        }
        if (execData.getEndTime() != null) {
            context.setEndTime(execData.getEndTime());
        }
        if (execData.getPageNo() != null) {
            context.setPageNo(execData.getPageNo());
        }
        if (execData.getLoopIndex() != null) {
            context.setLoopIndex(execData.getLoopIndex());
        }
        // Saved step times go to the context's current-step fields. For example, pageNo 3 with a
        // null stepStartTime sets pageNo to 3 and keeps the context's own step start time.
        if (execData.getStepStartTime() != null) {
            context.setCurrentStepStartTime(execData.getStepStartTime());
        }
        if (execData.getStepEndTime() != null) {
            context.setCurrentStepEndTime(execData.getStepEndTime());
        }
    }
}
