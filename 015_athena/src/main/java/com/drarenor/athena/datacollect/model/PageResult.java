package com.drarenor.athena.datacollect.model;

import java.util.List;

import lombok.Data;

/**
 * 分页查询结果封装
 * <p>
 * 包含数据列表、分页信息和是否有更多数据的标记。
 * 该类采用泛型设计，可用于任意类型的数据分页。
 * </p>
 *
 * @param <T> 分页数据的类型
 */
@Data
public class PageResult<T> {

    /**
     * 当前页数据列表
     */
    private List<T> data;

    /**
     * 是否还有更多数据
     * <p>
     * 如果当前页大小 >= pageSize，说明可能还有更多数据
     * </p>
     */
    private boolean hasMore = false;

    /**
     * 当前页码
     */
    private int currentPage;

    /**
     * 每页大小（配置的）
     */
    private int pageSize;

    /**
     * 当前页实际数据大小
     */
    private int currentPageSize;

    /**
     * 无参构造函数
     */
    public PageResult() {
    }

    /**
     * 构造函数
     *
     * @param data       当前页数据
     * @param currentPage 当前页码
     * @param pageSize   每页大小（配置的）
     */
    public PageResult(List<T> data, int currentPage, int pageSize) {
        this.data = data;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        // Null data counts as an empty page with size 0.
        this.currentPageSize = data != null ? data.size() : 0;
        // 如果当前页大小 >= pageSize，说明可能还有更多数据
        this.hasMore = currentPageSize >= pageSize;
    }

    /**
     * 判断当前页是否为空
     *
     * @return 如果当前页无数据返回true，否则返回false
     */
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }
}
