/*
 * Storage operations on PageDsl records, with single and batch insert.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.domain.PageDsl;

import java.util.List;

public interface RPageDslService {
    /**
     * A page is found by its code within one page design.
     */
    PageDsl queryByCode(String code, String pageDesignCode);

    long deleteByPageDesignCode(String unicomApp);

    void insert(PageDsl pageDsl);

    void batchInsert(List<PageDsl> copyPageDsl);
}
