package com.drarenor.athena.base.sdk.dsl.application.service.dsl;

import com.drarenor.athena.base.sdk.dsl.infrastructure.meta.PageDsl;

import java.util.List;

/**
 * Read and write page DSL documents by code, optionally narrowed to one status; a null or empty
 * status means no status filter.
 */
public interface QueryDslService {

    /**
     * Get dsl json code
     * @param pageDslList
     * @param status default:null
     * @return
     */
    List<PageDsl> getDsl(List<PageDsl> pageDslList, String status);


    /**
     * Save dsl json code
     * @param pageDsl
     */
    void saveDsl(PageDsl pageDsl);

    /**
     * Get dsl json code
     * @param codes
     * @param status default:null
     * @return
     */
    List<PageDsl> getDslByCodes(List<String> codes, String status);

}
