package drarenor.chartsdk.beans.sdk.chart;

import drarenor.chartsdk.enums.FieldTypeEnum;

import lombok.Data;

@Data
public class Point {

    private String name;

    private String title;

    private FieldTypeEnum dataType;
}
