/*
 * Lombok @Data bean holding the metadata shared by an agile data report scene: its title, codes,
 * page-turning frequency, large-screen flag and target source, its ECharts, index and card
 * settings, its rules and date options, its aggregation aliases, tags and relations; it has only
 * generated accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * agile data 共同meta data
 */
@Data
public class AgileDataDefine {

    /**
     * 场景标题
     */
    private String sceneTitle;

    /**
     * 应用代号
     */
    private String appCode;

    /**
     * 翻页频率
     */
    private Integer pageTurningFrequency;

    /**
     * 场景编号
     */
    private String sceneCode;

    /**
     * 报表echarts设定
     */
    private AgileReportECharts agileReportECharts;

    /**
     * 是否大屏显示
     */
    private Integer reportShow;

    /**
     * 目标来源
     */
    private String targetSource;

    /**
     * Report rules configured for this scene.
     */
    private List<AgileReportRuleDTO> agileRules;

    private AgileReportIndex agileReportIndex;

    private AgileReportCard agileReportCard;

    /**
     * 日期选项汇总
     */
    private Map<String,Object> dimensionInterval;

    /**
     * 报表中聚合组件的 别名
     */
    List<AgileDataAliasGrainDTO> aliasGrain;

    /**
     * 场景标签
     */
    private List<AgileDataTag> agileDataTag;

    private List<AgileDataRelationDTO> agileDataRelation;

}
