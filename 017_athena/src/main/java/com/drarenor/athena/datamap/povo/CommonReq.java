/*
 * Lombok holder for a paged, sorted list request: page size and index, sort field and order, and a
 * free-form query.
 */
package com.drarenor.athena.datamap.povo;

import java.util.HashMap;
import java.util.Map;
import lombok.Data;

@Data
public class CommonReq {

    private Integer pageSize;

    private Integer pageIndex;

    private String sortField;

    private String sortOrder;

    private Map<String, Object> query;
}
