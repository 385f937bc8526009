/*
 * Extends the shared Pagination with a hasAuth flag, which starts true and is left unchanged by
 * the builder. The builder fills the page data, the total, the current page, the limit and the
 * page count from a request condition.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AssetPagination<T> extends Pagination<T> {

    private Boolean hasAuth=true;

    public static <T> AssetPagination<T> buildPagination(PageReqCondition<?> pageReqCondition, List<T> records, Long count) {
        AssetPagination<T> res = new AssetPagination<>();
        res.setData(records);
        res.setTotal(count);
        res.setCurPageNum(pageReqCondition.getPageNum());
        // ceiling division of the total count by the page size
        res.setTotalPageNum((count.intValue() + pageReqCondition.getPageSize() - 1) / pageReqCondition.getPageSize());
        res.setLimit(pageReqCondition.getPageSize());
        return res;
    }
}
