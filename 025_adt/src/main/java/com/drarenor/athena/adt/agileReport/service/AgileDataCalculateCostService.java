package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.CalculateCostResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

/*
     消费事件 敏捷数据扣减费用
 */
public interface AgileDataCalculateCostService {

    /**
     * 按code计算扣费
     * @param event
     * @param querySchemaResDTO
     * @return boolean
     */
    boolean calculateCostByCode(AthenaMessageEvent event, QuerySchemaResDTO querySchemaResDTO);

    /**
     * 设计器场景下扣减当前租户费用
     * @param event
     * @return
     */
    boolean designerDecreaseCurrentTenant(AthenaMessageEvent event);

    /**
     * 根据处理结果计算扣费
     * @param event
     * @param querySchemaResDTO
     * @param agileDataProcessResDTO
     * @return
     */
    AgileDataProcessResDTO calculateCostResult(AthenaMessageEvent event, QuerySchemaResDTO querySchemaResDTO, AgileDataProcessResDTO agileDataProcessResDTO);

    /**
     * 二次按code计算扣费
     * @param event
     * @return boolean
     */
    boolean secondCalculateCostByCode(AthenaMessageEvent event);

    /**
     * 合并计费计算
     * @param event
     * @param agileDataReqParamMap
     * @param otherParamsMap
     * @return boolean
     */
    boolean combinedBillingCalculation(AthenaMessageEvent event, Map<String, Object> agileDataReqParamMap, Map<String, Object> otherParamsMap);

    /**
     * 合并计费计算 - panel
     * @param event
     * @param snapShotDTO
     * @return AgileDataProcessResDTO
     */
    AgileDataProcessResDTO combinedBillingCalculationPanel(AthenaMessageEvent event, SnapShotDTO snapShotDTO);

    /**
     * 按用户计算扣费
     * @param user
     * @param token
     * @param traceId
     * @return CalculateCostResDTO
     */
    CalculateCostResDTO calculateCostByUser(AuthoredUser user, String token, String traceId);
}
