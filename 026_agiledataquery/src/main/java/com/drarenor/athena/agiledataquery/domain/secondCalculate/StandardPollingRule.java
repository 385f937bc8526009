package com.drarenor.athena.agiledataquery.domain.secondCalculate;

import lombok.Data;

/**
 * Polling schedule; frequency means something different for each repeat_type, so read the two
 * together.
 */
@Data
public class StandardPollingRule {

    //最新的计划执行时间
    private String start_time;

    //执行类型（0:每N分钟一次； 1:工作日； 2:每周；3：每月）
    private Integer repeat_type;

    //频率 (根据repeat_type的不同表达意义也不同)
    private Integer frequency;

    //（每周几执行）
    private Integer weekly;

    //（按日期）
    private String byday;

    //(按月份)
    private Integer monthly;

    //(按每月几号)
    private Integer bymonthday;

    //(按每周的第几个周几)
    private Integer byWeeklyday;

    //开始时间类型(0-绝对时间、1-替换变量、2-相对时间)
    private Integer startTimeType;

    //开始时间变量(替换变量时)
    private String startVariableCode;
}
