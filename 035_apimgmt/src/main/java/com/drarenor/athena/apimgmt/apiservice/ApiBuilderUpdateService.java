/*
 * Applies the batch process and upgrade to every API matched by the request's advanced-search
 * conditions, using the same condition building as the search services. The class carries the
 * operation-authority check, and the answer holds only the success code, with nothing about which
 * APIs changed.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.extension.ApimgmtApiModifier;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口批量升级: the APIs matching the advanced search conditions get the standard fields and a new version.
 */
@Service
@OperateAuthorityVerify
public class ApiBuilderUpdateService extends AbstractApiService {

    @Autowired
    private ApimgmtApiModifier apimgmtApiModifier;
    @Autowired
    private ApiMgmtTenantConfigDao tenantConfigDao;

    public ApiBuilderUpdateService() {
        // Uses advance_search_schema.json, so requests take the same shape as an advanced search.
        this.jsonSchemaFileName = "advance_search_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
        // Unlike the search, statusId is passed as null, so status plays no part in the match. The
        // tenant and team type come from the request context, and a null from
        // viewAllApiTenantExist counts as false.
        apimgmtApiModifier.batchProcessAndUpgrade(StandardApiMessageUtil.generateQuery((ArrayNode) tRequest.get("conditionList"),
                        tRequest.get("categoryId"), null, null, tRequest.get("projectId"), tRequest.get("projectVersionId"), null),
                ApiMgmtServiceContextHolder.getTeamType(), tTenantId, false, Boolean.TRUE.equals(tenantConfigDao.viewAllApiTenantExist(tTenantId)));
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, null));
    }
}
