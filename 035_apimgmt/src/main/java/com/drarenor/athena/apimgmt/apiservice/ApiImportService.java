/*
 * Imports standard API definitions from an uploaded Excel workbook. Sheets whose trimmed names
 * pass StandardApi.validateName for "esp" or "openapi" are parsed one by one and checked against
 * stored versions and branch rules. Each sheet that passes is saved through standardApiDao,
 * together with its provider's product category. Per-sheet problems are gathered under an
 * "apiName/version" key rather than stopping the run; when any exist, they are written into a
 * rebuilt error sheet of the same workbook, which is saved under the export path and uploaded.
 * Unless the tenant skips data-name review, the data-name list cached by ApiDataNameServiceUtil is
 * first synchronised with the database under a static lock.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.file.FileNameUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.common.model.dto.FileDto;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStateCodeDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.exception.ImportApiNotFindValidationException;
import com.drarenor.athena.apimgmt.exception.TeamIdNotFindValidationException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.service.util.ApiDataNameServiceUtil;
import com.drarenor.athena.apimgmt.service.util.ApiVersionServiceUtil;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiFileReadServiceUtil;
import com.drarenor.athena.apimgmt.service.util.ValidateApiDataNameServiceUtil;
import com.drarenor.athena.apimgmt.services.ApiMgmtApiVersionService;
import com.drarenor.athena.apimgmt.services.ApiMgmtProductCategoryService;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton bean, so one instance and its mapper field serve every concurrent import
 * request.
 */
@Service
@Slf4j
public class ApiImportService {

    /**
     * Used both to build the response node and to turn it into a plain map at the end.
     */
    ObjectMapper  mapper = new ObjectMapper();
    /**
     * Fair lock, static so every instance and thread shares it; it makes the compare-and-reload of
     * the cached data-name list run for one import at a time.
     */
    private static final Lock LOCK = new ReentrantLock(true);

    @Autowired
    ApiMgmtTenantConfigDao tenantConfigDao;
    @Autowired
    private ApiMgmtStateCodeDao stateCodeDao;
    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;
    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtStandardDataNameDao standardDataNameDao;
    @Autowired
    private ApiMgmtProductCategoryService productCategoryService;
    @Autowired
    private ApiMgmtApiVersionService apiVersionService;
    @Autowired
    private ApiMgmtProp prop;

