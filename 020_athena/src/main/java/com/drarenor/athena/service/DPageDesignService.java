/*
 * Service contract for page designs and their PageDsl pages: create, query, save, copy and delete
 * designs, and create, update and delete pages within a design by upper code. Designs are mostly
 * addressed by code together with an application.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.domain.PageDesign;
import com.drarenor.athena.domain.PageDsl;
import com.drarenor.athena.dto.CreatePageDesignDto;
import com.drarenor.athena.dto.PageDslDto;
import com.drarenor.athena.dto.QueryPageDesignResDto;
import com.drarenor.athena.dto.SavePageDesignBasicInfoReqDto;
import com.drarenor.athena.dto.SavePageDesignReqDto;

import java.util.List;

public interface DPageDesignService {
    String createPageDesign(CreatePageDesignDto createPageDesignDto);

    /**
     * Overloaded with queryPageDesign(String name), which returns a list instead of one result.
     */
    QueryPageDesignResDto queryPageDesign(String code, String application);

    /**
     * Takes a list, so several designs are saved in one call.
     */
    void savePageDesign(List<SavePageDesignReqDto> pageDesigns);

    void savePageDesignBasicInfo(SavePageDesignBasicInfoReqDto pageDesigns);

    void deletePageDesign(String code, String applicationId);

    List<PageDesign> queryPageDesign(String name);

    List<PageDsl> queryPageDslBasic(String pageDesignCode);

    /**
     * upperCode scopes the pages to one parent design.
     */
    List<PageDsl> getPagesBasicInfo(String application, String upperCode);

    QueryPageDesignResDto queryBasicPageDesign(String code, String application);

    List<QueryPageDesignResDto> getAppPageDesigns(String applicationId);

    /**
     * Returns a String, which callers receive for the copy.
     */
    String copyPageDesign(String code, String application);

    PageDsl createPage(PageDslDto dto);

    void deletePageDsl(String code, String upperCode, String applicationId);

    void updatePageDslBasic(PageDslDto pageDslDto);

    void updateActionVersion();
}
