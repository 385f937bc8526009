package drarenor.chartsdk.beans.sdk.chart;

import lombok.Getter;
import lombok.Setter;
import org.icepear.echarts.components.marker.MarkPoint;

@Getter
@Setter
public class ChartMarkPoint extends MarkPoint {

    /**
     * Formatting rules beside the inherited MarkPoint settings.
     */
    private ChartFormat format;
}
