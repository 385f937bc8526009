/*
 * Each public method either checks that the caller owns what the request body names and then hands
 * the unchanged body string to the matching apiservice executor, or refuses outright. Review
 * update, delete, spec retrieve update and confirmed update go through checkOwnVersions against
 * stored versions. Single and batch spec saves go through checkOwnTenant. The two import calls
 * pass the file straight through, and approve and reject always throw. The caller's user and
 * tenant come from ApiMgmtServiceContextHolder, so that context must be filled before any method
 * here runs.
 */
package com.drarenor.athena.apimgmt.rest.impl;

import com.drarenor.app.service.restful.DWRestfulRequest;
import com.drarenor.athena.apimgmt.apiservice.ApiComfirmedUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiDeleteService;
import com.drarenor.athena.apimgmt.apiservice.ApiImportCheckService;
import com.drarenor.athena.apimgmt.apiservice.ApiImportService;
import com.drarenor.athena.apimgmt.apiservice.ApiReviewUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiSpecBatchSaveService;
import com.drarenor.athena.apimgmt.apiservice.ApiSpecRetrieveUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiSpecSaveService;
import com.drarenor.athena.apimgmt.common.model.dto.FileDto;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 鉴权接口: the state-changing endpoints for users outside the athena-designer white list. They may work on their own
 * API versions (applied by them, or of their tenant) only, and may not approve, reject or confirm.
 */
@Service
public class ApiMgmtAuthService {

    /**
     * One Jackson mapper for the whole service, used only to parse bodies for the checks;
     * concurrent reads through a configured ObjectMapper are safe in Jackson.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiImportCheckService apiImportCheckService;
    @Autowired
    private ApiImportService apiImportService;
    @Autowired
    private ApiReviewUpdateService apiReviewUpdateService;
    @Autowired
    private ApiDeleteService apiDeleteService;
    @Autowired
    private ApiSpecRetrieveUpdateService apiSpecRetrieveUpdateService;
    @Autowired
    private ApiSpecSaveService apiSpecSaveService;
    @Autowired
    private ApiSpecBatchSaveService apiSpecBatchSaveService;
    @Autowired
    private ApiComfirmedUpdateService apiComfirmedUpdateService;

    /**
     * No ownership check here: the file goes straight to the executor and pRequest is not
     * consulted.
     */
    public Map<String, Object> apiImportCheckV2(FileDto pFile, DWRestfulRequest pRequest) throws Exception {
        return apiImportCheckService.execute(pFile);
    }

    /**
     * Like the import check, the import passes the file through unchecked.
     */
    public Map<String, Object> apiImportV2(FileDto pFile, DWRestfulRequest pRequest) throws Exception {
        return apiImportService.execute(pFile);
    }

    public Map<String, Object> apiReviewUpdateV2(DWRestfulRequest pRequest) throws Exception {
        // The check runs first, so a failing entry stops the update before the executor sees
        // anything; the body string is fetched again for the executor.
        checkOwnVersions(pRequest.getBodyAsString());
        return apiReviewUpdateService.execute(pRequest.getBodyAsString());
    }

    public Map<String, Object> apiDeleteV2(DWRestfulRequest pRequest) throws Exception {
        checkOwnVersions(pRequest.getBodyAsString());
        return apiDeleteService.execute(pRequest.getBodyAsString());
    }

    public Map<String, Object> apiSpecRetrieveUpdateV2(DWRestfulRequest pRequest) throws Exception {
        checkOwnVersions(pRequest.getBodyAsString());
        return apiSpecRetrieveUpdateService.execute(pRequest.getBodyAsString());
    }

    /**
     * Always throws, whatever the request holds, so approval is never reachable through this
     * service.
     */
    public Map<String, Object> apiExaminationPassedUpdateV2(DWRestfulRequest pRequest) throws Exception {
        throw new Exception("无审核权限");
    }

    /**
     * Always throws, like the approval path, so rejection is never reachable here either.
     */
    public Map<String, Object> apiRejectUpdateV2(DWRestfulRequest pRequest) throws Exception {
        throw new Exception("无审核权限");
    }

    public Map<String, Object> apiConfirmedUpdateV2(DWRestfulRequest pRequest) throws Exception {
        checkOwnVersions(pRequest.getBodyAsString());
        return apiComfirmedUpdateService.execute(pRequest.getBodyAsString());
    }

    public Map<String, Object> apiSpecSaveV2(DWRestfulRequest pRequest) throws Exception {
        // The whole body is one spec, so only its top-level tenantId is checked.
        checkOwnTenant(mapper.readTree(pRequest.getBodyAsString()));
        return apiSpecSaveService.execute(pRequest.getBodyAsString());
    }

    public Map<String, Object> apiSpecBatchSaveV2(DWRestfulRequest pRequest) throws Exception {
        JsonNode tRequest = mapper.readTree(pRequest.getBodyAsString());
        // Every entry is checked before the batch executor runs, so one spec naming another tenant
        // rejects the whole batch and nothing is saved.
        for (JsonNode tApi : tRequest.path("apiList")) {
            checkOwnTenant(tApi);
        }
        return apiSpecBatchSaveService.execute(pRequest.getBodyAsString());
    }

    /**
     * Every existing version of apiList was applied by the caller or belongs to the caller's tenant.
     */
    private void checkOwnVersions(String pBody) throws Exception {
        String tUserId = ApiMgmtServiceContextHolder.getUserId();
        String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
        // A missing apiList gives a missing node, which iterates zero times, so such a body passes
        // with no lookups.
        for (JsonNode tApi : mapper.readTree(pBody).path("apiList")) {
            Map<String, String> tConditions = new HashMap<>();
            tConditions.put("apiName", tApi.path("apiName").asText());
            tConditions.put("version", tApi.path("version").asText());
            // tenantId narrows the lookup only when present and not JSON null; otherwise the
            // version is looked up by name and version alone.
            if (tApi.hasNonNull("tenantId")) {
                tConditions.put("tenantId", tApi.get("tenantId").asText());
            }
            StandardApiVersion tVersion = standardApiVersionDao.fetchApiVersion(tConditions);
            // An entry passes when no stored version matches, when the caller's user id applied
            // it, or when its standard API's design tenant is the caller's tenant; with no
            // standard API only the user test applies. Example: user u2 of tenant T1 on a version
            // applied by u1 passes if designTenantId is T1 and throws if it is T2.
            if (tVersion != null && !Objects.equals(tUserId, tVersion.getUserId())
                    && (tVersion.getStandardApi() == null || !Objects.equals(tTenantId, tVersion.getStandardApi().getDesignTenantId()))) {
                // The first failing entry aborts the whole call, naming its apiName and version in
                // the message.
                throw new Exception("无权限操作接口: " + tConditions.get("apiName") + "/" + tConditions.get("version"));
            }
        }
    }

    /**
     * A spec names no tenant or the caller's tenant.
     */
    private void checkOwnTenant(JsonNode pSpec) throws Exception {
        // A missing or JSON null tenantId becomes empty and so always passes the check below.
        String tTenantId = pSpec.hasNonNull("tenantId") ? pSpec.get("tenantId").asText() : "";
        // The comparison is exact and case-sensitive; if the context holds no tenant, any
        // non-empty tenantId fails.
        if (!tTenantId.isEmpty() && !tTenantId.equals(ApiMgmtServiceContextHolder.getTenantId())) {
            throw new Exception("无权限维护其他租户的接口: " + pSpec.path("apiName").asText());
        }
    }
}
