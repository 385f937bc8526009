/*
 * Generic page of results with total, page number, page size and rows; the boxed numbers may be
 * null, and @SuperBuilder lets subclass builders set these.
 */
package com.drarenor.athena.uibot.param;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * 分页查询结果
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class BasePageResult<T> {
    private Integer total;
    private Integer pageNum;
    private Integer pageSize;
    private List<T> data;
}
