/*
 * Paging request holding page number, page size and tenant, each of which may be null.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain.po;

import lombok.Data;

@Data
public class PageSelectVo {

    private Integer pageSize;

    private String tenantId;

    private Integer page;
}
