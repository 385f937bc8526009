/*
 * Handles dataset questions by reusing the metric-question flow of its parent and changing only
 * how the data-engine request is built.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.agileData;

import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.interfaces.AgileDataType;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 数据集问题实现类: 取数请求按产品版本组装, 取数后的处理同度量问题
 */
@Service
@AgileDataType(AgileDataEnum.DATASET)
public class AgileDataProcessDatasetServiceImpl extends AgileDataProcessMetricServiceImpl {

    /**
     * Builds the request through the inherited parameterBasedOnVersion, reordering the arguments
     * to its (responseData, event) order; everything after the fetch runs in the inherited metric
     * logic.
     */
    @Override
    protected Map<String, Object> adeRequest(AthenaMessageEvent event, QuerySchemaResDTO responseData) {
        return parameterBasedOnVersion(responseData, event);
    }
}
