/*
 * Binds a dynamic date rule from JSON. fastjson maps add_day and time_type to camelCase fields,
 * while fomart is bound under that name exactly as spelled.
 */
package com.drarenor.athena.cdme.pojo.dto.parse;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 动态参数的日期规则: 周期、偏移周期数、周期内第几天、追加天数、开始/结束、格式
 */
@Data
public class DynamicRuleDto {

    private String period;

    private String range;

    private String day;

    @JSONField(name = "add_day")
    private String addDay;

    @JSONField(name = "time_type")
    private String timeType;

    private String fomart;
}
