package drarenor.chartsdk.beans.sdk.chart;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Plain data holder; every field starts null.
 */
@Data
public class ChartMultiValue {

    private String title;

    private List<Map<String, Object>> values;

    private Point mainPoint;

    private Point otherPoint;

    private ChartValue xValue;

    private ChartValue yValue;

    private ChartValue pointValue;
}
