/*
 * Builds a scatter chart whose series are groups of rows split by one grouping point. getChart
 * picks the grouping point and an optional second point, and takes the X and Y measures from the
 * first two values. It builds the legend and groups the rows, giving one ChartMultiValue per
 * group. getScatter then lays out each group's rows as [x, y] or [x, y, other point] arrays. It
 * also fills a schema list that names each array slot and gives its format.
 */
package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartFormat;
import drarenor.chartsdk.beans.sdk.chart.ChartLegend;
import drarenor.chartsdk.beans.sdk.chart.ChartMultiValue;
import drarenor.chartsdk.beans.sdk.chart.ChartScatterSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartValue;
import drarenor.chartsdk.beans.sdk.chart.ChartValueAxis;
import drarenor.chartsdk.beans.sdk.chart.DefineScatter;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.icepear.echarts.Chart;
import org.icepear.echarts.components.legend.Legend;

/**
 * @description: 散点图
 */
public class ChartScatter extends ChartGraphBase {

    /**
     * Chooses the grouping point first, because both the legend and the row grouping depend on it.
     */
    public static Chart getChart(ChartBase chartBase, ChartBaseSeries chartBaseSeries) {
        List<Point> points = chartBaseSeries.getPoints();
        Point mainPoint = null;
        Point otherPoint = null;
        if (points.size()>0){
            // 取第一个去重后取值少于20个的维度作为分组维度
            for (Point point : points) {
                // A point with no data is skipped and never becomes the grouping point.
                List<String> data = ChartDataQuery.getChartData(chartBase, point.getName());
                if (!CollectionUtils.isNotEmpty(data)){
                    continue;
                }
                data = data.stream().distinct().collect(Collectors.toList());
                // For example, with points orderId (500 distinct values) and region (4 distinct
                // values), orderId is passed over and region becomes the grouping point.
                if (data.size()<20){
                    mainPoint = point;
                    break;
                }
            }
            // If no point has fewer than 20 distinct values, the first point groups the rows and
            // no second point is chosen. The data then has only two columns.
            if (mainPoint == null){
                mainPoint = points.get(0);
            }else {
                Point finalMainPoint = mainPoint;
                // The second point is the first one whose name differs from the grouping point. It
                // stays null when the series has only one point.
                otherPoint = points.stream().filter(point -> !point.getName().equals(finalMainPoint.getName())).findFirst().orElse(null);
            }
        }


        ChartValue xValue = new ChartValue();
        ChartValue yValue = new ChartValue();

        // X and Y come from the first two values only when there are at least two. Otherwise both
        // stay blank ChartValue objects, with no names or formats.
        if (chartBaseSeries.getValues().size()>1){
            Value value1 = chartBaseSeries.getValues().get(0);
            xValue.setDecimal(value1.getDecimal());
            xValue.setPercent(value1.getPercent());
            xValue.setDecimalRule(value1.getDecimalRule());
            xValue.setUnit(value1.getUnit());
            xValue.setMarkLine(value1.getMarkLine());
            xValue.setExtendInfo(value1.getExtendInfo());
            xValue.setTitle(value1.getTitle());
            xValue.setName(value1.getName());

            Value value2 = chartBaseSeries.getValues().get(1);
            yValue.setDecimal(value2.getDecimal());
            yValue.setPercent(value2.getPercent());
            yValue.setDecimalRule(value2.getDecimalRule());
            yValue.setUnit(value2.getUnit());
            yValue.setMarkLine(value2.getMarkLine());
            yValue.setExtendInfo(value2.getExtendInfo());
            yValue.setTitle(value2.getTitle());
            yValue.setName(value2.getName());
        }

        ChartLegend legend = ChartGraphBase.getLegend();
        // Without a point field there are no legend entries.
        if (mainPoint != null){
            List<String> data = ChartDataQuery.getChartData(chartBase, mainPoint.getName());
            data = data.stream().distinct().collect(Collectors.toList());
            String[] legendArray = data.toArray(new String[data.size()]);
            legend.setData(legendArray);
        }

        Point finalPoint = mainPoint;
        // Grouping keys use String.valueOf, so a missing value groups under "null". LinkedHashMap
        // keeps groups in first-seen row order, matching the distinct legend order above.
        // Without a point field all rows form a single group.
        Map<String, List<Map<String, Object>>> groupMap = chartBase.getDatas().stream().collect(Collectors.groupingBy(map -> finalPoint == null ? "" : String.valueOf(map.get(finalPoint.getName())), LinkedHashMap::new, Collectors.toList()));
        List<ChartMultiValue> chartMultiValues = new ArrayList<>();
        if (MapUtils.isNotEmpty(groupMap)){
            for (Map.Entry<String, List<Map<String, Object>>> entry : groupMap.entrySet()) {
                // Every group shares the same points and X/Y settings, so the series differ only
                // in title and rows.
                ChartMultiValue chartMultiValue = new ChartMultiValue();
                chartMultiValue.setTitle(entry.getKey());
                chartMultiValue.setValues(entry.getValue());
                chartMultiValue.setMainPoint(mainPoint);
                chartMultiValue.setOtherPoint(otherPoint);
                chartMultiValue.setXValue(xValue);
                chartMultiValue.setYValue(yValue);
                chartMultiValues.add(chartMultiValue);
            }
        }

        return getScatter(legend, chartMultiValues,xValue,yValue);
    }




