package drarenor.chartsdk.beans.sdk.chart;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ChartValue {

    private String name;

    private String title;

    private String type;

    private Integer decimal;

    private String percent;

    private Map<String, Object> decimalRule;

    private Map<String, Object> unit;

    private Map<String, Object> extendInfo;

    private ChartPointInfo pointName;

    private List<String> markLine;

    private List<Map<String, Object>> values;
}
