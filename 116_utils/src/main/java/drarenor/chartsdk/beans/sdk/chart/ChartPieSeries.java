package drarenor.chartsdk.beans.sdk.chart;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.icepear.echarts.charts.pie.PieSeries;

@Getter
@Setter
public class ChartPieSeries extends PieSeries {

    /**
     * Formatting rules beside the inherited PieSeries settings.
     */
    private ChartFormat format;

    private Map<String, Object> extendInfo;
}
