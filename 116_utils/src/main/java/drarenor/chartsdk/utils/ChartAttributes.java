/*
 * Turns each data row into a record for one measure: the measure's chart value plus a list of
 * dimension pairs and a list of measurement pairs, each pair being a field title and that row's
 * raw value. fillAnalysis walks chartBase.getDatas() in order, so the list stored on chartValue
 * has one entry per row, in row order. getDataMetric builds the pairs for a list of fields against
 * a single row.
 */
package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartDataMetric;
import drarenor.chartsdk.beans.sdk.chart.ChartValue;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class ChartAttributes {

    public static void fillAnalysis(ChartBase chartBase, Value value, ChartValue chartValue, Point point) {
        List<Map<String, Object>> values = new ArrayList<>();
        for (Map<String, Object> map : chartBase.getDatas()) {
            Map<String, Object> data = new HashMap<>();

            // Only the "value" entry goes through ChartDataUtils.getChartData; the pair lists keep
            // the row's objects as they are.
            data.put("value", ChartDataUtils.getChartData(map.get(value.getName())));
            List<ChartDataMetric> dimensionData = new ArrayList<>();
            List<ChartDataMetric> measurementData = new ArrayList<>();
            // The point's title and row value are always the first dimension pair, ahead of any
            // extra dimension fields.
            ChartDataMetric dataMetric = new ChartDataMetric(point.getTitle(), map.get(point.getName()));
            dimensionData.add(dataMetric);

            if (CollectionUtils.isNotEmpty(value.getDimensionValue())) {
                dimensionData.addAll(getDataMetric(value.getDimensionValue(), map));
            }

            if (CollectionUtils.isNotEmpty(value.getMeasurementValue())) {
                measurementData = getDataMetric(value.getMeasurementValue(), map);
            } else {
                // With no measurement fields, the measure itself becomes the single measurement
                // pair.
                measurementData.add(new ChartDataMetric(value.getTitle(), map.get(value.getName())));
            }

            data.put("dimensionData", dimensionData);
            data.put("measurementData", measurementData);
            values.add(data);
        }

        chartValue.setValues(values);
    }

    private static List<ChartDataMetric> getDataMetric(List<Value> values, Map<String, Object> map) {
        List<ChartDataMetric> dataMetrics = new ArrayList<>();
        values.forEach(dimensionValue -> {
            // Each field is looked up by name in the row, so an absent column gives whatever
            // map.get returns for a missing key.
            dataMetrics.add(new ChartDataMetric(dimensionValue.getTitle(), map.get(dimensionValue.getName())));
        });

        return dataMetrics;
    }


}
