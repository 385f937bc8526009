package drarenor.chartsdk.beans.sdk.chart;

import java.util.Map;

import lombok.Data;

@Data
public class ChartFormat {

    /**
     * Boxed, so null (unset) differs from zero.
     */
    private Integer decimal;

    private String percent;

    private Map<String, Object> decimalRule;

    private Map<String, Object> unit;
}
