/*
 * Pairs a monitor rule id with a monitor time, both kept as plain strings.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import lombok.Data;

@Data
public class MonitorDTO {
    private String monitorRuleId;
    private String monitorTime;
}
