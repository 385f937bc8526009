/*
 * Holds an integer time value with its datatype and a business flag.
 */
package com.drarenor.athena.agiledataquery.domain.definition.times;

import lombok.Data;

@Data
public class TimeDefinition {

    private Boolean isBusiness;

    private Integer value;

    private String datatype;
}
