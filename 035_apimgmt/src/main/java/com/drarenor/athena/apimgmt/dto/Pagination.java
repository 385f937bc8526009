/*
 * One page of results returned to callers. buildPagination echoes the requested page number and
 * size from the request and adds the rows and the total count that the caller supplies.
 */
package com.drarenor.athena.apimgmt.dto;

import java.util.List;

import lombok.Data;

@Data
public class Pagination<T> {

    private Integer pageNum;
    private Integer pageSize;
    private Long total;
    private List<T> data;

    public static <T> Pagination<T> buildPagination(PageReqCondition<?> condition, List<T> data, Long total) {
        Pagination<T> pagination = new Pagination<>();
        pagination.setPageNum(condition.getPageNum());
        pagination.setPageSize(condition.getPageSize());
        pagination.setTotal(total);
        pagination.setData(data);
        return pagination;
    }
}
