package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.enums.MessageFormatEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.exception.TeamIdNotFindValidationException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMdcProp;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.service.util.ApiVersionServiceUtil;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiExportServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiFileReadServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiSpecAnalyzeServiceUtil;
import com.drarenor.athena.apimgmt.services.ApiMgmtApiSaveAndReviewVerifyProcessor;
import com.drarenor.athena.apimgmt.services.ApiMgmtApiVersionService;
import com.drarenor.athena.apimgmt.services.ApiMgmtProductCategoryService;
import com.drarenor.athena.apimgmt.services.ApiMgmtSyncMdcServiceProcessor;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Generated;

import org.apache.commons.collections4.MapUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Deprecated
@Service
@OperateAuthorityVerify
public class ApiSpecBatchSaveService extends AbstractApiService {

    @Generated
    private static final Logger log = LoggerFactory.getLogger(ApiSpecBatchSaveService.class);
    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;
    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtProjectVersionRelationDao projectVersionRelationDao;
    @Autowired
    private ApiMgmtProductCategoryService productCategoryService;
    @Autowired
    private ApiMgmtStandardApiDataNameDao standardApiDataNameDao;
    @Autowired
    private ApiMgmtSyncMdcServiceProcessor syncMdcServiceProcessor;
    @Autowired
    private ApiMgmtApiSaveAndReviewVerifyProcessor apiSaveAndReviewVerifyProcessor ;
    @Autowired
    private ApiMgmtApiVersionService apiVersionService;
    @Autowired
    private ApiMgmtMdcProp mdcProp;
    
