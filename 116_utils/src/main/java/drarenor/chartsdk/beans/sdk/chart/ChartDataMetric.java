package drarenor.chartsdk.beans.sdk.chart;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * No no-arg constructor; title and value must be given together.
 */
@Data
@AllArgsConstructor
public class ChartDataMetric {

    private String title;

    private Object value;
}
