/*
 * Holds one page of a paged result with its position and total count. with() copies the paging
 * onto another list, for example after entities are mapped to views.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.List;

import lombok.Data;

@Data
public class Page<T> {

    private Integer pageNum;
    private Integer pageSize;
    private Long pageTotal;
    private List<T> list;

    /**
     * The same paging with another list.
     */
    public <R> Page<R> with(List<R> pList) {
        Page<R> tPage = new Page<>();
        tPage.setPageNum(pageNum);
        tPage.setPageSize(pageSize);
        tPage.setPageTotal(pageTotal);
        tPage.setList(pList);
        return tPage;
    }

    public long getPages() {
        if (pageSize == null || pageSize == 0 || pageTotal == null) {
            return 0;
        }
        // This is ceiling division. A pageTotal of 21 with a pageSize of 10 gives (21+9)/10 = 3
        // pages.
        return (pageTotal + pageSize - 1) / pageSize;
    }
}
