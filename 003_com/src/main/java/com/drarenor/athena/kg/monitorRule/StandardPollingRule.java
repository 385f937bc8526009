/*
 * Holds polling schedule settings, mostly as Integer codes plus string start time and day values;
 * Lombok @Data supplies accessors and field-based equality.
 */
package com.drarenor.athena.kg.monitorRule;

import lombok.Data;

@Data
public class StandardPollingRule {
    private String  start_time;
    private Integer repeat_type;
    private Integer frequency;
    private Integer weekly;
    private String  byday;
    private Integer monthly;
    private Integer bymonthday;
    private Integer byWeeklyday;
    private Integer startTimeType;
    private String  startVariableCode;

}
