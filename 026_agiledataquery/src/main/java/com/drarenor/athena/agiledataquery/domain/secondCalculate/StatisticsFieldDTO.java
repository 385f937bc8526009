package com.drarenor.athena.agiledataquery.domain.secondCalculate;

import lombok.Data;

import java.util.List;

/**
 * description : 二次计算字段信息
 */
@Data
public class StatisticsFieldDTO {
    /**
     * 统计字段列表
     */
    List<String> statisticalFields;
    /**
     * 新增字段名称
     */
    private String newField;
    /**
     * 统计方式
     */
    private String statisticalMethod;
    /**
     * 截取数字方式
     */
    private String mode;
    /**
     * 数字处理类型
     */
    private String type;
    /**
     * 小数位
     */
    private String endPos;
    /**
     * schema, field名称
     */
    private String title;
}
