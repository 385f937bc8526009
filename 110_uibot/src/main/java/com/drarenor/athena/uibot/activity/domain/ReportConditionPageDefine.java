package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;

/**
 * @description: 报表形态查询
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ReportConditionPageDefine extends PageDefine{

    /**
     * 页面数据
     */
    private Map<String, Object> pageData;
}
