/*
 * Lists the branch of every StandardApi stored under one API name and tenant, wrapped in the
 * common success answer.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口分支查询: the branches of an API (apiName, tenantId).
 */
@Service
public class ApiBranchGetService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;

    public ApiBranchGetService() {
        // Selects api_detail_get_by_name_schema.json as the request schema for the inherited
        // validation.
        this.jsonSchemaFileName = "api_detail_get_by_name_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        // Without a tenantId the DAO gets the empty string, not null, so the lookup is for APIs
        // under an empty tenant value.
        String tTenantId = tRequest.hasNonNull(ApiAttributeEnum.tenantId.toString()) ? tRequest.get(ApiAttributeEnum.tenantId.toString()).asText() : "";
        ObjectNode tResponse = mapper.createObjectNode();
        ArrayNode tBranches = tResponse.putArray("branchList");
        // Branches are added in the DAO's order without removing repeats; a null branch becomes a
        // JSON null in the list.
        standardApiDao.getByNameAndTenantId(tRequest.get(ApiAttributeEnum.apiName.toString()).asText(), tTenantId)
                .forEach(v -> tBranches.add(v.getBranch()));
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }
}
