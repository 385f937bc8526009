package drarenor.chartsdk.beans.sdk.chart;

import org.icepear.echarts.components.tooltip.Tooltip;

/**
 * Adds nothing to Tooltip; usable wherever a Tooltip is expected.
 */
public class ChartTooltip extends Tooltip {
}
