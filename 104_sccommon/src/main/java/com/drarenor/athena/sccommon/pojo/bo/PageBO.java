package com.drarenor.athena.sccommon.pojo.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Batch bounds of a paged delete: at most totalPage batches of pageSize documents.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageBO {

    /**
     * Caps a delete at totalPage × pageSize documents, e.g. 10 × 500 = 5000.
     */
    private int totalPage;

    private int pageSize;
}
