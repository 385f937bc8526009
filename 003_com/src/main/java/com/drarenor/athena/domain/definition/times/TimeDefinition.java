/*
 * Integer value with a datatype string and an isBusiness flag.
 */
package com.drarenor.athena.domain.definition.times;

import lombok.Data;

@Data
public class TimeDefinition {

    private Boolean isBusiness;

    private Integer value;

    private String datatype;
}
