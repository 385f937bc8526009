/*
 * Carries one page of query results: page number, page size, total item count and that page's
 * items, built by the constructors or the static of and empty factories. getPages derives the page
 * count from the total and the size, and toString prints that count and the list size rather than
 * the items.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.List;

public class PageResult<T> {
    private Integer pageNum;
    private Integer pageSize;
    private Long pageTotal;
    private List<T> value;

    public PageResult() {

    }

    public PageResult(Integer pageNum, Integer pageSize, Long pageTotal, List<T> list) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.pageTotal = pageTotal;
        this.value = list;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Long getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(Long pageTotal) {
        this.pageTotal = pageTotal;
    }

    public List<T> getValue() {
        return value;
    }

    public void setValue(List<T> value) {
        this.value = value;
    }

    /**
     * Rounds up with integer division: a total of 25 with size 10 gives 2 full pages plus 1 for
     * the remainder of 5, so 3. A null or zero size or total returns 0, which also avoids dividing
     * by zero.
     */
    public long getPages() {
        if (pageSize == null || pageSize == 0) {
            return 0;
        }
        if (pageTotal == null || pageTotal == 0) {
            return 0;
        }
        long pages = pageTotal / pageSize;
        if (pageTotal % pageSize != 0) {
            pages++;
        }
        return pages;
    }

    @Override
    public String toString() {
        return "PageResult{" +
                "pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", pageTotal=" + pageTotal +
                ", pages=" + getPages() +
                ", list=" + (value == null ? 0 : value.size()) +
                '}';
    }

    /**
     * Page 1 of size 10 with no items; List.of is immutable, so adding to the returned list
     * throws.
     */
    public static <T> PageResult<T> empty() {
        return new PageResult<>(1, 10, 0L, List.of());
    }

    public static <T> PageResult<T> of(Integer pageNum, Integer pageSize, Long pageTotal, List<T> list) {
        return new PageResult<T>(pageNum, pageSize, pageTotal, list);
    }
}
