/*
 * Holds one query condition definition for an app task: identifiers, display names, sort order,
 * flags, its source type, lists of point-in-time and dimension conditions, and nested string maps
 * of language text; it has no logic of its own.
 */
package com.drarenor.athena.atmc.backlog.model;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, hashCode, toString, a builder and both constructors; Boolean
 * and Integer fields left unset stay null, not false or zero.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class WSConditionVO {

    /**
     * App系统名
     */
    private String appCode;

    /**
     * 任务code
     */
    private String taskCode;

    /**
     * 条件名称
     */
    private String taskName;

    /**
     * 条件名称别名
     */
    private String aliasName;

    /**
     * 条件编号
     */
    private String aliasCode;

    /**
     * 是否公共查询
     */
    private Boolean commonEnable;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * 数据类型
     */
    private String dataType;

    /**
     * 条件来源
     */
    private SourceType sourceType;

    /**
     * 时点条件，JSON array
     */
    private List<PointInTime> pointInTime;

    /**
     * 维度条件，JSON array
     */
    private List<Dimensionality> dimensionality;

    /**
     * 是否为默认条件
     */
    private Boolean defaultEffective;

    /**
     * 是否启用
     */
    private Boolean enable;

    /**
     * 是否默认分组
     */
    private Boolean defaultGroup;

    /**
     * 语言对应的信息
     */
    public Map<String, Map<String, String>> lang;
}
