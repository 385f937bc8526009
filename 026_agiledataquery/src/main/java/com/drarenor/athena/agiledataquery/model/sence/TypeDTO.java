package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

/**
 * value is a primitive int, so an absent type deserializes to 0, outside the documented codes 1 to
 * 4.
 */
@Data
public class TypeDTO {
    /**
     * 字段类型 
     * // 1：内置数据库字段
     * // 2：clickhouse
     * // 3：钻取clickhouse内部字段 
     * // 4：自定义字段
     */
    private int value;
    /**
     * 分组名称
     */
    private String title;
    /**
     * 数据对象
     */
    private String sectionName;
    /**
     * 字段位置类型
     * // MEASURE：数值字段
     * // DIMENSION：维度字段
     */
    private String titleSeat;
    /**
     * 字段描述
     */
    private String titleAlias;
    /**
     * 过滤条件
     */
    private List<FilterDTO> filter;
}
