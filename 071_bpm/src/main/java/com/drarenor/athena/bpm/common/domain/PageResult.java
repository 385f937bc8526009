/*
 * One page of rows together with the Pagination that describes it.
 */
package com.drarenor.athena.bpm.common.domain;

import java.util.List;

import lombok.Data;

/**
 * 分页查询结果
 */
@Data
public class PageResult<T> {
    private List<T> data;
    private Pagination pagination;
}
