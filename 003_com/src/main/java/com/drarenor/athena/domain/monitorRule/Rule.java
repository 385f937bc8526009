/*
 * Holds period, range, day, add_day and time_type, all as unparsed strings, with Lombok-generated
 * accessors.
 */
package com.drarenor.athena.domain.monitorRule;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
public class Rule {
    private String period;
    private String range;
    private String day;
    private String add_day;
    private String time_type;


}
