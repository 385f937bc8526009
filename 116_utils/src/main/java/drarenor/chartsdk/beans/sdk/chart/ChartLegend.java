package drarenor.chartsdk.beans.sdk.chart;

import org.icepear.echarts.components.legend.Legend;

/**
 * Adds nothing to Legend; usable wherever a Legend is expected.
 */
public class ChartLegend extends Legend {
}
