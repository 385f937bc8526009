package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

/**
 * 同比设置，占比设置
 */
@Data
public class MobileDSLChartGrowthField {

    /**
     * 本期字段
     */
    private String nowField;

    /**
     * 上期字段
     */
    private String previousField;

    /**
     * 应用指标
     */
    private String applyToField;

}
