/*
 * Builds the request that is passed to an asset collection API. It copies the current step's time
 * window, the paging values and the current loop parameters out of a CollectContext.
 * buildRequestMap flattens the same request into a Map by bean properties.
 */
package com.drarenor.athena.datacollect.api.dto;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.datacollect.context.CollectContext;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Data;

/**
 * 资产采集接口的统一入参：当前步骤的时间窗口、分页与循环参数
 */
@Data
public class AssetCollectApiRequest {
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Integer pageNo;
    private Integer pageSize;
    private Map<String, Object> params;

    public static AssetCollectApiRequest build(CollectContext context) {
        AssetCollectApiRequest request = new AssetCollectApiRequest();
        request.setStartTime(context.getCurrentStepStartTime());
        request.setEndTime(context.getCurrentStepEndTime());
        request.setPageNo(context.getPageNo());
        request.setPageSize(context.getPageSize());
        request.setParams(context.getLoopParam());
        return request;
    }

    /**
     * Goes through build, so the map keys are this class's property names: startTime, endTime,
     * pageNo, pageSize and params.
     */
    public static Map<String, Object> buildRequestMap(CollectContext context) {
        return BeanUtil.beanToMap(build(context));
    }
}
