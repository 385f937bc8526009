/*
 * Holds a scheduling rule as five strings; Lombok @Data generates the accessors, equals, hashCode
 * and toString from these fields.
 */
package com.drarenor.athena.kg.monitorRule;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class Rule {

    private static final Logger log = LoggerFactory.getLogger(Rule.class);

    private String   period;

    private String   range;

    private String   day;

    private String   add_day;

    private String   time_type;

}
