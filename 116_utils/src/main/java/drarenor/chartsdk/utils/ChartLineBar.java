/*
 * Turns one chart series into a horizontal line-bar chart with category labels on the Y axis and
 * value bars along the X axis. getChart reads the series' points and values from the row maps in
 * ChartBase and builds a legend from the value titles. It gathers one label list per point and
 * packs each value's data and formatting into a ChartValue. getLineBar then assembles the Bar
 * chart from these pieces.
 */
package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.ChartBarSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartFormat;
import drarenor.chartsdk.beans.sdk.chart.ChartLegend;
import drarenor.chartsdk.beans.sdk.chart.ChartMarkPoint;
import drarenor.chartsdk.beans.sdk.chart.ChartTooltip;
import drarenor.chartsdk.beans.sdk.chart.ChartValue;
import drarenor.chartsdk.beans.sdk.chart.ChartValueAxis;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.icepear.echarts.Bar;
import org.icepear.echarts.Chart;
import org.icepear.echarts.components.legend.Legend;
import org.icepear.echarts.components.title.Title;
import org.springframework.stereotype.Component;

/**
 * @description: 折线柱状图
 */
@Component
public class ChartLineBar extends ChartGraphBase {

    /**
     * Precondition: the series must hold at least one point, because the first point is passed to
     * every value's analysis step. Legend, label lists and ChartValue list are all built in the
     * series' own order and handed to getLineBar together.
     */
    public static Chart getChart(ChartBase chartBase, ChartBaseSeries chartBaseSeries) {
        List<Point> points = chartBaseSeries.getPoints();
        List<Value> values = chartBaseSeries.getValues();

        ChartLegend legend = ChartGraphBase.getLegend();
        // Legend entries follow the order of getValues(), the same order used for valueNameList
        // below, so legendList.get(i) later names the bar series built from value i.
        List<String> legendList = chartBaseSeries.getValues().stream().map(Value::getTitle).collect(Collectors.toList());
        String[] legendArray = legendList.toArray(new String[legendList.size()]);
        legend.setData(legendArray);

        List<List<String>> pointNameList = new ArrayList<>();

        // One label list per point, one entry per data row. For example, a point "month" over rows
        // {month:Jan},{month:Feb} yields ["Jan","Feb"]. String.valueOf turns a missing field into
        // the text "null".
        for (Point pointField : points) {
            List<String> names = new ArrayList<>();
            for (Map<String, Object> map : chartBase.getDatas()) {
                String date = String.valueOf(map.get(pointField.getName()));
                names.add(date);
            }
            pointNameList.add(names);
        }

        List<ChartValue> valueNameList = new ArrayList<>();

        for (Value valueField : values) {
            ChartValue chartValue = new ChartValue();

            // The series data later read through chartValue.getValues() is not set anywhere else
            // in this method, so it depends on this call filling the ChartValue.
            ChartAttributes.fillAnalysis(chartBase,valueField, chartValue,points.get(0));

            chartValue.setDecimal(valueField.getDecimal());
            chartValue.setPercent(valueField.getPercent());
            chartValue.setDecimalRule(valueField.getDecimalRule());
            chartValue.setUnit(valueField.getUnit());

            chartValue.setPointName(valueField.getPointName());
            chartValue.setExtendInfo(valueField.getExtendInfo());
            
            valueNameList.add(chartValue);
        }

        return getLineBar(legend, null, null, pointNameList, valueNameList, legendList, chartBase);

    }

    /**
     * Builds the chart in three passes: category axes from the label lists, one bar series per
     * value, then a single value axis.
     */
    private static Bar getLineBar(Legend legend, Title title, ChartTooltip tooltip,
                                  List<List<String>> pointNameList, List<ChartValue> valueNameList, List<String> legendList, ChartBase chartBase) {
        Bar barChart = new Bar().setLegend(legend);

        // Each series gets its own format object, created in the loop. The value axis below
        // receives the last value's settings.
        ChartFormat format = new ChartFormat();

        // Each point adds its own category axis, so two points give two Y axes, each with one
        // label per row.
        for (int i = 0; i < pointNameList.size(); i++) {
            barChart.addYAxis(pointNameList.get(i).toArray(new String[pointNameList.get(i).size()]));
        }

        for (int i = 0; i < valueNameList.size(); i++) {
            ChartValue chartValue = valueNameList.get(i);

            ChartBarSeries barSeries = new ChartBarSeries();
            // Series name and legend entry share index i. Both lists come from the same values
            // list, so their lengths match.
            barSeries.setName(legendList.get(i));
            barSeries.setData(chartValue.getValues());

            format = new ChartFormat();
            format.setDecimal(chartValue.getDecimal());
            format.setPercent(chartValue.getPercent());
            format.setDecimalRule(chartValue.getDecimalRule());
            format.setUnit(chartValue.getUnit());
            barSeries.setFormat(format);
            barSeries.setExtendInfo(chartValue.getExtendInfo());

            // A mark point is attached only when the value has a pointName with at least one point
            // value; otherwise the series carries none.
            if (chartValue.getPointName() != null && CollectionUtils.isNotEmpty(chartValue.getPointName().getPointValues())) {
                ChartMarkPoint markPointOption = new ChartMarkPoint();
                markPointOption.setFormat(chartValue.getPointName().getFormat());
                markPointOption.setData(chartValue.getPointName().getPointValues().toArray());
                barSeries.setMarkPoint(markPointOption);
            }
            barChart.addSeries(barSeries);
        }

        // If there are no values, the loop never runs and the axis gets the blank format created
        // before it.
        ChartValueAxis yAxis = new ChartValueAxis();
        yAxis.setFormat(format);
        barChart.addXAxis(yAxis);
        return barChart;
    }
}
