package drarenor.chartsdk.beans.sdk.chart;

import lombok.Getter;
import lombok.Setter;
import org.icepear.echarts.charts.scatter.ScatterSeries;

@Getter
@Setter
public class ChartScatterSeries extends ScatterSeries {

    /**
     * Boxed, so null (unset) differs from zero.
     */
    private Integer dimensionSize;
}
