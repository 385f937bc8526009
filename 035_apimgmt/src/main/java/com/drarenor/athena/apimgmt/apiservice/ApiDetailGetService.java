/*
 * Looks up one API version by apiName and version, narrowed by tenantId when given, and answers
 * with its summary fields plus the three message-spec trees. The conditions map goes to the
 * version DAO, and a miss raises ImportApiNotFindValidationException carrying those conditions. A
 * hit is rendered by ApiInfoNodeBuilder.apiInfo, then extended by putSpec with the data names of
 * that version id. The result is wrapped in the standard success response.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.exception.ImportApiNotFindValidationException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口详情: an API version (apiName, version, optional tenantId) with its request and response specs.
 */
@Service
public class ApiDetailGetService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtStandardApiDataNameDao standardApiDataNameDao;

    public ApiDetailGetService() {
        // The schema file AbstractApiService uses for this request; processData receives the
        // resulting ValidatorResult.
        this.jsonSchemaFileName = "api_detail_get_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(ApiAttributeEnum.apiName.toString(), tRequest.get(ApiAttributeEnum.apiName.toString()).asText());
        tConditions.put(ApiAttributeEnum.version.toString(), tRequest.get(ApiAttributeEnum.version.toString()).asText());
        // tenantId joins the conditions only when it is present and not JSON null; without it, the
        // lookup uses name and version alone.
        if (tRequest.hasNonNull(ApiAttributeEnum.tenantId.toString())) {
            tConditions.put(ApiAttributeEnum.tenantId.toString(), tRequest.get(ApiAttributeEnum.tenantId.toString()).asText());
        }
        StandardApiVersion tVersion = standardApiVersionDao.fetchApiVersion(tConditions);
        if (tVersion == null) {
            // The message is the conditions map's toString, so the error shows exactly the keys
            // and values that were searched.
            throw new ImportApiNotFindValidationException(tConditions.toString(), this.getClass());
        }
        ObjectNode tResponse = ApiInfoNodeBuilder.apiInfo(tVersion, ApiMgmtServiceContextHolder.getLocale());
        // The data names are loaded by version id with the true flag as shown. The id is passed to
        // putSpec again because it also needs it to build the hierarchy.
        ApiInfoNodeBuilder.putSpec(tResponse, standardApiDataNameDao.getByApiVerId(tVersion.getId(), true), tVersion.getId());
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }
}
