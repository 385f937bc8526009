package com.drarenor.athena.domain.monitorRule.secondCalculate;

import java.util.List;

import lombok.Data;

/**
 * 查询条件DTO
 */
@Data
public class QueryConditionDTO {

    /**
     * logi资料拼接关键字
     * 用于过滤相关的资料串，默认空不需要过滤
     */
    private String logitype;

    /**
     * 查询条件集合
     */
    private List<QueryItemDTO> items;

    /**
     * 查询字段集合
     */
    private List<String> fields;

    /**
     * 统计字段集合
     */
    private List<StatisticsFieldDTO> statistics;
}
