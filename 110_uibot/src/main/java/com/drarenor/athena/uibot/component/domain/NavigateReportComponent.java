/*
 * Carries the data for card navigation over report blocks: one report's info, a list of reports,
 * an application code, a report category and schema names, with accessors generated by Lombok.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * @desc: 报表区块卡片导航
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class NavigateReportComponent extends AbstractComponent {

    /**
     * 报表信息
     */
    private Map reportInfo;

    /**
     * 报表列表
     */
    private List<Map> reportInfos;

    /**
     * 系统应用标识
     */
    private String applyCode;

    private String reportCategory;

    /**
     * schema列表
     */
    private List<String> schemas;

}
