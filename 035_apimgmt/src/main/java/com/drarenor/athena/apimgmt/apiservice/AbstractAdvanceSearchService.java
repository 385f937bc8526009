/*
 * Turns an advanced-search request into one paged query. The request fields become condition
 * groups through StandardApiMessageUtil.generateQuery, the tenant and team type come from the
 * per-request context, and the DAO returns one page. Subclasses call search and only shape the
 * rows it returns.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.service.model.Page;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The advanced search: API versions matching conditionList ({condition, equation, content, mark}), categoryId, statusId,
 * projectId and projectVersionId, one page (pageNum, pageSize; default the first 500).
 */
public abstract class AbstractAdvanceSearchService {

    /**
     * Shared by subclasses for reading requests and converting responses; an ObjectMapper can
     * serve concurrent calls once configured.
     */
    protected final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    protected ApiMgmtStandardApiDao standardApiDao;
    @Autowired
    protected ApiMgmtTenantConfigDao tenantConfigDao;

    protected Page<StandardApiVersion> search(JsonNode pRequest, boolean pSearchType) {
        String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
        List<List<AdvanceSearchValue>> tQuery = StandardApiMessageUtil.generateQuery((ArrayNode) pRequest.get("conditionList"),
                pRequest.get("categoryId"), pRequest.get("statusId"), null, pRequest.get("projectId"), pRequest.get("projectVersionId"), null);
        // A missing or JSON-null pageNum falls back to 1 and pageSize to 500. A present but
        // non-numeric text value becomes 0 through asInt.
        int tPageNum = pRequest.hasNonNull("pageNum") ? pRequest.get("pageNum").asInt() : 1;
        int tPageSize = pRequest.hasNonNull("pageSize") ? pRequest.get("pageSize").asInt() : 500;
        // viewAllApiTenantExist may answer null, so Boolean.TRUE.equals turns null into false
        // instead of failing on unboxing.
        Page<StandardApiVersion> tPage = standardApiDao.advanceApiSearch(tQuery, ApiMgmtServiceContextHolder.getTeamType(), tTenantId, pSearchType,
                Boolean.TRUE.equals(tenantConfigDao.viewAllApiTenantExist(tTenantId)), tPageNum, tPageSize);
        // Subclasses stream the list straight away, so an absent list is replaced with an empty
        // one.
        if (tPage.getList() == null) {
            tPage.setList(new ArrayList<>());
        }
        return tPage;
    }
}
