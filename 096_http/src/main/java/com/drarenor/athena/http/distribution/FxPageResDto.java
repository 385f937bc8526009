/*
 * Paged response wrapper: paging counters plus a page payload of type T.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;

@Data
public class FxPageResDto<T> {
    private Integer currentPage;
    private Integer pageCount;
    private Integer pageSize;
    private Integer rowCount;
    private T datas;
}
