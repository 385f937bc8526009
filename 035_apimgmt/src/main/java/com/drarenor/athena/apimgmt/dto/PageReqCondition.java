/*
 * Paging request wrapped around a query condition, defaulting to page 1 of 10 rows.
 */
package com.drarenor.athena.apimgmt.dto;

import lombok.Data;

@Data
public class PageReqCondition<T> {

    private Integer pageNum = 1;
    private Integer pageSize = 10;
    private T condition;

    public int getOffset() {
        // Pages below 1 count as page 1. For example, pageNum 3 with pageSize 10 gives offset 20.
        return (Math.max(pageNum, 1) - 1) * pageSize;
    }
}
