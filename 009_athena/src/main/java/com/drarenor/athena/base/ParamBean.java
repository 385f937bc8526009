/*
 * Generic paging request: a query object plus page number and page size, all nullable.
 */
package com.drarenor.athena.base;

import lombok.Data;

/**
 * 描述：通用查询参数
 */
@Data
public class ParamBean<T> {

    private T param;

    private Integer pageNum;

    private Integer pageSize;
}
