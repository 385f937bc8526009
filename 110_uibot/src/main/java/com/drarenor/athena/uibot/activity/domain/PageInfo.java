/*
 * Paging state: page number and size, total result count and a hasNext flag, all boxed so absent
 * values stay null.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class PageInfo {
    private Boolean hasNext;
    private Integer pageNo;
    private Integer pageSize;
    private Integer totalResults;
}
