/*
 * Deletes each listed API version inside one transaction. Its data names and stored MDC sync
 * failures are removed first, then the version itself, and the parent API either goes with its
 * last version or has its version flags updated. Deleted versions are gathered into one DelApiInfo
 * that is sent after the loop to every configured review URL. Versions not found come back under
 * failed and do not stop the rest.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.constants.ApimgmtInterfaceConstant;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtSyncMdcFailDataDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMdcProp;
import com.drarenor.athena.apimgmt.infra.util.HttpUtil;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.service.model.ApiVer;
import com.drarenor.athena.apimgmt.service.model.DelApiInfo;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 删除接口版本: the named versions of apiList, whatever their approved status, are deleted with their data names, an API
 * without versions left goes too; the deleted versions are removed from the MDC.
 */
@Slf4j
@Service
@OperateAuthorityVerify
public class ApiDeleteService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtStandardApiDataNameDao standardApiDataNameDao;
    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;
    @Autowired
    private ApiMgmtSyncMdcFailDataDao syncMdcFailDataDao;
    @Autowired
    private ApiMgmtMdcProp mdcProp;

    public ApiDeleteService() {
        // Uses the same api_review_schema.json as the status update services, so both accept the
        // same apiList.
        this.jsonSchemaFileName = "api_review_schema.json";
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        ObjectNode tResponse = mapper.createObjectNode();
        ArrayNode tFailed = tResponse.putArray("failed");
        DelApiInfo tDelApiInfo = new DelApiInfo();
        for (JsonNode tApi : tRequest.get("apiList")) {
            Map<String, String> tConditions = new HashMap<>();
            tConditions.put(ApiAttributeEnum.apiName.toString(), tApi.get(ApiAttributeEnum.apiName.toString()).asText());
            tConditions.put(ApiAttributeEnum.version.toString(), tApi.get(ApiAttributeEnum.version.toString()).asText());
            if (tApi.hasNonNull(ApiAttributeEnum.tenantId.toString())) {
                tConditions.put(ApiAttributeEnum.tenantId.toString(), tApi.get(ApiAttributeEnum.tenantId.toString()).asText());
            }
            StandardApiVersion tVersion = standardApiVersionDao.fetchApiVersion(tConditions);
            if (tVersion == null) {
                tFailed.add(tApi);
                continue;
            }
            // Rows that depend on the version are removed before the version row.
            standardApiDataNameDao.deleteByApiVerId(tVersion.getId());
            syncMdcFailDataDao.removeByApiVerId(tVersion.getId());
            standardApiVersionDao.delete(tVersion.getId(), true);
            // The remaining versions are read after the delete, so an empty list means this was
            // the last one. For example, an API with 1.0 and 2.0 that loses 2.0 keeps its row and
            // has its flags updated over 1.0.
            if (standardApiVersionDao.getVersionListByApiId(tVersion.getApiId()).isEmpty()) {
                standardApiDao.delete(tVersion.getApiId());
            } else {
                standardApiVersionDao.updateVersionFlags(tVersion.getApiId());
            }
            ApiVer tApiVer = new ApiVer();
            // Name and tenant come from the request and version from the stored row; without a
            // tenantId in the request, tenant_id stays null.
            tApiVer.setApi_name(tConditions.get(ApiAttributeEnum.apiName.toString()));
            tApiVer.setApi_version(tVersion.getVersion());
            tApiVer.setTenant_id(tConditions.get(ApiAttributeEnum.tenantId.toString()));
            tDelApiInfo.getApi_info().add(tApiVer);
        }
        // No MDC call is made when nothing was deleted.
        if (!tDelApiInfo.getApi_info().isEmpty()) {
            deleteFromMdc(tDelApiInfo);
        }
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }

    private void deleteFromMdc(DelApiInfo pDelApiInfo) throws Exception {
        for (String tUrl : mdcProp.getReviewUrlList()) {
            URI tUri = URI.create(tUrl);
            HttpRequest tRequest = HttpRequest.ofPost(tUri.getScheme() + "://" + tUri.getAuthority() + ApimgmtInterfaceConstant.MDC_METADATA_DELETE);
            tRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
            // Forwards the token of the current request with each call.
            tRequest.setHeader("token", ApiMgmtServiceContextHolder.getToken());
            tRequest.setEntity(mapper.writeValueAsString(pDelApiInfo));
            // A failure at one URL is logged and the loop moves on to the next. Because the
            // exception is caught here, it does not roll back the deletes above.
            try {
                HttpUtil.execute(tRequest, String.class);
            } catch (Exception e) {
                log.error("删除MDC元数据失败: " + tUrl, e);
            }
        }
    }
}
