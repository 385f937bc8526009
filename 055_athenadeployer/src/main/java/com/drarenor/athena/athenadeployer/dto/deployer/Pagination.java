/*
 * One page of results built through the Lombok builder: current and total page numbers, page
 * limit, total count and items.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder

public class Pagination {
    private Integer curPageNum;
    private Integer totalPageNum;
    private Integer limit;
    private Long total;
    /**
     * Raw List, so the items are read back as plain Objects.
     */
    private List data;
}
