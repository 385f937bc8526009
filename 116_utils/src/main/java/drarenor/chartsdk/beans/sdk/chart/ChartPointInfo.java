package drarenor.chartsdk.beans.sdk.chart;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Plain data holder; both fields start null.
 */
@Data
public class ChartPointInfo {

    private ChartFormat format;

    private List<Map<String, Object>> pointValues;
}
