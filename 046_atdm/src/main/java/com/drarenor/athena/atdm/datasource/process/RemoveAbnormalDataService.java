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
import org.springframework.stereotype.Service;

/**
 * 去掉与异常BK不一致的数据，异常BK清单在处理器的paras中
 */
@Service("removeAbnormalDataService")
public class RemoveAbnormalDataService implements DataSourceProcessService {

    @Autowired
    private DataUnfiormityProcessor dataUnfiormityProcessor;

    @Override
    public void handelMetadata(DataSourceBase dataSource, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
    }

    @Override
    public void handelData(DataSourceBase dataSource, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
        if (CollectionUtils.isEmpty(queryResult.getData()) || dataSourceProcessor.getParas() == null) {
            return;
        }
        Set<Map<String, Object>> abnormalData = Collections.newSetFromMap(new IdentityHashMap<>());
        abnormalData.addAll(dataUnfiormityProcessor.comparisonData(queryResult.getData(), dataSourceProcessor));
        queryResult.resetData(queryResult.getData().stream().filter(row -> !abnormalData.contains(row)).collect(Collectors.toList()));
    }
}
