package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

/**
 * @desc: 检索条件
 */
@Data
public class SearchConditionGroup{

    /**
     * 与或非逻辑
     */
    private String logic;

    /**
     * 检索条件明细
     */
    private List<SearchCondition> queryGroup;
}
