/*
 * Paging state: page number, page size, total result count and a has-next flag.
 */
package com.drarenor.athena.atdm.datasource.dto;

import lombok.Data;

@Data
public class PageInfo {

    private Integer pageNo;

    private Integer pageSize;

    private Integer totalResults;

    private Boolean hasNext;
}