    /**
     * Reads the workbook from pFile, validates and saves each API sheet, and returns a map with
     * "code" and "description"; when errors exist, the same node is also handed to
     * DmcFileServiceUtil.
     */
    public Map<String, Object> execute (FileDto pFile) throws Exception {
        // This check sits outside the try block, so its exception reaches the caller instead of
        // being turned into a state code.
        if(prop.isEnvType()){
            throw new Exception("此操作不对外开放,请联系管理员!");
        }
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口：" + getClass());
        ObjectNode tResponseNode = mapper.createObjectNode();
        // 状态
        StateCode tStateCode = stateCodeDao.getStateCodeByCode(ValidateStateEnum.SUCCESS.getCode());
        // 描述
        String tDescription = tStateCode.getDescription();
        // Filled only in the catch blocks; the success and format-error paths use the plain
        // description of their state code.
        StringBuilder tDescriptionBuilder = new StringBuilder();
        try {
            //取得"locale"(语系)信息
            String tLocale = ApiMgmtServiceContextHolder.getLocale();
            // A missing locale falls back to EN_US, so the messages built by the read utilities
            // still get a language.
            tLocale = tLocale == null ? LocaleEnum.EN_US.getType() : tLocale;
            //取得团队、租户ID和用户信息
            String tTeamId = ApiMgmtServiceContextHolder.getTeamId();
            String teamType = ApiMgmtServiceContextHolder.getTeamType();
            // Only the team type is checked for null; team ID, tenant, user ID and user name are
            // passed on as read, even when null.
            if(null == teamType){
                throw new TeamIdNotFindValidationException(this.getClass());
            }
            String tTenant =ApiMgmtServiceContextHolder.getTenantId();
            String tUserId = ApiMgmtServiceContextHolder.getUserId();
            String tUserName = ApiMgmtServiceContextHolder.getUserName();



            InputStream fileIn=pFile.getInputStream();

            //获取文件后缀名,xlsx \xls
            String fileType= FileNameUtil.getSuffix(pFile.getFileName());
            //读取上传的Excel文件
            Workbook tWorkbook = StandardApiFileReadServiceUtil.getWorkBook(fileType, fileIn);

            //是否有格式错误
            boolean tApiSpecErrorExist = false;

            log.info("导入的Excel有" + tWorkbook.getNumberOfSheets() + "个Sheet页");
            ArrayList<Integer> tApiSheetIndex = new ArrayList<>();
            // This first pass only records the indexes of matching sheets; hidden sheets are still
            // recorded here and are skipped only in the second loop.
            for (int tSheetNumber = 0; tSheetNumber < tWorkbook.getNumberOfSheets(); tSheetNumber++) {
                Sheet tSheet = tWorkbook.getSheetAt(tSheetNumber);
                String tSheetName = tSheet.getSheetName().trim();
                if (StandardApi.validateName("esp", tSheetName)
                        ||StandardApi.validateName("openapi",tSheetName)) {
                    tApiSheetIndex.add(tSheetNumber);
                }
            }
            // If no sheet name matches, ImportApiNotFindValidationException ends the import in a
            // catch block. A workbook whose matching sheets are all hidden passes this check and
            // ends as a success with nothing saved.
            if (CollUtil.isEmpty(tApiSheetIndex)) {
                throw new ImportApiNotFindValidationException(this.getClass());
            }
            //api数据名放状
            // 获取当前租户是否存在跳过数据名放状审核租户
            boolean tSkipReview = tenantConfigDao.getSkipReviewDataNameTenant(tTenant);
            //获取目前所有Api数据名称清单
            LOCK.lock();
            // Only sizes are compared: 120 cached names against a count of 121 trigger a full
            // reload from getAllDataName, while equal sizes keep the cache as it is.
            try{
                // The cache is synchronised only when review is not skipped; tSkipReview is also
                // passed to setStandardApiDataName below.
                if (!tSkipReview) {
                    List<String> tDataNameAllList = ApiDataNameServiceUtil.getApiDataNameList();
                    Long tDataNameCount= standardDataNameDao.getDataNameCount();
                    //若数据名数量不一致,需刷新ApiDataNameServiceUtil缓存的数据名清单
                    if (tDataNameAllList.size() != tDataNameCount) {
                        // 【若无跳过审核租户】时需确保数据名缓存数据同步
                        tDataNameAllList = standardDataNameDao.getAllDataName();
                        ApiDataNameServiceUtil.setApiDataNameList(tDataNameAllList);
                    }
                }
            }finally {
                // Released in finally, so a DAO failure during the reload cannot leave the static
                // lock held and block later imports.
                LOCK.unlock();
            }

            // Keyed by "apiName/version"; two failing sheets with the same name and version share
            // one key, so the later sheet's error list replaces the earlier one.
            Map<String, List<Map<String, String>>> tTotalApiErrorMap = new HashMap<>();
            for (int tSheetNumber : tApiSheetIndex) {
                log.info("检查样板Sheet索引为: " + tSheetNumber);
                // Hidden sheets are neither validated nor saved, and they add no error entry.
                if(tWorkbook.isSheetHidden(tSheetNumber)){
                    continue;
                }
                StandardApi tStandardApi = new StandardApi();
                Sheet tSheet = tWorkbook.getSheetAt(tSheetNumber);
                //将标准api的标头转换为内部Entity名称
                List<Map<String, String>> tSetStdApiResult = StandardApiFileReadServiceUtil.setStandardApi(tStandardApi, tUserName, tSheet, tLocale);
                String tApiName = tStandardApi.getName();
                String tTenantId = tStandardApi.getTenantId();
                // Only the first version of the parsed API is used; with no versions the version
                // is an empty string, giving an error key such as "OrderApi/".
                String tVersion = Optional.ofNullable(CollUtil.getFirst(tStandardApi.getStandardApiVersions()))
                        .map(StandardApiVersion::getVersion).orElse("");
                String branch = tStandardApi.getBranch();
                // Header errors stop this sheet before any database lookup, while the remaining
                // sheets are still processed.
                if (CollUtil.isNotEmpty(tSetStdApiResult)) {
                    String tApiError = tApiName + "/" + tVersion;
                    tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                    tApiSpecErrorExist = true;
                    continue;
                }
                // Team, team type and design tenant come from the request context, whereas
                // tTenantId, used in the lookups below, is the tenant read from the sheet.
                tStandardApi.setTeamId(tTeamId);
                tStandardApi.setTeamType(teamType);
                tStandardApi.setDesignTenantId(tTenant);
                // 版本存在则不可导入
                List<StandardApiVersion> tExistStandardApiVersions = standardApiVersionDao.getExistApiVersion(tApiName,
                        tTenantId, tVersion);
                // A stored version with the same name, sheet tenant and version rejects the sheet,
                // so re-importing a file does not overwrite what is stored.
                if (!tExistStandardApiVersions.isEmpty()) {
                    // 版本已存在
                    StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.API_VERSION_IS_EXIST.toString(), null, null,
                            0, 0, tLocale);

                    String tApiError = tApiName + "/" + tVersion;
                    tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                    tApiSpecErrorExist = true;
                    continue;
                }

                if (tSetStdApiResult.size() != 0) {
                    String tApiError = tApiName + "/" + tVersion;
                    tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                    tApiSpecErrorExist = true;
                    continue;
                }

                // The importing user is recorded as both approver and user on every version, and
                // as builder on the API.
                for(StandardApiVersion tapiVersion : tStandardApi.getStandardApiVersions()){
                    tapiVersion.setApprovedAcct(tUserId);
                    tapiVersion.setUserId(tUserId);
                }
                tStandardApi.setBuildAcct(tUserId);

                // 存在上一个分支是否存在并且已放行
                if (!apiVersionService.judgeNewBranch(tVersion)) {
                    // 非新分支,校验是否存在上一个不同版本
                    String prevVersion = ApiVersionServiceUtil.getPreviousVersion(tVersion);
                    // When judgeNewBranch reports that this is not a new branch, the version
                    // returned by getPreviousVersion must already exist for this API name and
                    // sheet tenant.
                    List<StandardApiVersion> tPreviStandardApiVersions = standardApiVersionDao.getExistApiVersion(
                            tApiName, tTenantId, prevVersion);
                    if (tPreviStandardApiVersions.isEmpty()) {
                        // 上一个版本不存在
                        StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.PREVI_API_VERSION_IS_EXIST.toString(),
                                null, null, 0, 0, tLocale);
                        String tApiError = tApiName + "/" + tVersion;
                        tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                        tApiSpecErrorExist = true;
                        continue;
                    }else{
                        // 存在则校验是否已放行
                        Long approvedStatus = Optional.ofNullable(CollUtil.getFirst(tPreviStandardApiVersions))
                                .map(StandardApiVersion::getApprovedStatus)
                                .map(ApprovedStatus::getId)
                                .orElse(null);
                        // The first previous version found must carry an approved status whose ID
                        // is 4; a missing status or ID yields null, which also fails this check.
                        if(! Objects.equals(approvedStatus, 4L)){
                            // 上一版本未放行
                            StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.PREVI_IS_DEVELOPING.toString(),
                                    null, null, 0, 0, tLocale);
                            String tApiError = tApiName + "/" + tVersion;
                            tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                            tApiSpecErrorExist = true;
                            continue;
                        }

                        // 若上一个同branch版本存在
                        List<StandardApi> tPreviStandardApis = standardApiDao.getListByNameAndBranchAndTenantId(
                                tApiName, branch, tTenantId);
                        // 判断区块编号、同步类型是否有被修改
                        if (CollUtil.isNotEmpty(tPreviStandardApis)) {
                            // 判断报文类型
                            boolean tBatchIsChanged = ValidateApiDataNameServiceUtil.checkBatchIsChanged(
                                    tPreviStandardApis.get(0).getIsBatch(), tStandardApi.getIsBatch());
                            // Only the first stored API with the same name, branch and tenant is
                            // compared; when none exists, both the batch check and the sync-type
                            // check are skipped.
                            if (tBatchIsChanged) {
                                StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult,
                                        APIExportImportEnums.IS_BATCH_CAN_NOT_CHANGE.toString(), null, null, 0, 0,
                                        tLocale);
                                String tApiError = tApiName + "/" + tVersion;
                                tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                                tApiSpecErrorExist = true;
                                continue;
                            }

                            // 判断同步类型
                            boolean tSyncTypeIsChanged = ValidateApiDataNameServiceUtil.checkSyncTypeIsChanged(
                                    tPreviStandardApis.get(0).getStandardApiSyncType().getId(),
                                    tStandardApi.getStandardApiSyncType().getId());
                            if (tSyncTypeIsChanged) {
                                StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult,
                                        APIExportImportEnums.SYNC_TYPE_CAN_NOT_CHANGE.toString(), null, null, 0, 0,
                                        tLocale);
                                String tApiError = tApiName + "/" + tVersion;
                                tTotalApiErrorMap.put(tApiError, tSetStdApiResult);
                                tApiSpecErrorExist = true;
                                continue;
                            }
                        }
                    }
                } else {
                    // 若为新branch
                    if (!"1.0".equals(tVersion)) {
                        // 校验是否存在前一branch近期更新版本
                        String prevBranch = ApiVersionServiceUtil.getPrevBranchByVersion(tVersion);
                        List<StandardApiVersion> tPreviStandardApiVersions = standardApiVersionDao.getExistApiVersion(
                                tApiName, tTenantId, prevBranch);
                        if (tPreviStandardApiVersions.isEmpty()) {
                            // 没找到上一个branch近期更新版本
                            StandardApiFileReadServiceUtil.uploadCheckResult(tSetStdApiResult, APIExportImportEnums.PREV_API_BRANCH_NOT_EXIST.toString(),
                                    null, null, 0, 0, tLocale);
                            tTotalApiErrorMap.put(tApiName + "/" + tVersion, tSetStdApiResult);
                            tApiSpecErrorExist = true;
                            continue;
                        }
                    }
                }


                //设定table:standardApiDataName栏位异动人员和数据名放状栏位和数据名放状时间
                Map<String, StandardApiDataName> tAddDataName = new HashMap<>();

                //将"标准Api数据名称表"的标头转换为内部Entity名称
                List<Map<String, String>> tSetStdApiDataNameResult = StandardApiFileReadServiceUtil.setStandardApiDataName(tStandardApi, tAddDataName, tSheet, Boolean.TRUE, tLocale, tSkipReview, tUserId);
                // Data-name rows are read only after every version check passes; their errors are
                // stored under the same "apiName/version" key. A sheet with none is saved at once,
                // followed by its provider's product category.
                if (!tSetStdApiDataNameResult.isEmpty()) {
                    //有格式错误
                    String tApiError = tApiName + "/" + tVersion;
                    tTotalApiErrorMap.put(tApiError, tSetStdApiDataNameResult);
                    tApiSpecErrorExist = true;
                    continue;
                }

                //储存到数据库
                standardApiDao.save(tStandardApi);
                //保存产品目录信息
                productCategoryService.saveProductCategory(tStandardApi.getProvider());

            }
            // Reached after all sheets; sheets saved earlier in the loop stay saved even when this
            // branch reports a format error.
            if (tApiSpecErrorExist) {
                // 规格产生格式错误
                tStateCode = stateCodeDao.getStateCodeByCode(ValidateStateEnum.IMPORT_SPEC_FORMAT_ERROR.getCode());
                tDescription = tStateCode.getDescription();
                //删除原本的错误sheet
                int tErrorSheetIndex = tWorkbook.getSheetIndex("錯誤明細");
                // POI does not allow two sheets with the same name, so an error sheet left from an
                // earlier import is removed first; getSheetIndex returns -1 when none exists.
                if (tErrorSheetIndex >= 0) {
                    tWorkbook.removeSheetAt(tErrorSheetIndex);
                }
                //创建sheet页，写入具体错误信息
                Sheet tErrorSheet = tWorkbook.createSheet("錯誤明細");
                StandardApiFileReadServiceUtil.writeImportErrorFile(tErrorSheet, tTotalApiErrorMap);
                //更新本地目录，并获取文件名称
                String tDetailFilePath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH+"/"+FileNameUtil.getName(pFile.getFileName());
                String tDetailFileName = pFile.getFileName();
                FileOutputStream fileOut = new FileOutputStream(tDetailFilePath);
                tWorkbook.write(fileOut);
                fileOut.close();
                //上传上述目录的报错文档并生成下载链接
                //set fail num
                int pFailedNum = tTotalApiErrorMap.keySet().size();
                DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponseNode, tDetailFilePath, tDetailFileName, true,pFailedNum);
            }
        } catch (BaseException e) {
            log.error(e.getMessage(), e);
            // Uses the state code carried by the exception's enum; the message is appended only
            // when it has non-blank text, giving "<description> <message>".
            tStateCode = getStateCode(e.getStateEnum().getCode());
            tDescriptionBuilder.append(tStateCode.getDescription());
            //有自定义消息才拼接
            if (!StringUtil.isEmptyOrSpace(e.getMessage())) {
                tDescriptionBuilder.append(" ").append(e.getMessage());
            }
            tDescription = tDescriptionBuilder.toString();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Any other exception, including an I/O failure while writing the error file, is
            // reported as UNEXPECTED_ERROR with the exception class and message appended.
            tStateCode = getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
            tDescriptionBuilder.append(tStateCode.getDescription()).append(" ").append(e.getClass().toString()).append(":").append(e.getMessage());
            tDescription = tDescriptionBuilder.toString();
        }
        //将"description"status返回栏位加入responseNode
        tResponseNode.put("code", tStateCode.getCode());
        // Written last, so code and description reflect whichever path ran: success, format error
        // or a caught exception.
        tResponseNode.put("description", tDescription);

        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口：" + getClass() + "，回傳訊息：" + tResponseNode.toString());
        // Converting through the mapper gives callers a plain Map instead of a Jackson node.
        return mapper.convertValue(tResponseNode, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * get StateCode
     *
     * @param pStateCode code
     * @return statecode
     *
     */

    protected StateCode getStateCode(String pStateCode) {
        // Lookup used by both catch blocks; being protected, a subclass can override it, whereas
        // the success and format-error paths call stateCodeDao directly.
        return stateCodeDao.getStateCodeByCode(pStateCode);
    }


}
