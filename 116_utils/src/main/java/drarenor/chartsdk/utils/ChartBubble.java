/*
 * Builds a bubble chart in which rows are split into one scatter series per distinct value of a
 * chosen category field, the main point. getChart picks that field, maps the first three value
 * fields to columns 0, 1 and 2, builds the legend from the distinct main-point values, groups the
 * rows and wraps each group in a ChartMultiValue. getBubble turns each group into a series of row
 * arrays [x, y, third value, optional other point]. It also builds a schema list that records the
 * name, column index and format for each column.
 */
package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.Bubble;
import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartFormat;
import drarenor.chartsdk.beans.sdk.chart.ChartLegend;
import drarenor.chartsdk.beans.sdk.chart.ChartMultiValue;
import drarenor.chartsdk.beans.sdk.chart.ChartScatterSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartValue;
import drarenor.chartsdk.beans.sdk.chart.ChartValueAxis;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.icepear.echarts.Chart;
import org.icepear.echarts.components.legend.Legend;

public class ChartBubble extends ChartGraphBase {


    public static Chart getChart(ChartBase chartBase, ChartBaseSeries chartBaseSeries) {
        List<Point> points = chartBaseSeries.getPoints();

        Point mainPoint = null;
        Point otherPoint = null;
        // Each point's column is fetched and de-duplicated, and the first point with at least one
        // and fewer than eight distinct values becomes the main point; for points [date with 30
        // distinct values, region with 5], region is chosen.
        if (points.size() > 0) {
            for (Point point : points) {
                List<String> data = ChartDataQuery.getChartData(chartBase, point.getName());
                if (CollectionUtils.isNotEmpty(data)) {
                    data = data.stream().distinct().collect(Collectors.toList());
                    if (data.size() < 8) {
                        mainPoint = point;
                        break;
                    }
                }
            }

            // If no point qualifies, the first point is used and otherPoint stays null; otherPoint
            // is looked up only when a point qualified, as the first point whose name differs from
            // it.
            if (mainPoint == null) {
                mainPoint = points.get(0);
            } else {
                Point finalMainPoint = mainPoint;
                otherPoint = points.stream().filter(x -> !x.getName().equals(finalMainPoint.getName())).findFirst().orElse(null);
            }

        }

        ChartValue xValue = new ChartValue();
        ChartValue yValue = new ChartValue();
        ChartValue pointValue = new ChartValue();

        // x and y are filled only with at least two value fields; otherwise xValue and yValue stay
        // as empty ChartValue objects rather than null.
        if (chartBaseSeries.getValues().size() > 1) {
            Value value = chartBaseSeries.getValues().get(0);
            xValue.setDecimal(value.getDecimal()); ///< 小数位数
            xValue.setPercent(value.getPercent()); ///< 是否为百分比
            xValue.setDecimalRule(value.getDecimalRule()); ///< 小数取位规则
            xValue.setUnit(value.getUnit()); ///< 单位
            xValue.setMarkLine(value.getMarkLine());
            xValue.setExtendInfo(value.getExtendInfo());
            xValue.setTitle(value.getTitle());
            xValue.setName(value.getName());

            value = chartBaseSeries.getValues().get(1);
            yValue.setDecimal(value.getDecimal()); ///< 小数位数
            yValue.setPercent(value.getPercent()); ///< 是否为百分比
            yValue.setDecimalRule(value.getDecimalRule()); ///< 小数取位规则
            yValue.setUnit(value.getUnit()); ///< 单位
            yValue.setMarkLine(value.getMarkLine());
            yValue.setExtendInfo(value.getExtendInfo());
            yValue.setTitle(value.getTitle());
            yValue.setName(value.getName());

        }
        // A third value field, when present, fills column 2; later value fields are ignored.
        if (chartBaseSeries.getValues().size() > 2) {
            Value value = chartBaseSeries.getValues().get(2);
            pointValue.setDecimal(value.getDecimal()); ///< 小数位数
            pointValue.setPercent(value.getPercent()); ///< 是否为百分比
            pointValue.setDecimalRule(value.getDecimalRule()); ///< 小数取位规则
            pointValue.setUnit(value.getUnit()); ///< 单位
            pointValue.setMarkLine(value.getMarkLine());
            pointValue.setExtendInfo(value.getExtendInfo());
            pointValue.setTitle(value.getTitle());
            pointValue.setName(value.getName());

        }


        ChartLegend legend = getLegend();
        // Without a point field there are no legend entries.
        if (mainPoint != null) {
            List<String> data = ChartDataQuery.getChartData(chartBase, mainPoint.getName());
            // distinct keeps first-seen order, so legend entries follow the order of the rows.
            data = data.stream().distinct().collect(Collectors.toList());
            String[] legendArray = data.toArray(new String[data.size()]);
            legend.setData(legendArray);
        }

        Point finalPoint = mainPoint;
        // Rows are grouped by the main point's value as text, so a null value forms its own "null"
        // group. Without a point field all rows form a single group.
        Map<String, List<Map<String, Object>>> groupMap = chartBase.getDatas().stream().collect(Collectors.groupingBy(x -> finalPoint == null ? "" : String.valueOf(x.get(finalPoint.getName()))));

        List<ChartMultiValue> chartMultiValues = new ArrayList<>();
        // With no data rows the map is empty and the chart gets no series.
        if (MapUtils.isNotEmpty(groupMap)) {
            // groupingBy collects into a HashMap, so series follow the map's iteration order,
            // which need not match the legend's first-seen order.
            for (Map.Entry<String, List<Map<String, Object>>> entry : groupMap.entrySet()) {

                ChartMultiValue chartMultiValue = new ChartMultiValue();
                chartMultiValue.setTitle(entry.getKey());

                chartMultiValue.setValues(entry.getValue());
                // Every group shares the same point and value descriptors; only the title and the
                // rows differ.
                chartMultiValue.setMainPoint(mainPoint);
                chartMultiValue.setOtherPoint(otherPoint);
                chartMultiValue.setPointValue(pointValue);
                chartMultiValue.setXValue(xValue);
                chartMultiValue.setYValue(yValue);
                chartMultiValues.add(chartMultiValue);
            }
        }


        return getBubble(legend, chartMultiValues, xValue, yValue);
    }

