/*
 * Checks ChartUtil.getOption end to end with small in-memory rows: category labels and
 * plain-number values for a bar chart, per-series number formats under several show types, and
 * that pie, scatter and bubble charts still build when a value cell is null or no point is given.
 * Axes and series are read back as lists of maps and checked by key.
 */
package drarenor.chartsdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.Option;
import drarenor.chartsdk.beans.sdk.chart.Point;
import drarenor.chartsdk.beans.sdk.chart.Value;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ChartUtilTest {

    @Test
    void barChartHasOneLabelAndOneValuePerRow() {
        Map<String, Object> jan = new HashMap<>();
        jan.put("month", "2024-01");
        // 1.5E8 checks that a large double comes back as the plain digits "150000000" rather than
        // in exponent notation; the integer 20 covers the other numeric type.
        jan.put("amount", 1.5E8);
        Map<String, Object> feb = new HashMap<>();
        feb.put("month", "2024-02");
        feb.put("amount", 20);

        Point point = new Point();
        point.setName("month");
        point.setTitle("Month");
        Value value = new Value();
        value.setName("amount");
        value.setTitle("Amount");
        ChartBaseSeries series = new ChartBaseSeries();
        series.setType("bar");
        series.setPoints(Arrays.asList(point));
        series.setValues(Arrays.asList(value));
        ChartBase chartBase = new ChartBase();
        chartBase.setChartBaseSeries(Arrays.asList(series));
        chartBase.setDatas(Arrays.asList(jan, feb));

        Option option = ChartUtil.getOption(chartBase);

        List<Map<String, Object>> xAxis = (List<Map<String, Object>>) option.getxAxis();
        // Labels keep row order, January's row first, then February's.
        assertEquals(Arrays.asList("2024-01", "2024-02"), xAxis.get(0).get("data"));
        List<Map<String, Object>> seriesList = (List<Map<String, Object>>) option.getSeries();
        List<Map<String, Object>> data = (List<Map<String, Object>>) seriesList.get(0).get("data");
        assertEquals("150000000", data.get(0).get("value"));
        assertEquals("20", data.get(1).get("value"));
    }

    @Test
    void everySeriesKeepsItsOwnFormat() {
        Map<String, Object> row = new HashMap<>();
        row.put("month", "2024-01");
        row.put("amount", 10);
        row.put("rate", 0.25);
        Point point = new Point();
        point.setName("month");
        Value amount = new Value();
        amount.setName("amount");
        amount.setType("bar");
        // The two values differ only in decimal, 0 against 2, so a series that picked up the
        // other's format would fail the check.
        amount.setDecimal(0);
        Value rate = new Value();
        rate.setName("rate");
        rate.setType("line");
        rate.setDecimal(2);
        ChartBaseSeries series = new ChartBaseSeries();
        series.setPoints(Arrays.asList(point));
        series.setValues(Arrays.asList(amount, rate));
        ChartBase chartBase = new ChartBase();
        chartBase.setChartBaseSeries(Arrays.asList(series));
        chartBase.setDatas(Arrays.asList(row));

        for (String showType : Arrays.asList("bar", "line", "line-bar", "mixed")) {
            chartBase.setShowType(showType);
            List<Map<String, Object>> seriesList = (List<Map<String, Object>>) ChartUtil.getOption(chartBase).getSeries();
            // The expected values are the Doubles 0.0 and 2.0, so the format map has to hold
            // decimal as a Double; an Integer 0 would not be equal. showType is passed as the
            // message to name the failing type.
            assertEquals(0.0, ((Map<String, Object>) seriesList.get(0).get("format")).get("decimal"), showType);
            assertEquals(2.0, ((Map<String, Object>) seriesList.get(1).get("format")).get("decimal"), showType);
        }
    }

    @Test
    void chartsWithoutPointOrWithEmptyValueAreStillBuilt() {
        Map<String, Object> filled = new HashMap<>();
        filled.put("region", "North");
        filled.put("amount", 3);
        filled.put("rate", 0.5);
        Map<String, Object> empty = new HashMap<>();
        empty.put("region", "South");
        // The South row's amount is null; the pie below expects just one entry from the two rows.
        empty.put("amount", null);
        empty.put("rate", 0.7);
        Point point = new Point();
        point.setName("region");
        Value amount = new Value();
        amount.setName("amount");
        Value rate = new Value();
        rate.setName("rate");
        ChartBaseSeries series = new ChartBaseSeries();
        series.setPoints(Arrays.asList(point));
        series.setValues(Arrays.asList(amount, rate));
        ChartBase chartBase = new ChartBase();
        chartBase.setChartBaseSeries(Arrays.asList(series));
        chartBase.setDatas(Arrays.asList(filled, empty));

        chartBase.setShowType("pie");
        List<Map<String, Object>> pie = (List<Map<String, Object>>) ChartUtil.getOption(chartBase).getSeries();
        assertEquals(1, ((List<?>) pie.get(0).get("data")).size());

        // Points are cleared only after the pie run, so the pie still has region for its labels
        // while scatter and bubble run without any point.
        series.setPoints(Arrays.asList());
        for (String showType : Arrays.asList("scatter", "bubble")) {
            chartBase.setShowType(showType);
            List<Map<String, Object>> seriesList = (List<Map<String, Object>>) ChartUtil.getOption(chartBase).getSeries();
            assertEquals(1, seriesList.size(), showType);
            // Both rows still give one entry each in a single series, the null amount included.
            assertEquals(2, ((List<?>) seriesList.get(0).get("data")).size(), showType);
        }
    }
}
