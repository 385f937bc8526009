/*
 * Storage-level operations on PageDesign records addressed by code, plus lookups by application.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.domain.PageDesign;

import java.util.Collection;
import java.util.List;

public interface RPageDesignService {
    PageDesign queryByCode(String code);

    long deleteByCode(String code);

    void insert(PageDesign pageDesign);

    List<PageDesign> queryByApplication(String app);

    /**
     * Takes a raw Collection, so the element type is not checked at compile time.
     */
    List<PageDesign> queryMobileByAppCodes(Collection appCodes);
}