    private static Bubble getBubble(Legend legend, List<ChartMultiValue> chartMultiValues, ChartValue xValue, ChartValue yValue) {
        Bubble scatter = new Bubble();
        scatter.setLegend(legend);

        List<Map<String, Object>> schemaList = new ArrayList<>();
        scatter.setSchema(schemaList);

        ChartValueAxis axis = new ChartValueAxis();
        // getChart always passes non-null objects here, so the schema always starts with x at
        // index 0 and y at index 1.
        if (xValue != null) {
            ChartFormat xFormat = new ChartFormat();
            xFormat.setDecimal(xValue.getDecimal()); ///< 小数位数
            xFormat.setPercent(xValue.getPercent()); ///< 是否为百分比
            xFormat.setDecimalRule(xValue.getDecimalRule()); ///< 小数取位规则
            xFormat.setUnit(xValue.getUnit()); ///< 单位
            axis.setFormat(xFormat);
            axis.setExtendInfo(xValue.getExtendInfo());

            axis.setName(xValue.getTitle());
            Map<String, Object> xMap = new HashMap<>();
            xMap.put("name", xValue.getTitle());
            xMap.put("index", 0);
            xMap.put("format", xFormat);
            schemaList.add(xMap);
        }

        scatter.addXAxis(axis);
        ChartValueAxis yxis = new ChartValueAxis();

        if (yValue != null) {
            ChartFormat yFormat = new ChartFormat();
            yFormat.setDecimal(yValue.getDecimal()); ///< 小数位数
            yFormat.setPercent(yValue.getPercent()); ///< 是否为百分比
            yFormat.setDecimalRule(yValue.getDecimalRule()); ///< 小数取位规则
            yFormat.setUnit(yValue.getUnit()); ///< 单位
            yxis.setFormat(yFormat);
            yxis.setExtendInfo(yValue.getExtendInfo());

            yxis.setName(yValue.getTitle());
            Map<String, Object> yMap = new HashMap<>();
            yMap.put("name", yValue.getTitle());
            yMap.put("index", 1);
            yMap.put("format", yFormat);
            schemaList.add(yMap);
        }

        scatter.addYAxis(yxis);
        ChartValue pointValue = null;
        Point otherPoint = null;
        for (int i = 0; i < chartMultiValues.size(); i++) {
            ChartMultiValue chartMultiValue = chartMultiValues.get(i);
            ChartScatterSeries scatterSeries = new ChartScatterSeries();
            scatterSeries.setName(chartMultiValue.getTitle());
            // Rows are three columns wide, or four when an other point exists, and that case also
            // sets dimension size 2.
            int dataIndex = 3;
            if (chartMultiValue.getOtherPoint() != null) {
                scatterSeries.setDimensionSize(2);
                dataIndex = 4;
            }
            Object[][] datas = new Object[chartMultiValue.getValues().size()][dataIndex];
            List<Map<String, Object>> values = chartMultiValue.getValues();
            for (int j = 0; j < values.size(); j++) {
                Map<String, Object> value = values.get(j);
                if (chartMultiValue.getXValue() != null) {
                    // MapUtils.getObject falls back to null when the column is missing, and that
                    // null is passed on to getChartData.
                    datas[j][0] = ChartDataUtils.getChartData(MapUtils.getObject(value, chartMultiValue.getXValue().getName(), null));
                }

                if (chartMultiValue.getYValue() != null) {
                    datas[j][1] = ChartDataUtils.getChartData(MapUtils.getObject(value, chartMultiValue.getYValue().getName(), null));
                }

                if (chartMultiValue.getPointValue() != null) {
                    // The third-value and other-point descriptors are remembered while filling
                    // rows, so their schema entries are added once, after all series are built.
                    pointValue = chartMultiValue.getPointValue();
                    datas[j][2] = ChartDataUtils.getChartData(MapUtils.getObject(value, chartMultiValue.getPointValue().getName(), null));
                }

                if (chartMultiValue.getOtherPoint() != null) {
                    otherPoint = chartMultiValue.getOtherPoint();
                    datas[j][3] = ChartDataUtils.getChartData(MapUtils.getObject(value, chartMultiValue.getOtherPoint().getName(), null));
                }
            }

            scatterSeries.setData(datas);
            scatter.addSeries(scatterSeries);
        }

        // getChart always supplies a third-value object, so this entry is added whenever at least
        // one row exists, even with fewer than three value fields.
        if (pointValue != null) {
            ChartFormat pointValueFormat = new ChartFormat();
            pointValueFormat.setDecimal(pointValue.getDecimal()); ///< 小数位数
            pointValueFormat.setPercent(pointValue.getPercent()); ///< 是否为百分比
            pointValueFormat.setDecimalRule(pointValue.getDecimalRule()); ///< 小数取位规则
            pointValueFormat.setUnit(pointValue.getUnit()); ///< 单位
            Map<String, Object> pointMap = new HashMap<>();
            pointMap.put("name", pointValue.getTitle());
            pointMap.put("index", 2);
            pointMap.put("format", pointValueFormat);
            schemaList.add(pointMap);
        }

        // The other point's schema entry carries only a name and index, with no format.
        if (otherPoint != null) {
            Map<String, Object> pointMap = new HashMap<>();
            pointMap.put("name", otherPoint.getTitle());
            pointMap.put("index", 3);
            schemaList.add(pointMap);
        }
        return scatter;
    }


}
