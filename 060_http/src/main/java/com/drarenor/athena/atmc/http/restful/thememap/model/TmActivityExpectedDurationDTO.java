package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * 截止时间规则
 */
@Data
public class TmActivityExpectedDurationDTO {

    /**
     * 模式
     */
    private String type;

    /**
     * 截止时间增加的值
     */
    private Integer value;

    /**
     * 截止时间类型
     */
    private Integer dueDateType;

    /**
     * 截止时间规则
     */
    private DueDateRuleDTO dueDateRule;

    /**
     * 常量值
     */
    private String constantValue;

}
