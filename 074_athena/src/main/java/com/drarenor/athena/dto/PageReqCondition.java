/*
 * Paging request with a filter object and advanced conditions; toPageable maps the 1-based pageNum
 * to Spring's 0-based index, so pageNum 1 with size 10 becomes page 0.
 */
package com.drarenor.athena.dto;

import lombok.Data;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

/**
 * 分页查询条件，pageNum 从 1 开始
 */
@Data
public class PageReqCondition<T> {

    private Integer pageNum = 1;

    private Integer pageSize = 10;

    private T condition;

    private AdvancedQueryParams advancedQueryParams;

    public Pageable toPageable() {
        return PageRequest.of(pageNum - 1, pageSize);
    }
}
