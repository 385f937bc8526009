package drarenor.chartsdk.beans.sdk.chart;

import lombok.Getter;
import lombok.Setter;
import org.icepear.echarts.components.coord.cartesian.CategoryAxis;

@Getter
@Setter
public class ChartCategoryAxis extends CategoryAxis {

    /**
     * Formatting rules beside the inherited CategoryAxis settings.
     */
    private ChartFormat format;
}
