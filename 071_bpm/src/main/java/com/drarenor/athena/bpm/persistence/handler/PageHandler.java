/*
 * Wraps a MyBatis-Plus page request: the caller's callback runs the query into the page, then the
 * records and the total are copied into a PageResult that carries the requested index and size.
 */
package com.drarenor.athena.bpm.persistence.handler;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.drarenor.athena.bpm.common.domain.PageResult;
import com.drarenor.athena.bpm.common.domain.Pagination;

/**
 * 分页执行器:由调用方执行查询并填充分页结果
 */
public class PageHandler<T> {

    /**
     * Pagination and page are built from the same index and size, and every pageResult call reuses
     * them.
     */
    private final Pagination pagination = new Pagination();

    private final IPage<T> page;

    public PageHandler(long pageIndex, long pageSize) {
        pagination.setPageIndex(pageIndex);
        pagination.setPageSize(pageSize);
        page = new Page<>(pageIndex, pageSize);
    }

    public interface IPageExecute<T> {
        void exe(IPage<T> page);
    }

    public IPage<T> getPage() {
        return this.page;
    }

    /**
     * The callback must fill the page before the total and records are read.
     */
    public PageResult<T> pageResult(IPageExecute<T> pageExecute) {
        pageExecute.exe(page);
        PageResult<T> objectPageResult = new PageResult<T>();
        pagination.setRecordCount(page.getTotal());
        objectPageResult.setData(page.getRecords());
        objectPageResult.setPagination(pagination);
        return objectPageResult;
    }

}
