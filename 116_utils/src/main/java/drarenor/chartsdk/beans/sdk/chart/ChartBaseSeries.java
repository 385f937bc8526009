package drarenor.chartsdk.beans.sdk.chart;

import java.util.List;

import lombok.Data;

@Data
public class ChartBaseSeries {

    /**
     * The first series' type is ChartBase's fallback show type.
     */
    private String type;

    private List<Point> points;

    private List<Value> values;
}
