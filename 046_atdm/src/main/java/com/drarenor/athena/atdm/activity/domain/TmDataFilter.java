/*
 * Data holder for one filter, with Lombok-generated accessors and equality over every field,
 * including its script and API conditions.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class TmDataFilter {

    private String code;

    private Boolean defaultFilter;

    @Deprecated
    private Boolean unDisplayed;

    private String title;

    private String queryTaskType;

    private String type;

    /**
     * Primitive boolean, so it defaults to false, and Lombok names its getter isApiFilter rather
     * than getApiFilter.
     */
    private boolean apiFilter;

    private String description;

    private TmScriptCondition scriptCondition;

    private String applyTo;

    private List<String> dataSourceNames;

    private List<TmFilterCondition> apiCondition;

    //筛选返回笔数
    private Integer limit;

    //数据量级大小
    private String rowSizeType;
}
