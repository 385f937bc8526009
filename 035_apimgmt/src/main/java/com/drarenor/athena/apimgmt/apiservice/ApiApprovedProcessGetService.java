/*
 * Finds one API version by name, version and optional tenant and returns its verify log as an
 * approvedProcess array of status, reviewer, comment and time. A missing version raises an
 * exception carrying the lookup conditions instead of an empty answer.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtVerifyLogDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.exception.ImportApiNotFindValidationException;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

import cn.hutool.core.date.DateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 审核流程: the review steps of an API version.
 */
@Service
public class ApiApprovedProcessGetService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtVerifyLogDao verifyLogDao;

    public ApiApprovedProcessGetService() {
        // Selects api_detail_get_schema.json as the request schema for the inherited validation.
        this.jsonSchemaFileName = "api_detail_get_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(ApiAttributeEnum.apiName.toString(), tRequest.get(ApiAttributeEnum.apiName.toString()).asText());
        tConditions.put(ApiAttributeEnum.version.toString(), tRequest.get(ApiAttributeEnum.version.toString()).asText());
        // Without a tenantId the lookup runs on name and version alone.
        if (tRequest.hasNonNull(ApiAttributeEnum.tenantId.toString())) {
            tConditions.put(ApiAttributeEnum.tenantId.toString(), tRequest.get(ApiAttributeEnum.tenantId.toString()).asText());
        }
        StandardApiVersion tVersion = standardApiVersionDao.fetchApiVersion(tConditions);
        if (tVersion == null) {
            // tConditions.toString() puts the map contents, such as {apiName=..., version=...},
            // into the exception.
            throw new ImportApiNotFindValidationException(tConditions.toString(), this.getClass());
        }
        ObjectNode tResponse = mapper.createObjectNode();
        ArrayNode tProcess = tResponse.putArray("approvedProcess");
        // Steps keep the DAO's order. A version with no log gives an empty array, not an error.
        verifyLogDao.getVerifyLogsByApiVerId(tVersion.getId()).forEach(v -> {
            ObjectNode tStep = tProcess.addObject();
            tStep.put("approvedStatus", v.getApprovedStatus());
            tStep.put("verifyAcct", v.getVerifyAcct());
            tStep.put("comment", v.getComment());
            // A null time stays JSON null; otherwise hutool formats it as yyyy-MM-dd HH:mm:ss.
            tStep.put("verifyTime", v.getVerifyTime() == null ? null : DateUtil.formatLocalDateTime(v.getVerifyTime()));
        });
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }
}
