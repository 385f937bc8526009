/*
 * Answers a lookup by name. It reads apiName plus an optional tenantId and branch from the
 * validated request. It fetches the matching versions through the version DAO and returns each
 * one, rendered by ApiInfoNodeBuilder.apiInfo, in an apiList array inside the standard success
 * response.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口名称查询: the versions of an API name (optional tenantId and branch) under "apiList".
 */
@Service
public class ApiDetailGetByNameService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;

    public ApiDetailGetByNameService() {
        // Selects the JSON schema file used by AbstractApiService; processData then works on the
        // ValidatorResult it yields.
        this.jsonSchemaFileName = "api_detail_get_by_name_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        // apiName is read unconditionally, while the two optional fields are guarded below.
        String tApiName = tRequest.get(ApiAttributeEnum.apiName.toString()).asText();
        // A tenantId or branch that is absent or JSON null becomes Java null and is handed to the
        // DAO that way.
        String tTenantId = tRequest.hasNonNull(ApiAttributeEnum.tenantId.toString()) ? tRequest.get(ApiAttributeEnum.tenantId.toString()).asText() : null;
        String tBranch = tRequest.hasNonNull("branch") ? tRequest.get("branch").asText() : null;
        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        ObjectNode tResponse = mapper.createObjectNode();
        ArrayNode tList = tResponse.putArray("apiList");
        // When no version matches, the response still carries an apiList, as an empty array,
        // rather than an error.
        standardApiVersionDao.fetchApiVersionsByName(tApiName, tTenantId, tBranch).forEach(v -> tList.add(ApiInfoNodeBuilder.apiInfo(v, tLocale)));
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }
}
