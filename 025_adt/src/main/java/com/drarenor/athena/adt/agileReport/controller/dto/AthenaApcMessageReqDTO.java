package com.drarenor.athena.adt.agileReport.controller.dto;

import com.drarenor.athena.adt.domain.dto.apc.AgileApcDataConditions;
import com.drarenor.athena.adt.domain.dto.apc.AgileApcDataEocMap;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @description: AgileReport
 */
@Data
public class AthenaApcMessageReqDTO implements Serializable {

    /**
     * 定时器(apc)场景
     */
    private String sceneCode;

    /**
     * apc数据集
     */
    private List<AgileApcDataEocMap> eocMaps;

    /**
     * eoc映射表
     */
    private Map<String,Object> eocMap;

    /**
     * 前端固定参数
     */
    private Map<String,Object> fixedParams;

    /**
     * 问题类型
     */
    private String requestType;

    /**
     * 语句查询条件
     */
    private AgileApcDataConditions conditions;

}
