/*
 * Wraps one page of results with its page number, page size and total count. Lombok @Data adds the
 * getters, setters, equals, hashCode and toString.
 */
package com.drarenor.athena.apimgmt.service.model;

import com.drarenor.athena.apimgmt.vo.ApiListVO;

import java.util.List;

import lombok.Data;

@Data
public class LegacyPageResult<T> {
    private Integer pageNum;
    private Integer pageSize;
    private Long pageTotal;
    private List<T> value;

    public LegacyPageResult() {
    }

    public LegacyPageResult(Integer pageNum, Integer pageSize, Long pageTotal, List<T> list) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.pageTotal = pageTotal;
        this.value = list;
    }

    /**
     * Returns page 1, size 10, total 0 and an immutable empty list, so adding to getValue()
     * throws.
     */
    public static <T> LegacyPageResult<T> empty() {
        return new LegacyPageResult<>(1,10,0L, List.of());
    }

    public static <T> LegacyPageResult<T> of(Integer pageNum, Integer pageSize, Long pageTotal, List<T> list) {
        return new LegacyPageResult<>(pageNum, pageSize, pageTotal, list);
    }

    /**
     * Copies the page number, page size, total and list from a Page of ApiListVO, in that order.
     */
    public static LegacyPageResult<ApiListVO> of(Page<ApiListVO> page) {
        return new LegacyPageResult<>(
                page.getPageNum(),
                page.getPageSize(),
                page.getPageTotal(),
                page.getList()
        );
    }
    
}
