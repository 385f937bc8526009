/*
 * One filter condition: a field name, an operator string and a value of any type.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

@Data
public class TmFilterCondition {

    private String field;

    private String operator;

    private Object value;
}
