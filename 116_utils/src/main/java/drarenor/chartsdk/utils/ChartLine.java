/*
 * Builds an ECharts line chart from a ChartBase: value titles become the legend, each point column
 * becomes an x axis of category labels taken row by row from the data, and each value becomes one
 * line series whose numbers ChartAttributes.fillAnalysis computes against the first point. Each
 * series gets its own format object, and the single y axis reuses the format of the last value.
 */
package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartFormat;
import drarenor.chartsdk.beans.sdk.chart.ChartLegend;
import drarenor.chartsdk.beans.sdk.chart.ChartLineSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartMarkPoint;
import drarenor.chartsdk.beans.sdk.chart.ChartValue;
import drarenor.chartsdk.beans.sdk.chart.ChartValueAxis;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.icepear.echarts.Chart;
import org.icepear.echarts.Line;
import org.springframework.stereotype.Component;

/**
 * @description: 折线图
 */
@Component
public class ChartLine extends ChartGraphBase {

    public static Chart getChart(ChartBase chartBase, ChartBaseSeries chartBaseSeries) {
        List<Point> points = chartBaseSeries.getPoints();
        List<Value> values = chartBaseSeries.getValues();

        ChartLegend legend = getLegend();
        List<String> legendList = values.stream().map(Value::getTitle).collect(Collectors.toList());
        legend.setData(legendList.toArray(new String[0]));

        Line lineChart = new Line().setLegend(legend);
        for (Point pointField : points) {
            // String.valueOf turns a missing key or null cell into the label "null" rather than
            // skipping the row, so every axis has one label per data row.
            List<String> names = chartBase.getDatas().stream().map(map -> String.valueOf(map.get(pointField.getName()))).collect(Collectors.toList());
            lineChart.addXAxis(names.toArray(new String[0]));
        }

        ChartFormat format = new ChartFormat();
        for (Value valueField : values) {
            ChartValue chartValue = new ChartValue();
            // Only points.get(0) is passed, so values with an empty points list throw
            // IndexOutOfBoundsException here.
            ChartAttributes.fillAnalysis(chartBase, valueField, chartValue, points.get(0));

            ChartLineSeries lineSeries = new ChartLineSeries();
            lineSeries.setName(valueField.getTitle());
            lineSeries.setData(chartValue.getValues());
            // A fresh format per value keeps series from sharing one mutable object; the one
            // created before the loop only survives when there are no values.
            format = new ChartFormat();
            format.setDecimal(valueField.getDecimal());
            format.setPercent(valueField.getPercent());
            format.setDecimalRule(valueField.getDecimalRule());
            format.setUnit(valueField.getUnit());
            lineSeries.setFormat(format);
            lineSeries.setExtendInfo(valueField.getExtendInfo());
            if (valueField.getPointName() != null && CollectionUtils.isNotEmpty(valueField.getPointName().getPointValues())) {
                ChartMarkPoint markPoint = new ChartMarkPoint();
                markPoint.setFormat(valueField.getPointName().getFormat());
                markPoint.setData(valueField.getPointName().getPointValues().toArray());
                lineSeries.setMarkPoint(markPoint);
            }
            lineChart.addSeries(lineSeries);
        }

        ChartValueAxis yAxis = new ChartValueAxis();
        // format now holds the last value's settings; for values amount then rate, the y axis
        // shows rate's decimal and unit.
        yAxis.setFormat(format);
        lineChart.addYAxis(yAxis);
        return lineChart;
    }
}
