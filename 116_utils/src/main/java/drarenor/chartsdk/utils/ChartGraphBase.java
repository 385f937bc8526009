package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.ChartLegend;

public class ChartGraphBase {

    public static ChartLegend getLegend() {
        return new ChartLegend();
    }
}
