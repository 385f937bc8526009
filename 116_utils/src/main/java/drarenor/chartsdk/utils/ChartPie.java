/*
 * Builds a pie chart from the first point (slice name) and the first value (slice size) of a
 * series. getPie goes through every data row and sums the value per distinct point value. It turns
 * each total into a map holding name, value and dimension and measurement data. All slices go into
 * one series that uses the first value's format. If either the points or the values are empty, the
 * returned Pie has no series.
 */
package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.ChartDataMetric;
import drarenor.chartsdk.beans.sdk.chart.ChartFormat;
import drarenor.chartsdk.beans.sdk.chart.ChartPieData;
import drarenor.chartsdk.beans.sdk.chart.ChartPieSeries;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.icepear.echarts.Chart;
import org.icepear.echarts.Pie;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ChartPie extends ChartGraphBase  {


    private static final Logger log = LoggerFactory.getLogger(ChartPie.class);
    
    /**
     * @description: 饼(环)图
     */
    public static Chart getChart(ChartBase chartBase, ChartBaseSeries chartBaseSeries) {

        // Only the first point and first value are used, but both full lists are passed on so
        // getPie can check them for emptiness.
        List<Point> points = chartBaseSeries.getPoints();
        List<Value> values = chartBaseSeries.getValues();

        return getPie(chartBase, points, values);
    }

    private static Pie getPie(ChartBase chartBase, List<Point> points, List<Value> values) {
        Pie pieChart = new Pie();

        // The blank Point and Value are placeholders so that the variables are never null. They
        // are only used when both lists are non-empty.
        Point point = new Point();
        if (CollectionUtils.isNotEmpty(points)) {
            point = points.get(0);
        }

        Value value = new Value();
        if (CollectionUtils.isNotEmpty(values)) {
            value = values.get(0);
        }

        if (CollectionUtils.isNotEmpty(points) && CollectionUtils.isNotEmpty(values)) {

            // Keys are the raw dimension objects, so an Integer 1 and a String "1" become separate
            // slices. HashMap iteration also means slice order does not follow row order.
            Map<Object, ChartPieData> valuesSeries = new HashMap<>();
            for (Map<String, Object> data : chartBase.getDatas()) {
                Object showName = data.get(point.getName());
                Object showValue = data.get(value.getName());

                ChartPieData chartPieData = new ChartPieData();
                Double purchaseSum = null;
                try {
                    // Values are parsed from their text form. A null value throws here, and the
                    // fallback below then skips the row for anything that is not an Integer.
                    BigDecimal bigDecimalValue = new BigDecimal(showValue.toString());
                    purchaseSum = bigDecimalValue.doubleValue();
                } catch (Exception e) {
                    log.info("结果：" + showValue + "，无法强转为Double");
                    if (!(showValue instanceof Integer)) {
                        continue;
                    }
                    Integer integerValue = (Integer) showValue;
                    purchaseSum = integerValue.doubleValue();
                }

                // Running total per slice. For example, rows {region:A, amt:"2"}, {region:A,
                // amt:3}, {region:B, amt:"1.5"} give A = 2.0 + 3.0 = 5.0 and B = 1.5.
                if (valuesSeries.containsKey(showName)) {
                    ChartPieData sumData = valuesSeries.get(showName);
                    double currentSum = (Double) sumData.getValue();
                    chartPieData.setValue(currentSum + purchaseSum);
                } else {
                    chartPieData.setValue(purchaseSum);
                }
                // The ChartPieData is rebuilt on every row, so the stored entry always holds the
                // latest total, and its measurement data reflects that total.
                chartPieData.setDimensionData(Arrays.asList(new ChartDataMetric(point.getTitle(), showName)));
                chartPieData.setMeasurementData(Arrays.asList(new ChartDataMetric(value.getTitle(), ChartDataUtils.getChartData(chartPieData.getValue()))));

                valuesSeries.put(showName, chartPieData);
            }

            // Each slice becomes a plain map under the keys name, value, dimensionData and
            // measurementData, which is the shape the series data receives.
            List<Map<String, Object>> valuesSeriesList = valuesSeries.entrySet().stream().map(x -> {
                Map<String, Object> series1 = new HashMap<>();
                series1.put("name", x.getKey());
                ChartPieData chartPieData1 = x.getValue();
                series1.put("value", chartPieData1.getValue());
                series1.put("dimensionData", chartPieData1.getDimensionData());
                series1.put("measurementData", chartPieData1.getMeasurementData());
                return series1;
            }).collect(Collectors.toList());

            // The slice format comes from the first value alone, since the pie has a single
            // series.
            ChartFormat chartFormat = new ChartFormat();
            chartFormat.setDecimal(value.getDecimal());
            chartFormat.setPercent(value.getPercent());
            chartFormat.setDecimalRule(value.getDecimalRule());
            chartFormat.setUnit(value.getUnit());


            ChartPieSeries pieSeries = new ChartPieSeries();
            pieSeries.setFormat(chartFormat);
            pieSeries.setData(valuesSeriesList);
            pieSeries.setExtendInfo(value.getExtendInfo());

            pieChart.addSeries(pieSeries);


        }
        return pieChart;
    }

}
