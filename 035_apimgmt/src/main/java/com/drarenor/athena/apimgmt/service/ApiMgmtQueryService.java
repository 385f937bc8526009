/*
 * Declares the query operations of API management: paged listing, detail lookup, filter options
 * and per-status counts driven by ApiListQueryDTO, list exports that yield a FileUploadResultVO,
 * lookup by id and version, and related entities for a batch of ids.
 */
package com.drarenor.athena.apimgmt.service;

import com.drarenor.athena.apimgmt.dto.FilterOptionsResultVO;
import com.drarenor.athena.apimgmt.dto.query.ApiListQueryDTO;
import com.drarenor.athena.apimgmt.model.bo.ApiRelatedEntities;
import com.drarenor.athena.apimgmt.model.bo.StandardApiBo;
import com.drarenor.athena.apimgmt.service.model.Page;
import com.drarenor.athena.apimgmt.vo.ApiCountByStatusVO;
import com.drarenor.athena.apimgmt.vo.ApiDetailVO;
import com.drarenor.athena.apimgmt.vo.ApiListVO;
import com.drarenor.athena.apimgmt.vo.FileUploadResultVO;

import java.util.List;

public interface ApiMgmtQueryService {

    Page<ApiListVO> queryList(ApiListQueryDTO query);

    ApiDetailVO getDetail(Long id);

    FilterOptionsResultVO getFilterOptions();

    ApiCountByStatusVO countByStatus(ApiListQueryDTO query);

    /**
     * Both export methods declare a checked Exception, so each caller has to catch it or declare
     * it in turn.
     */
    FileUploadResultVO exportList(ApiListQueryDTO query) throws Exception;

    FileUploadResultVO exportSpecList(ApiListQueryDTO query) throws Exception;

    StandardApiBo findById(Long id, Long version);

    boolean isLatestVer(Long id, Long version);

    List<ApiRelatedEntities> findApiRelatedEntities(List<Long> ids);


}
