/*
 * Defines one report chart: a default chart type plus data groups. Each group pairs dimension
 * entries with measure entries. Each entry names the field it applies to and may set its own chart
 * type, falling back to the default.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import java.util.List;

import lombok.Data;

/**
 * 报告图形定义：图形类型与每组数据的维度(points)、度量(values)字段
 */
@Data
public class AgileReportECharts {
    private String chartType;

    private List<EChartsData> data;

    @Data
    public static class EChartsData {
        private List<EChartsDataDefine> points;
        private List<EChartsDataDefine> values;
    }

    @Data
    public static class EChartsDataDefine {
        private String applyToField;
        /**
         * 该字段单独使用的图形类型，为空时取chartType
         */
        private String chart;
    }
}
