/*
 * Holds one data filter definition as a mutable bean; Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class TmDataFilter {
    private String code;
    private Boolean defaultFilter;
    private String title;
    private String queryTaskType; //任务查询类型
    private String type;
    /**
     * Primitive, so it defaults to false and never holds null, unlike defaultFilter.
     */
    private boolean apiFilter;
    private String description;
    private TmScriptCondition scriptCondition;
    private String applyTo;
    private List<String> dataSourceNames;

    private List<TmFilterCondition> apiCondition;
    private Integer limit;
    private String rowSizeType;

}
