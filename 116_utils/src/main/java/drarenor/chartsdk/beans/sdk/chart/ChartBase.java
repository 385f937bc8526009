package drarenor.chartsdk.beans.sdk.chart;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ChartBase {

    private String showType;

    private List<ChartBaseSeries> chartBaseSeries;

    private List<Map<String, Object>> datas;

    /**
     * Falls back to the type of the first series when no show type is set.
     */
    public String getShowType() {
        // Only the returned value falls back; the stored field stays null. A null or empty series
        // list returns null.
        if (showType == null && chartBaseSeries != null && !chartBaseSeries.isEmpty()) {
            return chartBaseSeries.get(0).getType();
        }
        return showType;
    }
}
