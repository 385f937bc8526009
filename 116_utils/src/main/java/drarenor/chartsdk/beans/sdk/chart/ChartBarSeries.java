/*
 * Bar series that adds a ChartFormat and a free-form map of extra settings to the ECharts bar
 * series.
 */
package drarenor.chartsdk.beans.sdk.chart;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.icepear.echarts.charts.bar.BarSeries;

@Getter
@Setter
public class ChartBarSeries extends BarSeries {

    private ChartFormat format;

    private Map<String, Object> extendInfo;
}
