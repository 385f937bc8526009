/*
 * Shared base for two filters that compare the rows with the result of DataUnfiormityProcessor's
 * comparison. Each keeps either only the rows the comparison returns or only the others, as chosen
 * by the subclass through the constructor flag. Metadata is left untouched; only handelData
 * changes the result.
 */
package com.drarenor.athena.atdm.datasource.process;

import com.drarenor.athena.atdm.datasource.DataSourceProcessService;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceBase;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.process.dataUniformity.DataUnfiormityProcessor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 按处理器paras中的异常BK清单筛选数据：保留或去掉与其不一致的数据
 */
abstract class AbnormalDataFilterService implements DataSourceProcessService {

    /**
     * True keeps the rows the comparison returns; false drops them and keeps the rest.
     */
    private final boolean retainAbnormal;

    @Autowired
    private DataUnfiormityProcessor dataUnfiormityProcessor;

    AbnormalDataFilterService(boolean retainAbnormal) {
        this.retainAbnormal = retainAbnormal;
    }

    @Override
    public void handelMetadata(DataSourceBase dataSource, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
    }

    @Override
    public void handelData(DataSourceBase dataSource, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
        // Empty data or a processor without paras leaves the result unchanged.
        if (CollectionUtils.isEmpty(queryResult.getData()) || dataSourceProcessor.getParas() == null) {
            return;
        }
        // An identity set matches rows by reference, so distinct rows with equal contents stay
        // apart; only map instances that comparisonData returns from the given data can match.
        Set<Map<String, Object>> abnormalData = Collections.newSetFromMap(new IdentityHashMap<>());
        abnormalData.addAll(dataUnfiormityProcessor.comparisonData(queryResult.getData(), dataSourceProcessor));
        queryResult.resetData(queryResult.getData().stream().filter(row -> abnormalData.contains(row) == retainAbnormal).collect(Collectors.toList()));
    }
}
