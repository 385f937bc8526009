package com.drarenor.athena.datacollect.model;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 业务数据相关字段
 */
@Data
public class JobBizData {

    /**
     * 资产类型ID
     */
    private String assetTypeId;

    /**
     * 资产类型
     */
    private String assetType;

    /**
     * 资产类型名称
     */
    private String assetTypeName;

    /**
     * 资产状态
     * (Online/Offline/Draft)
     */
    private String status;

    /**
     * 配置更新时间
     */
    private LocalDateTime configUpdateTime;

    /**
     * 总数记录数
     */
    private Integer totalCount;

    /**
     * 采集记录数
     */
    private Integer consumedCount;

    /**
     * 总页数
     */
    private Integer totalPages;

    /**
     * 总步骤数
     */
    private Integer totalSteps;
}
