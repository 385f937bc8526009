/*
 * Page result built from a request, the page's records and the total count; convert keeps the
 * paging fields and maps each record to another type.
 */
package com.drarenor.athena.dto;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class Pagination<T> {

    private Integer curPageNum;

    private Integer totalPageNum;

    private Integer limit;

    private Long total;

    private List<T> data;

    public static <T> Pagination<T> buildPagination(PageReqCondition<?> pageReqCondition, List<T> records, Long count) {
        Pagination<T> res = new Pagination<>();
        res.setData(records);
        res.setTotal(count);
        res.setCurPageNum(pageReqCondition.getPageNum());
        // Ceiling division: 25 records at size 10 give (25 + 9) / 10 = 3 pages, and 0 records give
        // 0 pages.
        res.setTotalPageNum((count.intValue() + pageReqCondition.getPageSize() - 1) / pageReqCondition.getPageSize());
        res.setLimit(pageReqCondition.getPageSize());
        return res;
    }

    /**
     * 同样分页信息下转换每条数据
     */
    public <R> Pagination<R> convert(Function<T, R> mapper) {
        Pagination<R> res = new Pagination<>();
        res.setCurPageNum(curPageNum);
        res.setTotalPageNum(totalPageNum);
        res.setLimit(limit);
        res.setTotal(total);
        // A null data list stays null instead of becoming an empty list.
        res.setData(data == null ? null : data.stream().map(mapper).collect(Collectors.toList()));
        return res;
    }
}
