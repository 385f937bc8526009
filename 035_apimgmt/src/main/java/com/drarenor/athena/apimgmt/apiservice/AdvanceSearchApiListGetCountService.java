/*
 * Counts the standard APIs that match an advanced search, broken down by the approval status of
 * their versions. execute parses the raw JSON request and builds the query groups from its
 * conditions, category and project fields. It then asks the DAO for the matching standard API ids,
 * using the tenant and team from the request context. setStandardApiCountResponse counts the
 * versions of those ids per status and writes the totals into the returned map.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.fge.jackson.JsonLoader;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 取得進階查詢api清單各個狀態的數量
 */
@Slf4j
@Service
public class AdvanceSearchApiListGetCountService {


    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;

    @Autowired
    private ApiMgmtTenantConfigDao tenantConfigDao;

    ObjectMapper mapper = new ObjectMapper();

    /**
     * Takes the raw request string, not a validated result; no schema check runs before parsing.
     */
    public Map<String, Object> execute(String validatorResult) throws Exception {
        log.info("[Thread.id " + Thread.currentThread().getId() + "]" + "接口: " + this.getClass() + ", 原始訊息: " + validatorResult);
        ObjectNode tResponse = mapper.createObjectNode();
        JsonNode tRequestJsonNode = JsonLoader.fromString(validatorResult);
        // A conditionList that is present but not a JSON array throws ClassCastException here; a
        // missing one passes null on to generateQuery.
        ArrayNode tConditionArrayNode = (ArrayNode) tRequestJsonNode.get("conditionList");
        JsonNode tCategoryId = tRequestJsonNode.get("categoryId");
        JsonNode projectId = tRequestJsonNode.get("projectId");
        JsonNode projectVersionId = tRequestJsonNode.get("projectVersionId");
        String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
        String teamType = ApiMgmtServiceContextHolder.getTeamType();

        // 查看公版租戶
        boolean tViewAllApi = this.tenantConfigDao.viewAllApiTenantExist(tTenantId);

        List<List<AdvanceSearchValue>> arrayList = StandardApiMessageUtil.generateQuery(tConditionArrayNode, tCategoryId, null, null, projectId, projectVersionId, null);

        // The view-all-API flag goes into the id search together with the team type and tenant id.
        List<Long> ids = this.standardApiDao.advanceStandardApiCountSearch(arrayList, teamType, tTenantId, tViewAllApi);

        setStandardApiCountResponse(ids, tResponse);

        return mapper.convertValue(tResponse, new TypeReference<Map<String, Object>>() {
        });

    }

    /**
     * Writes six counts into tResponse. With a null or empty id list the DAO is not called and
     * every count stays 0.
     */
    private void setStandardApiCountResponse(List<Long> ids, ObjectNode tResponse) {
        long draftNum = 0L;
        long underReview = 0L;
        long developingNum = 0L;
        long confirmedNum = 0L;
        long deactivateNum = 0L;
        long total = 0L;
        if (CollUtil.isNotEmpty(ids)) {
            // Keyed by approval status id; a status with no versions may be absent, and the null
            // checks below turn that into 0.
            Map<Long, Long> countValue = this.standardApiVersionDao.advanceStandardApiCountByVersionIds(ids);

            // 草稿
            draftNum = null == countValue.get(1L) ? 0L : countValue.get(1L);

            // 審核中
            underReview = null == countValue.get(2L) ? 0L : countValue.get(2L);

            // 開發中
            developingNum = null == countValue.get(3L) ? 0L : countValue.get(3L);

            // 已確認
            confirmedNum = null == countValue.get(4L) ? 0L : countValue.get(4L);

            // 已停用
            deactivateNum = null == countValue.get(5L) ? 0L : countValue.get(5L);

            // 總計數量
            total = draftNum + underReview + developingNum + confirmedNum + deactivateNum;
        }
        tResponse.put("draftNum", draftNum);
        tResponse.put("underReview", underReview);
        tResponse.put("developingNum", developingNum);
        tResponse.put("confirmedNum", confirmedNum);
        tResponse.put("deactivateNum", deactivateNum);
        // pageTotal is the sum of the five status counts only; for example, a map {1:2, 4:3} gives
        // draftNum 2, confirmedNum 3 and pageTotal 5.
        tResponse.put("pageTotal", total);
    }
}
