/*
 * Names four chart kinds: histogram, line chart, pie and scatter plot.
 */
package com.drarenor.athena.show.component.echarts;

public enum EChartsTypeEnum {
    HISTOGRAM,
    LINECHART,
    PIE,
    SCATTERPLOT
}
