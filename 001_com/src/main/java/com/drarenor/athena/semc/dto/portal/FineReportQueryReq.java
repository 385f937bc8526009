/*
 * Serializable Lombok paging request with page number, page size and a free-text qryCondition
 * string.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class FineReportQueryReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNum;

    private Integer pageSize;

    private String qryCondition;
}
