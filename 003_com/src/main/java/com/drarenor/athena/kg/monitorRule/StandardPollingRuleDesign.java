/*
 * Polling timing held as three strings: time value, time type and interval.
 */
package com.drarenor.athena.kg.monitorRule;

import lombok.Data;

@Data
public class StandardPollingRuleDesign {

    private String timeValue;

    private String timeType;

    private String interval;
}