    /**
     * The schema list is attached to the scatter before it is filled, so the entries added below
     * end up in the chart's schema. Slots 0 and 1 hold the X and Y measures, and slot 2 holds the
     * second point's value when there is one.
     */
    private static DefineScatter getScatter(Legend legend, List<ChartMultiValue> chartMultiValues,
                                     ChartValue xValue,ChartValue yValue) {

        DefineScatter scatter = new DefineScatter();

        scatter.setLegend(legend);

        List<Map<String, Object>> schemaList = new ArrayList<>();
        scatter.setSchema(schemaList);
        ChartValueAxis axis = new ChartValueAxis();
        if (xValue!=null){
            ChartFormat xFormat = new ChartFormat();
            xFormat.setDecimal(xValue.getDecimal());
            xFormat.setPercent(xValue.getPercent());
            xFormat.setDecimalRule(xValue.getDecimalRule());
            xFormat.setUnit(xValue.getUnit());
            axis.setFormat(xFormat);
            axis.setExtendInfo(xValue.getExtendInfo());

            axis.setName(xValue.getTitle());

            // Schema entry for slot 0 of each data array, carrying the same format object as the X
            // axis.
            Map<String, Object> xMap = new HashMap<>();
            xMap.put("name",xValue.getTitle());
            xMap.put("index",0);
            xMap.put("format",xFormat);

            schemaList.add(xMap);
        }
        scatter.addXAxis(axis);

        ChartValueAxis yxis = new ChartValueAxis();
        if (yValue!=null){

            ChartFormat yFormat = new ChartFormat();
            yFormat.setDecimal(yValue.getDecimal());
            yFormat.setPercent(yValue.getPercent());
            yFormat.setDecimalRule(yValue.getDecimalRule());
            yFormat.setUnit(yValue.getUnit());
            yxis.setFormat(yFormat);
            yxis.setExtendInfo(yValue.getExtendInfo());

            yxis.setName(yValue.getTitle());

            Map<String, Object> yMap = new HashMap<>();
            yMap.put("name",yValue.getTitle());
            yMap.put("index",1);
            yMap.put("format",yFormat);

            schemaList.add(yMap);
        }
        scatter.addYAxis(yxis);

        Point point = null;
        for (int i = 0; i < chartMultiValues.size(); i++) {
            ChartMultiValue chartMultiValue = chartMultiValues.get(i);
            ChartScatterSeries scatterSeries = new ChartScatterSeries();

            scatterSeries.setName(chartMultiValue.getTitle());

            // Row width: two columns (x, y), or three when a second point is present.
            // dimensionSize is set only in that case.
            int dataIndex = 2;

            if (chartMultiValue.getOtherPoint()!=null){
                scatterSeries.setDimensionSize(2);
                dataIndex = 3;
            }

            // One array per row of the group. A region group with 3 rows and a second point gives
            // a 3×3 array.
            Object[][] datas = new Object[chartMultiValue.getValues().size()][dataIndex];

            List<Map<String, Object>> values = chartMultiValue.getValues();
            for (int j = 0; j < values.size(); j++) {
                Map<String, Object> value = values.get(j);
                if (chartMultiValue.getXValue()!=null){
                    // Cells are looked up by the value or point name. A row without that field
                    // passes null to ChartDataUtils.getChartData.
                    datas[j][0] = ChartDataUtils.getChartData(MapUtils.getObject(value, chartMultiValue.getXValue().getName(), null));
                }
                if (chartMultiValue.getYValue()!=null){
                    datas[j][1] = ChartDataUtils.getChartData(MapUtils.getObject(value, chartMultiValue.getYValue().getName(), null));
                }
                if (chartMultiValue.getOtherPoint()!=null){
                    // Records the second point so that its schema entry can be added once after
                    // all series are built. All groups carry the same second point.
                    point = chartMultiValue.getOtherPoint();
                    datas[j][2] = ChartDataUtils.getChartData(MapUtils.getObject(value, chartMultiValue.getOtherPoint().getName(), null));
                }
            }
            scatterSeries.setData(datas);

            scatter.addSeries(scatterSeries);
        }

        // The slot-2 entry is added only if some group had a second point and at least one row, so
        // the schema lists slots only when rows were actually built with them.
        if (point!=null){
            Map<String, Object> pointMap = new HashMap<>();
            pointMap.put("name",point.getTitle());
            pointMap.put("index",2);
            schemaList.add(pointMap);
        }

        return scatter;
    }
}
