/*
 * Page number and page size are boxed Integers, so either may be null when not given.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import lombok.Data;

@Data
public class PageReqDTO {

    private Integer pageNum;

    private Integer pageSize;
}
