/*
 * Paging state sent with a query result: page number, page size, total pages and rows, whether a
 * next page exists, and the page-size choices. pagingConfigOnTable is kept out of JSON output.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * The no-args constructor leaves pageNo at 1 and pageSize at 50; the all-args constructor sets
 * every field from its arguments instead.
 */
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class PageInfo {

    /**
     * 是否有下一页
     */
    private boolean hasNext;
    /**
     * 页码
     */
    private Integer pageNo = 1;
    /**
     * 分页大小
     */
    private Integer pageSize = 50;
    /**
     * 查询结果总页数
     */
    private Integer pageCount;
    /**
     * 查询结果总行数
     */
    private Integer totalResults;
    /**
     * 分页选项
     */
    private List<Long> pageSizeOptions;

    /**
     * 后端agent触发，不适用导出，使用列表设置的数量 分页大小读取
     */
    @JsonIgnore
    private boolean pagingConfigOnTable;
}
