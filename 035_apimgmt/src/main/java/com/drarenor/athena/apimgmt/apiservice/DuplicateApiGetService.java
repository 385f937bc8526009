/*
 * Tells whether a version of an API already exists for a tenant. It reads apiName, version and
 * tenantId and asks the DAO for matching versions. It always reports duplicate, and when there is
 * a match it also reports that version's approved status code and whether another user owns it.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 重复接口检查: whether the API version (apiName, version, tenantId) exists, and whose it is.
 */
@Service
public class DuplicateApiGetService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;

    public DuplicateApiGetService() {
        this.jsonSchemaFileName = "api_detail_get_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        // A missing or null tenantId is passed to the DAO as an empty string.
        String tTenantId = tRequest.hasNonNull(ApiAttributeEnum.tenantId.toString()) ? tRequest.get(ApiAttributeEnum.tenantId.toString()).asText() : "";
        List<StandardApiVersion> tExist = standardApiVersionDao.getExistApiVersion(tRequest.get(ApiAttributeEnum.apiName.toString()).asText(),
                tTenantId, tRequest.get(ApiAttributeEnum.version.toString()).asText());
        ObjectNode tResponse = mapper.createObjectNode();
        tResponse.put("duplicate", !tExist.isEmpty());
        // Only the first returned version is inspected; with no match, approvedStatusCode and
        // otherUser are absent from the response.
        if (!tExist.isEmpty()) {
            tResponse.put("approvedStatusCode", tExist.get(0).getApprovedStatusCode());
            // Objects.equals tolerates null ids: a stored null userId and a null current user
            // count as the same owner, giving otherUser false.
            tResponse.put("otherUser", !java.util.Objects.equals(tExist.get(0).getUserId(), ApiMgmtServiceContextHolder.getUserId()));
        }
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }
}
