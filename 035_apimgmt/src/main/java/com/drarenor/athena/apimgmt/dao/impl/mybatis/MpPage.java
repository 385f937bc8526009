/*
 * Adapts the MyBatis-Plus page to this service's Page result. build supplies default paging
 * values, the mapper query fills the total, and toResult copies the paging values with the
 * caller's records.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.service.model.Page;

import java.util.List;

/**
 * MyBatis-Plus paging argument of the mapper queries; the paging interceptor fills its total.
 */
public class MpPage<T> extends com.baomidou.mybatisplus.extension.plugins.pagination.Page<T> {

    public MpPage(long current, long size) {
        super(current, size);
    }

    public MpPage(long current, long size, boolean searchCount) {
        super(current, size, searchCount);
    }

    public static <T> MpPage<T> build(Integer pageNum, Integer pageSize, boolean searchCount) {
        // A null pageNum defaults to 1 and a null pageSize to 10.
        return new MpPage<>(pageNum == null ? 1 : pageNum, pageSize == null ? 10 : pageSize, searchCount);
    }

    public Page<T> toResult(List<T> records) {
        Page<T> page = new Page<>();
        // Narrowed to int; the total stays a long.
        page.setPageNum((int) getCurrent());
        page.setPageSize((int) getSize());
        page.setPageTotal(getTotal());
        page.setList(records);
        return page;
    }
}
