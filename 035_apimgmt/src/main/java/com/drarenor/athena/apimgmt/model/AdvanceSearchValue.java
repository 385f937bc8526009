package com.drarenor.athena.apimgmt.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One term of the advanced search: content compared by equation with the column of field; mark joins it
 * to the previous term (and/or), level is the depth of its group.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdvanceSearchValue {
    private String content;
    private String equation;
    private String mark;
    private String field;
    /**
     * Primitive, so it is 0 when unset.
     */
    private int level;
}
