/*
 * Shared review transition: subclasses supply the statuses a version may leave and the status it
 * enters, and processData applies that move to each listed version. Each version is looked up by
 * name and version (plus tenant when given), checked against fromStatus, saved with the new
 * status, the caller and the time, then recorded in a verify log before the afterUpdate hook runs.
 * Entries that cannot move are echoed back unchanged under failed while the others go on, so one
 * answer can mix moved and failed entries.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtVerifyLogDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.VerifyLog;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Moves the API versions of apiList ({apiName, version, tenantId}) from one approved status to another and logs the
 * step with the caller and the comment; versions not found or in another status are answered under "failed".
 */
public abstract class AbstractApiStatusUpdateService extends AbstractApiService {

    @Autowired
    protected ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    protected ApiMgmtApprovedStatusDao approvedStatusDao;
    @Autowired
    protected ApiMgmtVerifyLogDao verifyLogDao;

    /**
     * Selects api_review_schema.json as the request schema, the same one the delete service uses.
     */
    protected AbstractApiStatusUpdateService() {
        this.jsonSchemaFileName = "api_review_schema.json";
    }

    /**
     * The statuses the versions may be in.
     */
    protected abstract List<Long> fromStatus();

    /**
     * Called twice for each moved version: once to load the status entity and once for the log
     * row.
     */
    protected abstract Long toStatus();

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        String tUserId = ApiMgmtServiceContextHolder.getUserId();
        // A missing or JSON-null comment is stored as null in the log.
        String tComment = tRequest.hasNonNull("comment") ? tRequest.get("comment").asText() : null;
        ObjectNode tResponse = mapper.createObjectNode();
        ArrayNode tFailed = tResponse.putArray("failed");
        for (JsonNode tApi : tRequest.get("apiList")) {
            Map<String, String> tConditions = new HashMap<>();
            tConditions.put(ApiAttributeEnum.apiName.toString(), tApi.get(ApiAttributeEnum.apiName.toString()).asText());
            tConditions.put(ApiAttributeEnum.version.toString(), tApi.get(ApiAttributeEnum.version.toString()).asText());
            // A tenant only narrows the lookup when present; otherwise the conditions hold name
            // and version alone.
            if (tApi.hasNonNull(ApiAttributeEnum.tenantId.toString())) {
                tConditions.put(ApiAttributeEnum.tenantId.toString(), tApi.get(ApiAttributeEnum.tenantId.toString()).asText());
            }
            StandardApiVersion tVersion = standardApiVersionDao.fetchApiVersion(tConditions);
            // The code is widened with longValue so contains compares Long with Long. For example,
            // with fromStatus [1, 2], a version at status 3, with no status code, or not found
            // lands in failed.
            if (tVersion == null || tVersion.getApprovedStatusCode() == null || !fromStatus().contains(tVersion.getApprovedStatusCode().longValue())) {
                tFailed.add(tApi);
                continue;
            }
            // These steps run only for versions that passed the check, and the version is saved
            // before its log row is written.
            tVersion.setApprovedStatus(approvedStatusDao.get(toStatus()));
            tVersion.setApprovedAcct(tUserId);
            tVersion.setApprovedTime(LocalDateTime.now());
            standardApiVersionDao.saveOrupdate(tVersion);
            VerifyLog tLog = new VerifyLog();
            tLog.setApiVerId(tVersion.getId());
            tLog.setApprovedStatus(toStatus());
            tLog.setVerifyAcct(tUserId);
            tLog.setComment(tComment);
            tLog.setVerifyTime(LocalDateTime.now());
            verifyLogDao.save(tLog);
            afterUpdate(tVersion);
        }
        // The answer always carries the success code with the failed list, even when every entry
        // failed.
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }

    /**
     * Runs after a version changed its status.
     */
    protected void afterUpdate(StandardApiVersion pVersion) throws Exception {
    }
}