    public ApiSpecBatchSaveService() {
        this.jsonSchemaFileName = "api_spec_batch_save_schema.json";
    }
    
    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws Exception {

        // 取得使用者的語系資訊
        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        tLocale = (null == tLocale) ? LocaleEnum.EN_US.getType() : tLocale;

        StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = tStateCode.getDescription();
        StringBuilder tDescriptionBuilder = new StringBuilder();
        ObjectNode tResponseNode = mapper.createObjectNode();
        ArrayNode dataNode = mapper.createArrayNode();
        tResponseNode.set("apiList",dataNode);
        
        Map<String, List<Map<String,String>>> tTotalApiErrorMap = new HashMap<>();
        List<StandardApi> standardApiList = new ArrayList<>();
        List<Long> apiVersionList = new ArrayList<>();
        List<Long> apiIdList = new ArrayList<>();

        try {
            // 取得使用者權限資訊

            String tToken = ApiMgmtServiceContextHolder.getToken();
            String routerKey = ApiMgmtServiceContextHolder.getRouterKey();
            String tTeamId = ApiMgmtServiceContextHolder.getTeamId();
            String teamType = ApiMgmtServiceContextHolder.getTeamType();
            String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
            String tUserId = ApiMgmtServiceContextHolder.getUserId();
            
            if (StringUtil.isEmpty(teamType)) {
                throw new TeamIdNotFindValidationException(this.getClass());
            }

            JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();

            JsonNode arrayNode = tRequestJsonNode.get("apiList");
            for (JsonNode jsonNode : arrayNode) {
                StandardApi tStandardApi = new StandardApi();
                tStandardApi.setTeamId(tTeamId);
                tStandardApi.setTeamType(teamType);

                // API主要資訊新增
                List<Map<String,String>> tSetStdApiResult =
                        StandardApiSpecAnalyzeServiceUtil.setStandardApi(tStandardApi,
                                jsonNode,
                                tLocale);
                String tApiName = tStandardApi.getName();
                String tApiTenantId = tStandardApi.getTenantId();
                String tVersion = tStandardApi.getStandardApiVersions().get(0).getVersion();
                if (CollUtil.isNotEmpty(tSetStdApiResult)){
                    tTotalApiErrorMap.put(tApiName+"/"+tVersion+"/"+tApiTenantId,tSetStdApiResult);
                    break ;
                }


                Map<String, StandardApiDataName> tAddDataName = new HashMap<>();
                // API 欄位資訊解析、新增
                tSetStdApiResult =
                        StandardApiSpecAnalyzeServiceUtil.setStandardApiDataName(tStandardApi,
                                jsonNode,
                                tAddDataName,
                                tLocale);

                if (CollUtil.isNotEmpty(tSetStdApiResult)){
                    tTotalApiErrorMap.put(tApiName+"/"+tVersion+"/"+tApiTenantId,tSetStdApiResult);
                    break ;
                }
                /**判断是否存在该版本的数据*/
                List<StandardApiVersion> tStandardApiVersionList = standardApiVersionDao.getExistApiVersion(tApiName,tApiTenantId,tVersion);
                setVersion(tStandardApiVersionList, tSetStdApiResult, tTotalApiErrorMap, apiVersionList, apiIdList, tStandardApi, tLocale, tUserId,tTenantId);
                tVersion = tStandardApi.getStandardApiVersions().get(0).getVersion();
                
                /** 判断是不是新分支 */
                if (!apiVersionService.judgeNewBranch(tVersion)){
                    log.info("进入与上一版本的验证");
                    List<StandardApiVersion> tPreviStandardApiVersions = standardApiVersionDao.getExistApiVersion(tApiName, tApiTenantId, ApiVersionServiceUtil.getPreviousVersion(tVersion));
                    
                    /**非新分支 */
                    if (tPreviStandardApiVersions.isEmpty()){
                         StandardApiFileReadServiceUtil.uploadCheckResult(
                                tSetStdApiResult,
                                APIExportImportEnums.PREVI_API_VERSION_IS_EXIST.toString(),
                                null, null, 0, 0, tLocale);
                    } else {
                        List<StandardApiDataName> tPreviApiDataName =
                                standardApiDataNameDao.getByApiVerId(tPreviStandardApiVersions.get(0).getId(), true);

                        apiSaveAndReviewVerifyProcessor.compareDataName(tSetStdApiResult,tPreviApiDataName,tAddDataName);
                        StandardApi previousStandardApi = tPreviStandardApiVersions.get(0).getStandardApi();
                        ApprovedStatus previousApprovedStatus = tPreviStandardApiVersions.get(0).getApprovedStatus();
                        if(previousApprovedStatus.getId()!=4l){
                            StandardApiFileReadServiceUtil.uploadCheckResult(
                                    tSetStdApiResult,
                                    APIExportImportEnums.PREVI_IS_DEVELOPING.toString(),
                                    null, null, 0, 0, tLocale);
                        }

                        if(null != tStandardApi.getParentApiName() && ((null == previousStandardApi.getParentApiName())||(null != previousStandardApi.getParentApiName() &&
                                ((!tStandardApi.getParentApiName().equals(previousStandardApi.getParentApiName())) || (!tStandardApi.getParentBranch().equals(previousStandardApi.getParentBranch())
                                        || !tStandardApi.getParentApiTenantId().equals(previousStandardApi.getParentApiTenantId())))))){
                            StandardApiFileReadServiceUtil.uploadCheckResult(
                                    tSetStdApiResult,
                                    APIExportImportEnums.PARENT_NAME_INCONSISTENT.toString(),
                                    null, null, 0, 0, tLocale);
                        }

                        if(!previousStandardApi.getStandardApiSyncType().getId().equals(tStandardApi.getStandardApiSyncType().getId())){
                            StandardApiFileReadServiceUtil.uploadCheckResult(
                                    tSetStdApiResult,
                                    APIExportImportEnums.SYNC_TYPE_CAN_NOT_CHANGE.toString(),
                                    null, null, 0, 0, tLocale);
                        }
                        if(!previousStandardApi.getIsBatch().equals(tStandardApi.getIsBatch())){
                            StandardApiFileReadServiceUtil.uploadCheckResult(
                                    tSetStdApiResult,
                                    APIExportImportEnums.IS_BATCH_CAN_NOT_CHANGE.toString(),
                                    null, null, 0, 0, tLocale);
                        }

                        String designTenantId = previousStandardApi.getDesignTenantId();
                        if(!tTenantId.equals(designTenantId) && !"1".equals(teamType)){
                            Map<String, String> errorMap = new HashMap<>();
                            errorMap.put("description", "当前租户无权限执行当前操作");
                            errorMap.put("solution", "请使用租户ID：" + designTenantId + "执行当前操作");
                            tSetStdApiResult.add(errorMap);
                        }
                    }
                } else {
                    /**是新分支，验证数据是否存在 */
                    if (!"1.0".equals(tVersion)){
                        String prevBranch = ApiVersionServiceUtil.getPrevBranchByVersion(tVersion);
                        List<StandardApiVersion> tPreviStandardApiVersions = standardApiVersionDao.getExistApiVersion(tApiName, tApiTenantId, prevBranch);
                        if (tPreviStandardApiVersions.isEmpty()){
                            StandardApiFileReadServiceUtil.uploadCheckResult(
                                tSetStdApiResult,
                                APIExportImportEnums.PREV_API_BRANCH_NOT_EXIST.toString(),
                                null, null, 0, 0, tLocale);}
                    }
                }
                
                /** 列举型字段格式验证 */
                apiSaveAndReviewVerifyProcessor.checkListEnum(tSetStdApiResult,tAddDataName);
                if ((tStandardApi.getRequester().equalsIgnoreCase("Athena") || tStandardApi.getProvider().equalsIgnoreCase("Athena"))&& !tStandardApi.getMsgFormat().equals(MessageFormatEnum.JSON.getMsgFormat())){
                    Map<String, String> tReqErrorLog = new HashMap<>();
                    tReqErrorLog.put("description","發起方、接收方產品包含「Athena」，則信息格式必須為「JSON」");
                    tSetStdApiResult.add(tReqErrorLog);
                }

                /** 資料欄位代碼為e的必填欄位不能為N */
                if (tStandardApi.needCheckDataNameColumnTypeE()) {
                    apiSaveAndReviewVerifyProcessor.checkRequiredDataName(tSetStdApiResult,tAddDataName);
                }

                /** 判斷欄位是否為分頁模型欄位 */
                if (tStandardApi.checkPaging()) {
                    apiSaveAndReviewVerifyProcessor.checkPagingRequiredDataName(tSetStdApiResult,tAddDataName);
                }

                //列表等于y的父字段不能等于n
                apiSaveAndReviewVerifyProcessor.checkIsArrayCannotBeY(tSetStdApiResult, tAddDataName);
                
                //字段编码不能重复
                apiSaveAndReviewVerifyProcessor.checkDataKey(tSetStdApiResult, tAddDataName);
                
                //调用模式等于全异步时消息格式必须为json
                if ((tStandardApi.getStandardApiSyncType().getId()==2l) && !tStandardApi.getMsgFormat().equals(MessageFormatEnum.JSON.getMsgFormat())){
                    Map<String, String> tReqErrorLog = new HashMap<>();
                    tReqErrorLog.put("description","調用模式為「全異步」，則信息格式必須為「JSON」");
                    tSetStdApiResult.add(tReqErrorLog);
                }


                if (CollUtil.isNotEmpty(tSetStdApiResult)){
                    String tApiError = tApiName+"/"+tVersion+"/"+tApiTenantId;
                    tTotalApiErrorMap.put(tApiError,tSetStdApiResult);
                    break ;
                }

                standardApiList.add(tStandardApi);

            }
            /*将错误输出 */
            if (MapUtils.isNotEmpty(tTotalApiErrorMap)){
                return result(tStateCode, tDescription, tTotalApiErrorMap);
            }
            
            /**如果存在相同名稱、相同租戶id、版本草稿或作废，则先删除数据*/
            if(CollUtil.isNotEmpty(apiVersionList)){
                apiVersionList.forEach(x->{
                    standardApiVersionDao.delete(x,false);
                });
            }
            if (CollUtil.isNotEmpty(apiIdList)){
                apiIdList.forEach(apiId->{
                    projectVersionRelationDao.deleteByApiId(apiId);
                });
            }
            
            /** 准备调整到同步元数据 */
            ArrayList<Long> tListApiVerIdNeedToSyncMetadata = new ArrayList<>();
            
            /**開始保存数据 */
            if (CollUtil.isNotEmpty(standardApiList)){
                standardApiList.forEach(x->{
                    x.getStandardApiVersions().get(0).getApprovedStatus().setId(3l);
                    standardApiDao.save(x);
                    // 産品族處理
                    productCategoryService.saveProductCategory(x.getProvider());
                    //组装批量保存结果入参
                    ObjectNode objectNode = mapper.createObjectNode();
                    objectNode.put("approvedStatus",3l);
                    objectNode.put("apiName",x.getName());
                    objectNode.put("apiVersion",x.getStandardApiVersions().get(0).getVersion());
                    objectNode.put("tenantId",x.getTenantId());
                    dataNode.add(objectNode);
                    
                    /** 组装元数据同步的 id */
                    List<StandardApiVersion> standardApiVersionList = standardApiVersionDao.getExistApiVersion(x.getName(),x.getTenantId(),x.getStandardApiVersions().get(0).getVersion());
                    if(CollUtil.isNotEmpty(standardApiVersionList)){
                        tListApiVerIdNeedToSyncMetadata.add(standardApiVersionList.get(0).getId());
                    }
                });
            }
            
            /** 需要进行元数据的同步 */
            if (!tListApiVerIdNeedToSyncMetadata.isEmpty() && CollUtil.isNotEmpty(mdcProp.getReviewUrlList())) {
                /** 遍历需要进行元数据调整的地址 */
                for (String url : mdcProp.getReviewUrlList()) {

                    syncMdcServiceProcessor.runSyncMdcMetadata(tListApiVerIdNeedToSyncMetadata,url,tUserId,tToken,routerKey);

                }
            }
        } catch (BaseException e) {
            log.error(e.getMessage(), e);
            tStateCode = getStateCode(e.getStateEnum().getCode());
            tDescriptionBuilder.append(tStateCode.getDescription());
            if (!StringUtil.isEmptyOrSpace(e.getMessage())) {
                tDescriptionBuilder.append(" ").append(e.getMessage());
            }
            tDescription = tDescriptionBuilder.toString();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            tStateCode = getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
            tDescriptionBuilder.append(tStateCode.getDescription())
                    .append(" ")
                    .append(e.getClass().toString())
                    .append(":")
                    .append(e.getMessage());
            tDescription = tDescriptionBuilder.toString();
        }
        tResponseNode.put("code", tStateCode.getCode());
        tResponseNode.put("description", tDescription);
        ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, tResponseNode);
        return converJsonNodeToMap(tResponseJsonNode);
    }

   private void setVersion(List<StandardApiVersion> tStandardApiVersionList,List<Map<String,String>> tSetStdApiResult, Map<String, List<Map<String,String>>> tTotalApiErrorMap,List<Long> apiVersionList,List<Long> apiIdList,StandardApi tStandardApi,String tLocale,String tUserId,String tTenantId)  {
        if (CollUtil.isNotEmpty(tStandardApiVersionList)){
            /** 验证数据是否存在 */
            StandardApiVersion tStandardApiVersion = tStandardApiVersionList.get(0);
            if (tStandardApiVersion.getApprovedStatus().getId() != 4l && (!tStandardApiVersion.getUserId().equals(tUserId) || (!StringUtil.isEmptyOrSpace(tStandardApiVersion.getStandardApi().getDesignTenantId()) && !tStandardApiVersion.getStandardApi().getDesignTenantId().equals(tTenantId)) )) {
                StandardApiFileReadServiceUtil.uploadCheckResult(
                        tSetStdApiResult,
                        APIExportImportEnums.API_VERSION_IS_EXIST.toString(),
                        null, null, 0, 0, tLocale);
                String tApiError = tStandardApi.getName()+"/"+tStandardApi.getStandardApiVersions().get(0).getVersion()+"/"+tStandardApi.getTenantId();
                tTotalApiErrorMap.put(tApiError,tSetStdApiResult);
                return;
            }
            
            /* 如果状态为草稿或废弃则将草稿数据删除*/
            if(tStandardApiVersion.getApprovedStatus().getId()==1l){
                apiVersionList.add(tStandardApiVersion.getId());
            }
            if(tStandardApiVersion.getApprovedStatus().getId()==3l){
                apiVersionList.add(tStandardApiVersion.getId());
            }
            
            /* 如果状态为4，取下一版本号设置到vo再次判断*/
            if(tStandardApiVersion.getApprovedStatus().getId()==4l){
                tStandardApi.getStandardApiVersions().get(0).setVersion(ApiVersionServiceUtil.getNextVersion(tStandardApi.getStandardApiVersions().get(0).getVersion()));
                List<StandardApiVersion> standardApiNextVersionList = standardApiVersionDao.getExistApiVersion(tStandardApi.getName(),tStandardApi.getTenantId(),tStandardApi.getStandardApiVersions().get(0).getVersion());
                setVersion(standardApiNextVersionList,tSetStdApiResult,tTotalApiErrorMap,apiVersionList,apiIdList,tStandardApi,tLocale,tUserId,tTenantId);
            }
            apiIdList.add(tStandardApiVersion.getStandardApi().getId());
        }
    }


    /**
     * 將錯誤輸出檔的相關資訊打包為json
     *
     * @param pTotalApiErrorMap
     *
     * @return Map<String, Object>
     * @throws Exception
     */
    private Map<String, Object> result(StateCode tStateCode1, String tDescription1, Map<String, List<Map<String, String>>> pTotalApiErrorMap) throws Exception {

        ObjectNode tResponseNode = mapper.createObjectNode();
        ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode1.getCode(), tDescription1, tResponseNode);

        StateCode tStateCode = getStateCode(ValidateStateEnum.IMPORT_SPEC_FORMAT_ERROR.getCode());
        String tDescription = tStateCode.getDescription();

        HSSFWorkbook tHSSFWorkbook = StandardApiExportServiceUtil.getTemplateFile(false);
        // 取得錯誤頁面
        Sheet tErrorSheet = tHSSFWorkbook.createSheet("錯誤明細");

        // 將錯誤資訊輸出到錯誤頁面
        StandardApiFileReadServiceUtil.writeImportErrorFile(tErrorSheet, pTotalApiErrorMap);

        // 設定檔案名稱
        String tFileName = ApiMgmtApplicationParameter._TEMPLATE_FILE_NAME;
        String tFileExportPath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + UUID.randomUUID() + "_" + tFileName;
        // 用FileOutputStream寫入
        FileOutputStream fileOut = new FileOutputStream(tFileExportPath);
        tHSSFWorkbook.write(fileOut);
        fileOut.close();

        int pFailedNum = pTotalApiErrorMap.keySet().size();
        DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponseNode, tFileExportPath, tFileName, true, pFailedNum);
        Files.deleteIfExists(Paths.get(tFileExportPath));

        tResponseNode.put("code", tStateCode.getCode());
        tResponseNode.put("description", tDescription);

        return converJsonNodeToMap(tResponseJsonNode);

    }

}
