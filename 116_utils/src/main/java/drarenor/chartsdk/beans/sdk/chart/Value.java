package drarenor.chartsdk.beans.sdk.chart;

import drarenor.chartsdk.enums.FieldTypeEnum;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Value {

    private String name;

    private String title;

    private String type;

    private FieldTypeEnum dataType;

    private String description;

    private Integer decimal;

    private String percent;

    private Map<String, Object> decimalRule;

    private Map<String, Object> unit;

    private Map<String, Object> extendInfo;

    private ChartPointInfo pointName;

    private List<String> markLine;

    private List<Value> dimensionValue;

    private List<Value> measurementValue;
}
