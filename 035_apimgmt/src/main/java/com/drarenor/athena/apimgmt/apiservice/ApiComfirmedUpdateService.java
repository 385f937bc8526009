/*
 * Marks standard API versions as confirmed in bulk and syncs the confirmed ones to metadata
 * endpoints. processData walks the apiList of the validated request and looks up each entry by
 * apiName, version and optional tenantId; the entry must belong to the caller's tenant and pass a
 * predecessor check. For a non-new-branch version, the previous version may not sit in a
 * non-confirmed status; for a new branch, the parent API, if any, needs a confirmed version.
 * Passing versions get approved status 4 (confirmed) at once, and failures are gathered under an
 * "apiName/version" key. After the loop, all confirmed ids are synced in one batch per configured
 * URL. If any entry failed, result builds an Excel error file, uploads it and returns its link in
 * place of the plain success map.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMdcProp;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.service.util.ApiVersionServiceUtil;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiExportServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiFileReadServiceUtil;
import com.drarenor.athena.apimgmt.services.ApiMgmtApiVersionService;
import com.drarenor.athena.apimgmt.services.ApiMgmtSyncMdcServiceProcessor;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@OperateAuthorityVerify
public class ApiComfirmedUpdateService extends AbstractApiService {
    @Autowired
    ApiMgmtStandardApiVersionDao standardApiVersionDao;

    @Autowired
    ApiMgmtApprovedStatusDao approvedStatusDao;

    @Autowired
    private ApiMgmtSyncMdcServiceProcessor syncMdcServiceProcessor;

    @Autowired
    private ApiMgmtApiVersionService apiVersionService;

    @Autowired
    private ApiMgmtMdcProp mdcProp;

    /**
     * The schema file set here is what the base class validates every request against.
     */
    public ApiComfirmedUpdateService() {
        this.jsonSchemaFileName = "api_review_schema.json";
    }

    /**
     * Sets approved status id 4, which the checks in processData treat as confirmed, stamps the
     * current time and saves the version.
     */
    public void confirmStatus(StandardApiVersion tStandardApiVersion, String userId) {
        ApprovedStatus tApprovedStatus = approvedStatusDao.get(4L);
        tStandardApiVersion.setApprovedStatus(tApprovedStatus);
        tStandardApiVersion.setApprovedTime(LocalDateTime.now());
        standardApiVersionDao.saveOrupdate(tStandardApiVersion);
    }

    public void confirmSync(List<Long> apiVerIds, String userId) {
        // With no confirmed URLs configured, nothing is synced and the request context is not
        // read.
        if (CollUtil.isEmpty(mdcProp.getConfirmedUrlList())) {
            return;
        }
        String routerKey = ApiMgmtServiceContextHolder.getRouterKey();
        String tToken = ApiMgmtServiceContextHolder.getToken();
        // Every configured URL receives the full id list, along with the token and router key from
        // the request context.
        for (String url : mdcProp.getConfirmedUrlList()) {
            syncMdcServiceProcessor.runSyncMdcMetadata(apiVerIds, url, userId, tToken, routerKey);
        }
    }

    /**
     * Single-version form of the two steps, confirming before syncing.
     */
    public void confirmAndSync(StandardApiVersion tStandardApiVersion, String userId) {
        confirmStatus(tStandardApiVersion, userId);
        confirmSync(Collections.singletonList(tStandardApiVersion.getId()), userId);
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        StateCode tStateCode = this.getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = tStateCode.getDescription();
        // Ids collected here are synced once after the loop, so each URL gets a single batch call
        // rather than one call per API.
        List<Long> tListApiVerIdNeedToSyncMetadata = new ArrayList<>();

        // 取得接口要傳遞的超大字串請求訊息
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        ArrayNode tApiArrayNode = (ArrayNode) tRequestJsonNode.get("apiList");
        // 取得語系
        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        // When the context has no locale, error messages fall back to EN_US.
        tLocale = tLocale == null ? LocaleEnum.EN_US.getType() : tLocale;
        ApiMgmtServiceContextHolder.getToken();
        ApiMgmtServiceContextHolder.getRouterKey();

        String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
        String tUserId = ApiMgmtServiceContextHolder.getUserId();

        Map<String, List<Map<String, String>>> tTotalApiErrorMap = new HashMap<>();

        // 識別api清單中的標準API
        for (final JsonNode tApiNode : tApiArrayNode) {
            String apiName = tApiNode.get(ApiAttributeEnum.apiName.toString()).asText();
            String version = tApiNode.get(ApiAttributeEnum.version.toString()).asText();
            // apiName and version always form the lookup; tenantId is added only when the entry
            // carries one.
            Map<String, String> tConditionMap = new HashMap<>();
            tConditionMap.put(ApiAttributeEnum.apiName.toString(), apiName);
            tConditionMap.put(ApiAttributeEnum.version.toString(), version);
            if (tApiNode.get(ApiAttributeEnum.tenantId.toString()) != null) {
                tConditionMap.put(ApiAttributeEnum.tenantId.toString(), tApiNode.get(ApiAttributeEnum.tenantId.toString()).asText());
            }
            StandardApiVersion tStandardApiVersion = standardApiVersionDao.fetchApiVersion(tConditionMap);
            // 判斷api版本是否存在、標準api是否存在、api是否屬於該租戶
            if (tStandardApiVersion != null && tStandardApiVersion.getStandardApi() != null && (StringUtil.isEmpty(tStandardApiVersion.getStandardApi().getDesignTenantId()) || tTenantId.equals(tStandardApiVersion.getStandardApi().getDesignTenantId()))) {
                List<Map<String, String>> tSetStdApiResult = new ArrayList<>();

                // 非新分支時，前一版本須為已確認狀態
                if (!apiVersionService.judgeNewBranch(version)) {
                    String tPreviousVersion = ApiVersionServiceUtil.getPreviousVersion(version);
                    // Reuses the condition map with only the version swapped, so the previous
                    // version is looked up under the same apiName and tenantId.
                    tConditionMap.put(ApiAttributeEnum.version.toString(), tPreviousVersion);
                    StandardApiVersion standardApiVersion = standardApiVersionDao.fetchApiVersion(tConditionMap);
                    // Only a previous version that exists and carries a status other than 4 blocks
                    // confirmation. A missing previous version, or one with no status, lets this
                    // version through.
                    if (null != standardApiVersion && null != standardApiVersion.getApprovedStatus() && 4 != standardApiVersion.getApprovedStatus().getId()) {
                        StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.PREVI_IS_DEVELOPING.toString(), null, null, 0, 0, tLocale);
                        String tApiError = apiName + "/" + version;
                        // If the request repeats an apiName/version, only its last error entry is
                        // kept under this key.
                        tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                        continue;
                    }
                    confirmStatus(tStandardApiVersion, tUserId);
                    tListApiVerIdNeedToSyncMetadata.add(tStandardApiVersion.getId());
                    continue;
                } else {
                    // 判断当前api是否有父api，父api須有已確認的版本
                    StandardApi standardApi = tStandardApiVersion.getStandardApi();
                    if (!StringUtil.isEmptyOrSpace(standardApi.getParentApiName())) {
                        List<StandardApiVersion> standardApiVersionList =
                                standardApiVersionDao.fetchApiVersionsByName(standardApi.getParentApiName(), standardApi.getParentBranch(), standardApi.getParentApiTenantId());
                        // Only parent versions already in status 4 count. The parent's name,
                        // branch and tenant come from this API's own record.
                        standardApiVersionList = standardApiVersionList.stream().filter(x -> x.getApprovedStatus().getId() == 4L).collect(Collectors.toList());
                        if (CollUtil.isEmpty(standardApiVersionList)) {
                            StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.PARENT_API_NOT_CONFIRMED.toString(), null, null, 0, 0, tLocale);
                            String tApiError = apiName + "/" + version;
                            tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                            continue;
                        }
                    }
                    // 更改該api版本狀態為已確認
                    confirmStatus(tStandardApiVersion, tUserId);
                    tListApiVerIdNeedToSyncMetadata.add(tStandardApiVersion.getId());
                }
            } else {
                List<Map<String, String>> tSetStdApiResult = new ArrayList<>();
                StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.APINAME_WRONG.toString(), null, null, 0, 0, tLocale);
                String tApiError = apiName + "/" + version;
                tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
            }
        }

        // 同步mdc
        if (!tListApiVerIdNeedToSyncMetadata.isEmpty()) {
            confirmSync(tListApiVerIdNeedToSyncMetadata, tUserId);
        }

        // Confirmations already saved stay in place when any entry failed; the response then
        // reports the errors rather than success.
        if (MapUtil.isNotEmpty(tTotalApiErrorMap)) {
            log.info("tTotalApiErrorMap: " + tTotalApiErrorMap);
            return this.result(tStateCode, tDescription, tTotalApiErrorMap);
        }

        Map<String, Object> tResponse = new HashMap<>();
        // The success reply is built by hand with code "000", not from the SUCCESS state code
        // fetched at the start.
        tResponse.put("code", "000");
        tResponse.put("result", "success");
        return tResponse;
    }

    /**
     * Fills a single node that is both tResponseNode and tResponseJsonNode, since
     * createResponseJsonNode returns the node it is given. The SUCCESS code and description
     * written first are replaced with IMPORT_SPEC_FORMAT_ERROR at the end, after the upload has
     * added its fields.
     */
    private Map<String, Object> result(StateCode tStateCode, String tDescription, Map<String, List<Map<String, String>>> pTotalApiErrorMap) throws Exception {
        //生成回傳訊息
        ObjectNode tResponseNode = this.mapper.createObjectNode();
        ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, tResponseNode);

        //生成excel匯出
        tStateCode = this.getStateCode(ValidateStateEnum.IMPORT_SPEC_FORMAT_ERROR.getCode());
        tDescription = tStateCode.getDescription();

        HSSFWorkbook tHSSFWorkbook = StandardApiExportServiceUtil.getTemplateFile(false);
        Sheet tErrorSheet = tHSSFWorkbook.createSheet("錯誤明細");
        // Writes pTotalApiErrorMap into the error sheet added to the template workbook.
        StandardApiFileReadServiceUtil.writeImportErrorFile(tErrorSheet, pTotalApiErrorMap);

        String tFileName = ApiMgmtApplicationParameter._TEMPLATE_FILE_NAME;
        // The random UUID prefix keeps concurrent calls from writing to the same file name in the
        // shared export directory.
        String tFileExportPath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + UUID.randomUUID() + "_" + tFileName;
        // Creates the export directory if it does not exist, before the file is opened.
        Files.createDirectories(Paths.get(ApiMgmtApplicationParameter._FILE_EXPORT_PATH));
        FileOutputStream fileOut = new FileOutputStream(tFileExportPath);
        tHSSFWorkbook.write(fileOut);
        fileOut.close();

        //生成 pFailedNum
        int pFailedNum = pTotalApiErrorMap.keySet().size();

        //上傳附檔並取得下載連結
        DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponseNode, tFileExportPath, tFileName, true, pFailedNum);
        // The upload above receives pFailedNum, the number of distinct apiName/version keys (for
        // example, 3 when three entries failed). The local file is then removed, because only the
        // uploaded copy is linked in the response.
        Files.deleteIfExists(Paths.get(tFileExportPath));

        // Overwrites the SUCCESS code set through createResponseJsonNode above, so the caller sees
        // the import-format error code.
        tResponseNode.put("code", tStateCode.getCode());
        tResponseNode.put("description", tDescription);
        return this.converJsonNodeToMap(tResponseJsonNode);
    }


}
