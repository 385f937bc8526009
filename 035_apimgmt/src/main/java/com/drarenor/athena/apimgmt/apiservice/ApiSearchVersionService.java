/*
 * Answers a version query for one API. It reads apiName, tenantId and branch from the validated
 * request and loads the matching versions through the DAO. It then orders them by version number
 * and writes each one's version and approved status into versionList. When any version exists, the
 * last one after sorting becomes latestVersion, and ApiVersionServiceUtil derives nextVersion from
 * it; that value is also written under version. The response is wrapped with the success state
 * code and turned into a map.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.service.util.ApiVersionServiceUtil;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口版本查询: the versions of an API (apiName, tenantId, optional branch), the latest one and the next version number
 * (also as version, the 进版版本号 its callers save under).
 */
@Service
public class ApiSearchVersionService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;

    public ApiSearchVersionService() {
        this.jsonSchemaFileName = "api_detail_get_by_name_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        // A missing or null tenantId becomes an empty string rather than null, while a missing
        // branch stays null; apiName is read with no presence check.
        String tTenantId = tRequest.hasNonNull(ApiAttributeEnum.tenantId.toString()) ? tRequest.get(ApiAttributeEnum.tenantId.toString()).asText() : "";
        String tBranch = tRequest.hasNonNull("branch") ? tRequest.get("branch").asText() : null;
        List<StandardApiVersion> tVersions = standardApiVersionDao.fetchApiVersionsByName(tRequest.get(ApiAttributeEnum.apiName.toString()).asText(), tTenantId, tBranch);
        // The DAO's list is sorted in place, so it must be mutable. Versions with a null
        // versionNum sort first, so the last element holds the greatest number: for example,
        // numbers null, 1, 3 put the version numbered 3 last.
        tVersions.sort(Comparator.comparing(StandardApiVersion::getVersionNum, Comparator.nullsFirst(Comparator.naturalOrder())));
        ObjectNode tResponse = mapper.createObjectNode();
        ArrayNode tList = tResponse.putArray("versionList");
        tVersions.forEach(v -> {
            ObjectNode tVersion = tList.addObject();
            tVersion.put("version", v.getVersion());
            tVersion.put("approvedStatusCode", v.getApprovedStatusCode());
        });
        // With no versions the response carries only an empty versionList, with no latestVersion,
        // nextVersion or version key.
        if (!tVersions.isEmpty()) {
            String tLatest = tVersions.get(tVersions.size() - 1).getVersion();
            tResponse.put("latestVersion", tLatest);
            String tNext = ApiVersionServiceUtil.getNextVersion(tLatest);
            tResponse.put("nextVersion", tNext);
            tResponse.put("version", tNext);
        }
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }
}
