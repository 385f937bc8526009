package drarenor.chartsdk.beans.sdk.chart;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.icepear.echarts.charts.line.LineSeries;

@Getter
@Setter
public class ChartLineSeries extends LineSeries {

    /**
     * Formatting rules beside the inherited LineSeries settings.
     */
    private ChartFormat format;

    private Map<String, Object> extendInfo;
}
