package drarenor.chartsdk.utils;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads one column of the chart rows as text, in row order, skipping null and empty cells.
 */
public class ChartDataQuery {

    public static List<String> getChartData(ChartBase chartBase, String name) {
        return chartBase.getDatas().stream()
                .map(map -> map.get(name))
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }
}
