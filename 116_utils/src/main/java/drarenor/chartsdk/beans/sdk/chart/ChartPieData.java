package drarenor.chartsdk.beans.sdk.chart;

import java.util.List;

import lombok.Data;

@Data
public class ChartPieData {

    /**
     * Untyped; readers must check the runtime type before arithmetic.
     */
    private Object value;

    private List<ChartDataMetric> dimensionData;

    private List<ChartDataMetric> measurementData;
}
