/*
 * One condition item: the operator op between left and right operands, each with its own value
 * type and date format; every field is a string.
 */
package com.drarenor.athena.agiledataquery.domain.secondCalculate;

import lombok.Data;

@Data
public class QueryItemDTO {
    private String op;
    private String left;
    private String left_value_type;
    private String right;
    private String right_value_type;
    private String logitype;
    private String type;
    private String left_date_format;
    private String right_date_format;
}
