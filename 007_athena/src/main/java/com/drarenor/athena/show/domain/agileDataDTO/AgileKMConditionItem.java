/*
 * One comparison in a condition tree: op relates left to right, each side with its own value type
 * and date format, and right is untyped so it can carry any value.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;

@Data
public class AgileKMConditionItem {
    private String op;
    private String left;
    private String left_value_type;
    private Object right;
    private String right_value_type;
    private String logitype;
    private String type;
    private String left_date_format;
    private String right_date_format;

    // nested condition items
    private List<AgileKMConditionItem> items;
}
