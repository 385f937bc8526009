/*
 * Builds a bar chart from one series definition. Each point field becomes an x axis of labels
 * taken from every data row, and each value field becomes one bar series whose data is the per-row
 * records built by ChartAttributes.fillAnalysis. getChart collects the labels and one ChartValue
 * per value field; getBar then adds the x axes, the series with their formats and optional mark
 * points, and one y axis. Legend entries and series names both come from the value titles in the
 * same order, so getBar pairs them by index.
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

@Component
public class ChartBar extends ChartGraphBase {

    /**
     * Points must be non-empty, because every value is analysed against points.get(0). With
     * several points, only the first feeds the dimension data, while every point still gets its
     * own x axis.
     */
    public static Chart getChart(ChartBase chartBase, ChartBaseSeries chartBaseSeries) {

        List<Point> points = chartBaseSeries.getPoints();
        List<Value> values = chartBaseSeries.getValues();

        ChartLegend legend = getLegend();
        List<String> legendList = chartBaseSeries.getValues().stream().map(Value::getTitle).collect(Collectors.toList());
        String[] legendArray = legendList.toArray(new String[legendList.size()]);
        legend.setData(legendArray);

        List<List<String>> pointNameList = new ArrayList<>();
        for (Point pointField : points) {
            List<String> names = new ArrayList<>();
            for (Map<String, Object> map : chartBase.getDatas()) {
                // String.valueOf turns a missing or null cell into the text "null" rather than
                // skipping it, so each axis keeps exactly one label per row.
                String date = String.valueOf(map.get(pointField.getName()));
                names.add(date);
            }
            pointNameList.add(names);
        }
        List<ChartValue> valueNameList = new ArrayList<>();
        for (Value valueField : values) {
            ChartValue chartValue = new ChartValue();
            // fillAnalysis sets only the row records; the formatting fields are copied onto the
            // same ChartValue afterwards.
            ChartAttributes.fillAnalysis(chartBase, valueField, chartValue, points.get(0));
            chartValue.setDecimal(valueField.getDecimal());
            chartValue.setPercent(valueField.getPercent());
            chartValue.setDecimalRule(valueField.getDecimalRule());
            chartValue.setUnit(valueField.getUnit());
            chartValue.setPointName(valueField.getPointName());
            chartValue.setExtendInfo(valueField.getExtendInfo());
            valueNameList.add(chartValue);
        }

        // Title and tooltip are passed as null; getBar does not read either of them.
        return getBar(legend, null, null, pointNameList, valueNameList, legendList, chartBase);
    }

    private static Bar getBar(Legend legend, Title title, ChartTooltip tooltip, List<List<String>> pointNameList, List<ChartValue> valueNameList, List<String> legendList, ChartBase chartBase) {
        Bar barChart = new Bar().setLegend(legend);
        // Each series gets its own format object; the y axis takes the one built for the last
        // series.
        ChartFormat format = new ChartFormat();
        for (int i = 0; i < pointNameList.size(); i++) {
            // One x axis per point field, in point order; for example, two points and three rows
            // give two axes of three labels each.
            barChart.addXAxis(pointNameList.get(i).toArray(new String[pointNameList.get(i).size()]));
        }

        for (int i = 0; i < valueNameList.size(); i++) {
            ChartValue chartValue = valueNameList.get(i);
            ChartBarSeries barSeries = new ChartBarSeries();
            // legendList.get(i) matches the series because both lists were built from the same
            // values list in the same order.
            barSeries.setName(legendList.get(i));
            barSeries.setData(chartValue.getValues());
            format = new ChartFormat();
            format.setDecimal(chartValue.getDecimal());
            format.setPercent(chartValue.getPercent());
            format.setDecimalRule(chartValue.getDecimalRule());
            format.setUnit(chartValue.getUnit());
            barSeries.setFormat(format);
            barSeries.setExtendInfo(chartValue.getExtendInfo());
            // A mark point is attached only when the value has point settings with at least one
            // point value; its data is those values as an array.
            if (chartValue.getPointName() != null && CollectionUtils.isNotEmpty(chartValue.getPointName().getPointValues())) {
                ChartMarkPoint markPointOption = new ChartMarkPoint();
                markPointOption.setFormat(chartValue.getPointName().getFormat());
                markPointOption.setData(chartValue.getPointName().getPointValues().toArray());
                barSeries.setMarkPoint(markPointOption);
            }
            barChart.addSeries(barSeries);
        }

        // With no value fields, the y axis receives the empty format created before the series
        // loop.
        ChartValueAxis yAxis = new ChartValueAxis();
        yAxis.setFormat(format);
        barChart.addYAxis(yAxis);


        return barChart;
    }

}
