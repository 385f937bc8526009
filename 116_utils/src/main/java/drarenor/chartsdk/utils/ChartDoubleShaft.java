/*
 * Builds a combined line and bar option with one value y axis per series definition in chartBase.
 * getChart creates shared lists, and buildChartValue fills them with legend titles, y axes, x-axis
 * labels and series. getChart then turns the labels into category x axes and copies the series and
 * legend into the Option. Each series refers to the y axis of its own group by the group's index,
 * so group i's measures are drawn against the i-th y axis.
 */
package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.ChartBarSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartCategoryAxis;
import drarenor.chartsdk.beans.sdk.chart.ChartFormat;
import drarenor.chartsdk.beans.sdk.chart.ChartLegend;
import drarenor.chartsdk.beans.sdk.chart.ChartLineSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartTooltip;
import drarenor.chartsdk.beans.sdk.chart.ChartValue;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.icepear.echarts.Option;
import org.icepear.echarts.components.coord.cartesian.CategoryAxis;
import org.icepear.echarts.origin.util.SeriesOption;
import org.springframework.stereotype.Component;

@Component
public class ChartDoubleShaft extends ChartGraphBase {
    public static Option getChart(ChartBase chartBase) {

        Option doubleShaft = new Option();
        ChartLegend legend = getLegend();
        List<String> legendList = new ArrayList<>();
        List<CategoryAxis> axisList = new ArrayList<>();


        List<List<String>> xAxis = new ArrayList<>();
        List<CategoryAxis> yxisList = new ArrayList<>();
        doubleShaft.setYAxis(yxisList);

        List<SeriesOption> series = new ArrayList<>();
        // toArray here captures the still-empty list, which is why the series are set again after
        // buildChartValue has filled it.
        doubleShaft.setSeries(series.toArray(new SeriesOption[series.size()]));

        // The legend-description and tooltip arguments are passed as null and buildChartValue
        // never reads them.
        buildChartValue(chartBase, legendList, null, yxisList, xAxis, series, null);

        // One category x axis per point field of the first group that filled xAxis, each holding
        // one label per row.
        for (int i = 0; i < xAxis.size(); i++) {
            CategoryAxis axis = new CategoryAxis();
            axis.setData(xAxis.get(i).toArray(new String[xAxis.get(i).size()]));
            axisList.add(axis);
        }

        doubleShaft.setXAxis(axisList.toArray(new CategoryAxis[axisList.size()]));

        doubleShaft.setSeries(series.toArray(new SeriesOption[series.size()]));

        String[] legendArray = legendList.toArray(new String[legendList.size()]);
        legend.setData(legendArray);
        doubleShaft.setLegend(legend);

        return doubleShaft;
    }


    private static void buildChartValue(ChartBase chartBase, List<String> legendList, List<String> legendDescriptionList, List<CategoryAxis> yxisList, List<List<String>> xAxis, List<SeriesOption> series, ChartTooltip tooltip) {
        // For each group, in order, it adds its value titles to the legend and one y axis, then
        // builds one series per line or bar value pointing at that axis.
        for (int i = 0; i < chartBase.getChartBaseSeries().size(); i++) {
            ChartBaseSeries chartBaseSeries = chartBase.getChartBaseSeries().get(i);
            List<Point> points = chartBaseSeries.getPoints();
            List<Value> values = chartBaseSeries.getValues();
            List<String> measureTitle = chartBaseSeries.getValues().stream().map(Value::getTitle).collect(Collectors.toList());
            legendList.addAll(measureTitle);

            ChartCategoryAxis yAxis = new ChartCategoryAxis();
            yAxis.setType("value");
            yxisList.add(yAxis);

            List<List<String>> pointNameList = new ArrayList<>();
            for (Point pointField : points) {
                List<String> names = new ArrayList<>();
                for (Map<String, Object> map : chartBase.getDatas()) {
                    String date = String.valueOf(map.get(pointField.getName()));
                    names.add(date);
                }
                pointNameList.add(names);
            }

            // Only the first group's point labels become x axes; later groups compute theirs and
            // discard them.
            if (CollectionUtils.isEmpty(xAxis)) {
                xAxis.addAll(pointNameList);
            }

            List<ChartValue> valueNameList = new ArrayList<>();
            for (Value valueField : values) {
                List<String> names = new ArrayList<>();
                ChartValue chartValue = new ChartValue();
                chartValue.setType(valueField.getType());
                chartValue.setTitle(valueField.getTitle());
                chartValue.setPercent(valueField.getPercent());
                chartValue.setDecimal(valueField.getDecimal());
                chartValue.setDecimalRule(valueField.getDecimalRule());
                chartValue.setUnit(valueField.getUnit());
                chartValue.setExtendInfo(valueField.getExtendInfo());
                // Every group must have at least one point, since points.get(0) supplies the
                // dimension for each value's row records.
                ChartAttributes.fillAnalysis(chartBase, valueField, chartValue, points.get(0));
                valueNameList.add(chartValue);
            }

            // Each series in the group gets its own format; the y axis takes the last value's
            // settings.
            ChartFormat chartFormat = new ChartFormat();
            for (ChartValue nameValue : valueNameList) {
                chartFormat = new ChartFormat();
                chartFormat.setPercent(nameValue.getPercent());
                chartFormat.setDecimal(nameValue.getDecimal());
                chartFormat.setDecimalRule(nameValue.getDecimalRule());
                chartFormat.setUnit(nameValue.getUnit());

                // A null type makes the switch throw NullPointerException; types other than "line"
                // or "bar" add no series, although their titles are already in the legend.
                switch (nameValue.getType()) {
                    case "line":
                        ChartLineSeries lineSeries = new ChartLineSeries();
                        lineSeries.setName(nameValue.getTitle());
                        // The loop index i ties this series to the y axis added for the same
                        // group.
                        lineSeries.setYAxisIndex(i);
                        lineSeries.setData(nameValue.getValues());
                        lineSeries.setFormat(chartFormat);
                        lineSeries.setExtendInfo(nameValue.getExtendInfo());
                        series.add(lineSeries);
                        break;
                    case "bar":
                        ChartBarSeries barSeries = new ChartBarSeries();
                        barSeries.setName(nameValue.getTitle());
                        barSeries.setYAxisIndex(i);
                        barSeries.setData(nameValue.getValues());
                        barSeries.setFormat(chartFormat);
                        barSeries.setExtendInfo(nameValue.getExtendInfo());
                        series.add(barSeries);
                        break;
                    default:
                        break;
                }
            }
            // A group with no values leaves its axis with the empty format created before the
            // loop.
            yAxis.setFormat(chartFormat);
        }
    }
}
