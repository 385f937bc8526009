/*
 * Saves one standard API specification from a validated JSON request, inside one transaction.
 * processData reads locale, team, tenant and user from ApiMgmtServiceContextHolder, refreshes the
 * data-name list held by ApiDataNameServiceUtil when needed, and parses the request into a
 * StandardApi. It then checks that API against any stored record with the same name, tenant and
 * version, and against the previous version. Only when every check passes does it replace the
 * stored versions and save the API, its optional parameter text and its provider category. Check
 * failures go to result, which uploads them as an Excel error file; exceptions become error state
 * codes and mark the transaction rollback-only.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.dto.ApiParamTextReqDto;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.exception.TeamIdNotFindValidationException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.ApiParamText;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.service.util.ApiDataNameServiceUtil;
import com.drarenor.athena.apimgmt.service.util.ApiVersionServiceUtil;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiExportServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiFileReadServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiSpecAnalyzeServiceUtil;
import com.drarenor.athena.apimgmt.services.ApiMgmtApiVersionService;
import com.drarenor.athena.apimgmt.services.ApiMgmtProductCategoryService;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@OperateAuthorityVerify
@Slf4j
public class ApiSpecSaveService extends AbstractApiService {

    /**
     * Static and fair, so every instance shares one lock and waiting threads get it in arrival
     * order. It keeps the size check and reload of the ApiDataNameServiceUtil list from
     * interleaving between requests.
     */
    private static final Lock LOCK = new ReentrantLock(true);

    @Autowired
    private ApiMgmtProjectVersionRelationDao projectVersionRelationDao;

    @Autowired
    private ApiMgmtApiVersionService apiVersionService;


    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;

    @Autowired
    private ApiMgmtStandardDataNameDao standardDataNameDao;

    @Autowired
    private ApiMgmtTenantConfigDao tenantConfigDao;

    @Autowired
    private ApiMgmtProductCategoryService productCategoryService;

    @Autowired
    private ApiParamTextService apiParamTextService;

    public ApiSpecSaveService() {
        jsonSchemaFileName = "api_spec_save_schema.json";
    }


    /**
     * Both catch blocks below swallow exceptions, so rollback comes from their setRollbackOnly
     * calls. Each early return through result happens before any delete or save, so those paths
     * write nothing to the database.
     */
    @Transactional(rollbackFor = Throwable.class)
    @Override
    public Map<String, Object> processData(ValidatorResult pValidatorResult) {
        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        // A request without a locale falls back to en_US; the locale is passed to every parse and
        // check call below.
        tLocale = tLocale == null ? LocaleEnum.EN_US.getType() : tLocale;

        // Starts as success, and only the catch blocks replace it, so a completed save returns the
        // success state's own description.
        StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = tStateCode.getDescription();
        StringBuilder tDescriptionBuilder = new StringBuilder();

        ObjectNode tResponseNode = mapper.createObjectNode();

        // Maps "apiName/version" to that API's error rows. Each put is followed at once by a
        // return, so the map never holds more than one key and result reports a failed count of 1.
        Map<String, List<Map<String, String>>> tTotalApiErrorMap = new HashMap<>();
        try {


            String tTeamId = ApiMgmtServiceContextHolder.getTeamId();
            String teamType = ApiMgmtServiceContextHolder.getTeamType();
            String tTenantId = ApiMgmtServiceContextHolder.getTenantId();

            String tUserId = ApiMgmtServiceContextHolder.getUserId();
            // An empty team type stops the request before any cache or database work.
            if(StringUtil.isEmpty(teamType)){
                throw new TeamIdNotFindValidationException(this.getClass());
            }

            JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();

            // Tenants configured to skip review bypass the data-name refresh. The lock is taken
            // outside the try, so finally only unlocks a lock that was actually acquired.
            boolean tSkipReview = tenantConfigDao.getSkipReviewDataNameTenant(tTenantId);
            LOCK.lock();

            try {
                if(!tSkipReview) {

                    List<String> tDataNameList = ApiDataNameServiceUtil.getApiDataNameList();

                    Long tDataNameCount = standardDataNameDao.getDataNameCount();

                    // Only a size difference triggers a reload. For example, 120 cached names
                    // against a table count of 121 reloads every name and replaces the shared
                    // list.
                    if (tDataNameList.size() != tDataNameCount) {

                        tDataNameList = standardDataNameDao.getAllDataName();

                        ApiDataNameServiceUtil.setApiDataNameList(tDataNameList);
                    }
                }
            } finally {
                LOCK.unlock();
            }


            StandardApi tStandardApi = new StandardApi();
            // Fills tStandardApi from the JSON and returns its error rows; later checks append to
            // this same list. The version is read from the first entry of the parsed version list.
            List<Map<String, String>> tSetStdApiResult = StandardApiSpecAnalyzeServiceUtil.setStandardApi(tStandardApi, tRequestJsonNode, tLocale);
            String tApiName = tStandardApi.getName();
            String tApiTenantId = tStandardApi.getTenantId();
            String tVersion = tStandardApi.getStandardApiVersions().get(0).getVersion();

            tStandardApi.setTeamId(tTeamId);
            tStandardApi.setTeamType(teamType);

            // Finds stored versions with the same API name, API tenant and version; this save
            // replaces them.
            List<StandardApiVersion> tStandardApiVersionList = standardApiVersionDao.getExistApiVersion(tApiName, tApiTenantId, tVersion);

            if(CollUtil.isNotEmpty(tStandardApiVersionList)){
                StandardApiVersion tStandardApiVersion = tStandardApiVersionList.get(0);
                if(StringUtils.isBlank(tStandardApi.getFirstApplicant()))
                    tStandardApi.setFirstApplicant(tStandardApiVersion.getStandardApi().getFirstApplicant());

                // A stored version may be overwritten only when its approved status id is 1, it
                // belongs to the current user, and its design tenant is blank or equals the
                // current tenant. Otherwise an API_VERSION_IS_EXIST row is added and the response
                // returns at once.
                if(tStandardApiVersion.getApprovedStatus().getId() != 1 || !tStandardApiVersion.getUserId().equals(tUserId) || ( !StringUtil.isEmptyOrSpace(tStandardApiVersion.getStandardApi().getDesignTenantId()) && !tStandardApiVersion.getStandardApi().getDesignTenantId().equals(tTenantId))){
                    StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.API_VERSION_IS_EXIST.toString(), null, null, 0, 0, tLocale);
                    String tApiError = tApiName + "/" + tVersion;
                    tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                    return result(tStateCode,tDescription,tTotalApiErrorMap);
                }
            }

            // When judgeNewBranch is false, the previous version must exist. Its checks below add
            // rows without returning, so several problems are reported together.
            String tPreviousVersion = ApiVersionServiceUtil.getPreviousVersion(tVersion);
            if( !apiVersionService.judgeNewBranch(tVersion) ) {
                List<StandardApiVersion> tPreviStandardApiVersions = standardApiVersionDao.getExistApiVersion(tApiName, tApiTenantId, tPreviousVersion);
                if (tPreviStandardApiVersions.isEmpty()) {
                    StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.PREVI_API_VERSION_IS_EXIST.toString(), null, null, 0, 0, tLocale);
                } else {
                    StandardApi previousStandardApi = tPreviStandardApiVersions.get(0).getStandardApi();
                    ApprovedStatus previousApprovedStatus = tPreviStandardApiVersions.get(0).getApprovedStatus();
                    // The previous version must have approved status id 4; any other id adds
                    // PREVI_IS_DEVELOPING.
                    if (previousApprovedStatus.getId() != 4) {
                        StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.PREVI_IS_DEVELOPING.toString(), null, null, 0, 0, tLocale);
                    }
                    // Applies only when the request names a parent API. It fails if the previous
                    // version has no parent, or differs in parent name, branch or parent tenant.
                    if (null != tStandardApi.getParentApiName() && (null == previousStandardApi.getParentApiName() || (null != previousStandardApi.getParentApiName() && (!tStandardApi.getParentApiName().equals(previousStandardApi.getParentApiName()) || !tStandardApi.getParentBranch().equals(previousStandardApi.getParentBranch()) || !tStandardApi.getParentApiTenantId().equals(previousStandardApi.getParentApiTenantId()))))) {
                        StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.PARENT_NAME_INCONSISTENT.toString(), null, null, 0, 0, tLocale);
                    }
                    if (!previousStandardApi.getStandardApiSyncType().getId().equals(tStandardApi.getStandardApiSyncType().getId())) {
                        StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.SYNC_TYPE_CAN_NOT_CHANGE.toString(), null, null, 0, 0, tLocale);
                    }
                    if (!previousStandardApi.getIsBatch().equals(tStandardApi.getIsBatch())) {
                        StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.IS_BATCH_CAN_NOT_CHANGE.toString(), null, null, 0, 0, tLocale);
                    }
                    String designTenantId = previousStandardApi.getDesignTenantId();
                    // A tenant other than the previous version's design tenant is let through only
                    // for team type "1". Otherwise a description-and-solution row is added, with
                    // the solution naming the design tenant ID.
                    if (!tTenantId.equals(designTenantId) && !"1".equals(teamType)) {
                        Map<String,String> errorMap = new HashMap<>();
                        errorMap.put("description","当前租户无权限执行当前操作");
                        errorMap.put("solution","请使用租户ID："+designTenantId+"执行当前操作");
                        tSetStdApiResult.add(errorMap);
                    }
                }
            }

            // Any row gathered so far stops the save here, before data names are parsed.
            if (tSetStdApiResult.size() != 0) {
                String tApiError = tApiName + "/" + tVersion;
                tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                return result(tStateCode,tDescription,tTotalApiErrorMap);
            }

            Map<String,StandardApiDataName> tAddDataName = new HashMap<>();

            // Data names are checked only after the API-level checks pass. Errors here also end
            // the request with the error file.
            List<Map<String, String>> tSetStdApiDataNameResult = StandardApiSpecAnalyzeServiceUtil.setStandardApiDataName(tStandardApi, tRequestJsonNode, tAddDataName, tLocale);

            if (!tSetStdApiDataNameResult.isEmpty()) {
                String tApiError = tApiName + "/" + tVersion;
                tTotalApiErrorMap.put(tApiError, tSetStdApiDataNameResult);
                return result(tStateCode,tDescription,tTotalApiErrorMap);
            }

            // These stored versions already passed the overwrite check. They are deleted so the
            // new record takes their place.
            if(CollUtil.isNotEmpty(tStandardApiVersionList)){
                for(StandardApiVersion tStandardApiVersion :  tStandardApiVersionList){
                    standardApiVersionDao.delete(tStandardApiVersion.getId(), false);
                }
            }

            ApiParamTextReqDto apiParamText = tStandardApi.getApiParamText();
            // The parameter text is saved first, so its generated textId is on the API before
            // standardApiDao.save.
            if(apiParamText != null){
                ApiParamText newApiParamText = apiParamTextService.save(apiParamText);
                tStandardApi.setTextId(newApiParamText.getTextId());
            }
            standardApiDao.save(tStandardApi);

            productCategoryService.saveProductCategory(tStandardApi.getProvider());

        } catch (BaseException e) {
            log.error(e.getMessage(), e);
            tStateCode = getStateCode(e.getStateEnum().getCode());
            tDescriptionBuilder.append(tStateCode.getDescription());
            if (!StringUtil.isEmptyOrSpace(e.getMessage())) {
                tDescriptionBuilder.append(" ").append(e.getMessage());
            }
            tDescription = tDescriptionBuilder.toString();
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            tStateCode = getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
            tDescriptionBuilder.append(tStateCode.getDescription()).append(" ").append(e.getClass().toString()).append(":").append(e.getMessage());
            tDescription = tDescriptionBuilder.toString();
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }

        tResponseNode.put("code", tStateCode.getCode());
        tResponseNode.put("description", tDescription);

        ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, tResponseNode);

        return converJsonNodeToMap(tResponseJsonNode);
    }

    /**
     * Builds the response for failed checks. The wrapper gets the caller's state code and
     * description, which from processData are always the success ones. The inner node gets the
     * IMPORT_SPEC_FORMAT_ERROR code and description. Every error row is written to a new sheet of
     * the template workbook and saved to a local file. That file is uploaded through
     * DmcFileServiceUtil into the inner node, then deleted.
     */
    private Map<String, Object> result(StateCode pStateCode, String pDescription,  Map<String, List<Map<String, String>>> pTotalApiErrorMap) throws Exception {
        StateCode tStateCode;
        String tDescription;
        ObjectNode tResponseNode = mapper.createObjectNode();
        ObjectNode tResponseJsonNode = createResponseJsonNode(pStateCode.getCode(), pDescription, tResponseNode);
        tStateCode = getStateCode(ValidateStateEnum.IMPORT_SPEC_FORMAT_ERROR.getCode());
        tDescription = tStateCode.getDescription();
        HSSFWorkbook tHSSFWorkbook = StandardApiExportServiceUtil.getTemplateFile(false);
        Sheet tErrorSheet = tHSSFWorkbook.createSheet("錯誤明細");

        StandardApiFileReadServiceUtil.writeImportErrorFile(tErrorSheet, pTotalApiErrorMap);

        String tFileName = ApiMgmtApplicationParameter._TEMPLATE_FILE_NAME;
        // Each call writes to its own local path, while the uploaded file keeps the fixed file
        // name.
        String tFileExportPath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + UUID.randomUUID() + "_" + tFileName;
        FileOutputStream fileOut = new FileOutputStream(tFileExportPath);
        tHSSFWorkbook.write(fileOut);
        fileOut.close();

        // Counts one failed API per key; processData passes a single key, so this is 1.
        int pFailedNum = pTotalApiErrorMap.keySet().size();

        DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponseNode, tFileExportPath, tFileName, true, pFailedNum);
        Files.deleteIfExists(Paths.get(tFileExportPath));

        tResponseNode.put("code", tStateCode.getCode());
        tResponseNode.put("description", tDescription);
        return converJsonNodeToMap(tResponseJsonNode);
    }
}
