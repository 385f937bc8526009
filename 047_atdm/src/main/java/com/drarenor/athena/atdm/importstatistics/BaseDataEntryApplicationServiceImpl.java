/*
 * Application service for base-data entry that sits between controllers and the domain services.
 * Activity-scoped requests (upload, republish, base-data download, start download) first get their
 * application code from KgService through getAppCode, then are passed to AbtService, which owns
 * import and export records. Error-table, template and ESP base-data downloads read the current
 * user's token from AppAuthContextHolder, so they need an authenticated request context. Rejected
 * states and failures are raised as BusinessException with localized messages from MessageUtil.
 */
package com.drarenor.athena.atdm.importstatistics;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.abt.AbtService;
import com.drarenor.athena.atdm.action.dto.tdd.EncryptedConfigDTO;
import com.drarenor.athena.atdm.action.dto.tdd.EncryptedConfigVO;
import com.drarenor.athena.atdm.action.gateway.TddService;
import com.drarenor.athena.atdm.action.gateway.UserService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.process.gateway.AttachmentService;
import com.drarenor.athena.atdm.importstatistics.application.ApplicationRelation;
import com.drarenor.athena.atdm.importstatistics.application.ApplicationService;
import com.drarenor.athena.atdm.importstatistics.common.api.DapResponse;
import com.drarenor.athena.atdm.importstatistics.dto.ActivityStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadBaseDataDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadBaseDataParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadExportFileParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.DownloadTemplateDTO;
import com.drarenor.athena.atdm.dto.ErrorTableDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ExportStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.GetRecordsParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.ImportStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.dto.UploadParamDTO;
import com.drarenor.athena.atdm.importstatistics.dto.UserStatisticsDTO;
import com.drarenor.athena.atdm.importstatistics.entity.CellTypeContainer;
import com.drarenor.athena.atdm.importstatistics.entity.ImportStatistics;
import com.drarenor.athena.atdm.importstatistics.entity.valueobject.GetActionLocaleResponseDTO;
import com.drarenor.athena.atdm.importstatistics.esp.api.EspBody;
import com.drarenor.athena.atdm.importstatistics.esp.api.EspResponse;
import com.drarenor.athena.atdm.importstatistics.kg.KgService;
import com.drarenor.athena.atdm.importstatistics.service.ErrorHandlerService;
import com.drarenor.athena.atdm.importstatistics.service.EspService;
import com.drarenor.athena.atdm.importstatistics.service.helpler.ExcelHelper;
import com.drarenor.athena.atdm.importstatistics.service.impl.ExportStatisticsDomainService;
import com.drarenor.athena.atdm.importstatistics.service.impl.ImportStatisticsDomainService;
import com.drarenor.athena.atdm.importstatistics.service.impl.MetaDataService;
import com.drarenor.athena.atdm.importstatistics.util.MessageUtil;
import com.drarenor.athena.atdm.importstatistics.util.excel.ExcelTypeEnum;
import com.drarenor.athena.atdm.importstatistics.worker.ExportFileMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 基础资料录入 APP服务
 */
@Slf4j
@Service
public class BaseDataEntryApplicationServiceImpl {
    @Autowired
    ImportStatisticsDomainService importStatisticsDomainService ;
    @Autowired
    ExportStatisticsDomainService exportStatisticsDomainService ;
    @Autowired
    MetaDataService metaDataService ;
    @Autowired
    EspService espService ;
    @Autowired
    ApplicationService applicationService ;
    /**
     * If more than one ErrorHandlerService bean exists, this qualifier picks the one named
     * rabbitErrorHandlerServiceImpl, and that bean builds the error-table download.
     */
    @Autowired
    @Qualifier("rabbitErrorHandlerServiceImpl")
    ErrorHandlerService errorHandlerService ;
    @Autowired
    ExcelHelper excelHelper ;
    @Autowired
    AbtService abtService ;
    @Autowired
    TddService tddService ;
    @Autowired
    AttachmentService attachmentService ;
    @Autowired
    private UserService userService;
    @Autowired
    private KgService kgService ;

    /**
     * The application code is resolved from the activity id before AbtService sees the request,
     * and it may be null when the id is empty or the lookup fails. The success message is returned
     * only if handleUpload does not throw.
     */
    DapResponse dealUpload(UploadParamDTO uploadParam, MultipartFile file) {

        String appCode = getAppCode("activity", uploadParam.getActivityId());
        uploadParam.setApplication(appCode);

        abtService.handleUpload(uploadParam, file) ;
        return DapResponse.ok(MessageUtil.getMessage("delivery.success"));
    }

    /**
     * 重新发布接口
     * @param uploadParamDTO
     */
    public void republish(UploadParamDTO uploadParamDTO) {

        // Republishing follows the same steps as upload: the application code is stamped on the
        // DTO first, because AbtService reads it from there.
        String appCode = getAppCode("activity", uploadParamDTO.getActivityId());
        uploadParamDTO.setApplication(appCode);

        abtService.republish(uploadParamDTO);
    }

    /**
     * 根據 userId 取得自己匯入歷史紀錄
     * @param authoredUser
     * @param locale
     * @param getRecordsNum
     * @return
     */
    public List<ImportStatisticsDTO> getRecordsByUserId(AuthoredUser authoredUser
            , String locale
            , Integer getRecordsNum) {
        return abtService.getRecords(authoredUser, locale, getRecordsNum) ;
    }

    /**
     * 根據 userId 取得自己導出歷史紀錄
     * @param authoredUser
     * @param locale
     * @param getRecordsParamDTO
     * @return
     */
    public List<ExportStatisticsDTO> getExportRecordsByUserId(AuthoredUser authoredUser
            , String locale
            , GetRecordsParamDTO getRecordsParamDTO) {

        // The filters are widened to whole days. A date-only start such as "yyyy-MM-dd" becomes
        // "yyyy-MM-dd 00:00:00" and the end gets " 23:59:59", so records from the last day are
        // included. A value that already has a time part would still get this suffix appended.
        if(StringUtils.isNotEmpty(getRecordsParamDTO.getStartTime())){
            getRecordsParamDTO.setStartTime(getRecordsParamDTO.getStartTime() + " 00:00:00");
        }
        if(StringUtils.isNotEmpty(getRecordsParamDTO.getEndTime())){
            getRecordsParamDTO.setEndTime(getRecordsParamDTO.getEndTime() + " 23:59:59");
        }
        return abtService.getExportRecords(authoredUser, locale, getRecordsParamDTO);
    }

    public ErrorTableDTO getErrorTableByMasterId(String masterId, String locale) {
        return abtService.getErrorTable(masterId, locale);
    }

    public void downloadErrorTable(String masterId, String locale, Set<String> requiredFields, HttpServletResponse response){
        // The DTO from AbtService is copied into the ImportStatistics entity, because that entity
        // is the type the error handler takes.
        ImportStatistics importStatistics = new ImportStatistics();
        ImportStatisticsDTO statistics = abtService.queryImportStatistics(masterId);
        if(null == statistics){
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0063.getErrCode(),
                    MessageUtil.getMessage("delivery.dataNotFound"));
        }

        BeanUtils.copyProperties(statistics, importStatistics);
        // The checks run in a fixed order: the record exists, no rows are still processing, at
        // least one row failed, and a failed-file URL exists. A nonzero processing count refuses
        // the download until the import finishes.
        if(0 != importStatistics.getProcessingNum()){
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0064.getErrCode(),
                    MessageUtil.getMessage("delivery.existRunningData"));
        }

        if(0 == importStatistics.getFailedNum()){
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0065.getErrCode(),
                    MessageUtil.getMessage("delivery.notFoundErrorData"));
        }

        if(StringUtils.isEmpty(importStatistics.getFailedUrl())){
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0066.getErrCode(),
                    MessageUtil.getMessage("delivery.notFoundErrorExcel"));
        }

        // Column headers come from the action's metadata in the requested locale, using the
        // caller's token, so the error sheet matches the original template.
        List<Map> headers = metaDataService.getHeaders(importStatistics.getActionId()
                , AppAuthContextHolder.getContext().getAuthoredUser().getToken(), locale);
        errorHandlerService.downloadErrorTable(importStatistics, headers, requiredFields, response);
    }

    public void downloadErrorTable(String masterId, String locale, HttpServletResponse response){
        // The convenience overload passes null required fields to the full version, which applies
        // the same checks.
        downloadErrorTable(masterId, locale, null, response);
    }

    public void downloadTemplate(String actionId, String locale, String fileName
            , DownloadTemplateDTO downloadTemplateDTO, HttpServletResponse response) {
        // Both template overloads send the request to MetaDataService with the current user's
        // token. This one also passes the DownloadTemplateDTO through.
        metaDataService.downloadTemplate(actionId, AppAuthContextHolder.getContext().getAuthoredUser().getToken(), locale, fileName, downloadTemplateDTO, response) ;
    }

    public void downloadTemplate(String actionId, String locale, String fileName, HttpServletResponse response) {
        metaDataService.downloadTemplate(actionId, AppAuthContextHolder.getContext().getAuthoredUser().getToken(), locale, fileName, response) ;
    }

    public UserStatisticsDTO getProcessingNum(String userId, String tenantSid){
        return abtService.getProcessingNum(userId, tenantSid);
    }

    /**
     * 获取用户处理中数量
     * @param userId
     * @param tenantSid
     * @param fileType
     * @return 用户处理数
     */
    public UserStatisticsDTO getExportingNum(String userId, String tenantSid, String fileType){
        return abtService.getExportingNum(userId, tenantSid, fileType);
    }


    /**
     * 获取当前正在运行的Import数据
     * @param masterId
     * @return
     */
    public ImportStatisticsDTO getImportStatistics(String masterId){
        return abtService.queryImportStatistics(masterId);
    }

    /**
     * 活动统计
     *
     * @param actionCodes
     * @param userId
     * @return
     */
    public ActivityStatisticsDTO getActivityStatistics(String actionCodes, String userId){
        return abtService.getActivityStatistics(actionCodes, userId);
    }

    /**
     * 下载基础资料 之 去ESP获取数据
     * @param actionId
     * @param downloadBaseDataDTO
     * @param locale
     * @param response
     */
    public void downloadBaseData(String actionId
                               , DownloadBaseDataDTO downloadBaseDataDTO
                               , String locale
                               , HttpServletResponse response) {
        // ESP action ids may carry an "esp_" prefix. The check uses contains, so the first four
        // characters are removed whenever "esp_" occurs anywhere in the id: "esp_item.get" becomes
        // "item.get", while an id without it is unchanged. The metadata lookup below still uses
        // the full id.
        AuthoredUser athenaUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // esp product
        String productName = metaDataService.getProductName(athenaUser.getToken()
                , actionId.substring(actionId.contains("esp_") ? 4 : 0));

        //获取对应mainKey
        GetActionLocaleResponseDTO metadataDTO = metaDataService.getActionMetaData(actionId, athenaUser.getToken(), locale);
        // data_name is both the key under which ESP returns the rows and, together with the
        // description, the source of the Excel sheet name.
        String mainKey = metadataDTO.getResponse().getData().getData_name();
        String mainKeyDescription = metadataDTO.getResponse().getData().getDescription();

        // This message object only carries locale, tenant, token and action id into the ESP call.
        // It is not queued here.
        ExportFileMsg exportFileMsg = new ExportFileMsg();
        exportFileMsg.setLocale(locale);
        exportFileMsg.setTenantId(athenaUser.getTenantId());
        exportFileMsg.setUserToken(athenaUser.getToken());
        exportFileMsg.setActionId(actionId);

        EspResponse responseObj = espService.getBaseData(downloadBaseDataDTO.getActionParas(), exportFileMsg, productName, null);
        // Any non-OK ESP reply is logged with the request details and turned into the generic
        // export-data error, so the client never sees the raw ESP failure.
        if (!responseObj.isOK()) {
            log.error("downloadBaseData actionId:{},name:{},locale:{}",
                    new Object[]{actionId, downloadBaseDataDTO, locale});
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0067.getErrCode(),
                    MessageUtil.getMessage("delivery.exportDataError"));
        }

        // esp response body data
        EspBody data = (EspBody)responseObj.getData();
        // 匯出的資料內容
        List<Map<String, Object>> tableData = (List)data.getStd_data().getParameter().get(mainKey);

        // 根具 metadata 轉成 type container
        Map<String, CellTypeContainer> cellTypeContainerMap = metaDataService.getResponseCellTypeContainers(metadataDTO, athenaUser.getToken(), locale);

        // esp 预定义 Excel 标题
        List<String> keyList = new ArrayList();
        // keyList starts empty and is then handed to the Excel writer together with the
        // key-to-title map. Any header order it holds therefore comes from this call.
        Map<String, String> keyAndRes = metaDataService.getResponseHeaders(metadataDTO, keyList);

        try {
            // Only UnsupportedEncodingException, which can come from encoding the file name, is
            // caught here and mapped to the download error. Other exceptions propagate unchanged.
            importStatisticsDomainService.handleDownloadBaseData(locale, downloadBaseDataDTO.getName(), keyList, keyAndRes, cellTypeContainerMap, tableData, response, ExcelHelper.getSheetName(mainKey, mainKeyDescription, true));
        } catch (UnsupportedEncodingException e) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0068.getErrCode()
                    , MessageUtil.getMessage("delivery.downloadError"));
        }
    }

    public void downloadBaseData(DownloadBaseDataParamDTO downloadBaseDataParamDTO, HttpServletResponse response) {
        // In this variant AbtService builds the whole workbook, and this method only writes it out
        // as an attachment. The content type is set before the stream is used.
        response.setContentType(ExcelTypeEnum.XLSX.value());
        //设置编码格式
        String encoding = "UTF-8";

        //设置导出Excel的名称, 文件名需要URL编码
        String formFileName = downloadBaseDataParamDTO.getActionInfo().getFileName() + ".xlsx";
        try (ServletOutputStream out = response.getOutputStream();) {

            // The application code is resolved inside the try block, but a lookup failure never
            // throws, because getAppCode swallows errors and returns null.
            String appCode = getAppCode("activity", downloadBaseDataParamDTO.getActionInfo().getCode());
            downloadBaseDataParamDTO.setApplication(appCode);

            // URLEncoder gives form encoding with UTF-8 percent escapes and turns spaces into '+'.
            // Replacing '+' with %20 keeps the names readable: "Item list.xlsx" becomes
            // "Item+list.xlsx" and then "Item%20list.xlsx".
            formFileName = URLEncoder.encode(formFileName, "UTF-8");
            response.setCharacterEncoding(encoding);

            //默认Excel名称
            formFileName = formFileName.replaceAll("\\+", "%20");
            response.addHeader("Content-Disposition", "attachment;filename=" + formFileName);
            // Under CORS, browser scripts from another origin can read Content-Disposition only if
            // it is exposed like this, and the client needs it to get the file name.
            response.addHeader("Access-Control-Expose-Headers","Content-Disposition");

            // The file arrives as a single byte array, so the whole workbook is held in memory
            // before writing. The headers above must be added before this write commits the
            // response.
            byte[] bytes = abtService.downloadBaseData(downloadBaseDataParamDTO);
            out.write(bytes, 0, bytes.length);
            out.flush();

        } catch (IOException e) {
            // Any IOException from the stream or the encoding is logged and reported as the
            // export-data error. The stream is closed by try-with-resources either way.
            log.error("downloadBaseData downloadBaseDataParamDTO:{},e:{}", downloadBaseDataParamDTO, e);
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0067.getErrCode(),
                    MessageUtil.getMessage("delivery.exportDataError"));
        }
    }

    public void downloadExportFile(DownloadExportFileParamDTO downloadExportFileParamDTO, HttpServletResponse response) {
        // Checks run in order: the export record exists, a file URL is present, and the file has
        // not expired. Only then is the stored file streamed.
        ExportStatisticsDTO exportStatistics = abtService.queryExportStatistics(downloadExportFileParamDTO);
        if(null == exportStatistics){
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0063.getErrCode(),
                    MessageUtil.getMessage("delivery.dataNotFound"));
        }

        if(StringUtils.isEmpty(exportStatistics.getFileUrl())){
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0066.getErrCode(),
                    MessageUtil.getMessage("delivery.notFoundExportExcel"));
        }

        // 文件已过期则不允许下载
        Date now = new Date();
        // A null expire time means the file never expires. Otherwise any request after that moment
        // is refused.
        if (Objects.nonNull(exportStatistics.getExpireTime()) && now.after(exportStatistics.getExpireTime())) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0117.getErrCode(),
                    MessageUtil.getMessage("delivery.exportExcelIsExpire"));
        }

        exportStatisticsDomainService.downloadExportFile(exportStatistics, response);
    }

    public Boolean startDownload(DownloadBaseDataParamDTO downloadBaseDataParamDTO) {
        String code = downloadBaseDataParamDTO.getActionInfo().getCode();
        // start 若有开启加密下载配置,则取得随机产生的密码
        EncryptedConfigDTO encryptedConfigDTO = new EncryptedConfigDTO();
        encryptedConfigDTO.setActivityCode(code);
        EncryptedConfigVO encryptedConfigVO = tddService.getEncryptedConfig(encryptedConfigDTO);
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        AuthoredUser proxyAuthoredUser = AppAuthContextHolder.getContext().getProxyAuthoredUser();
        // With a proxy user, the proxy's token is used for the user-type query, but the user id
        // always comes from the real authenticated user.
        String token = Objects.nonNull(proxyAuthoredUser) ? proxyAuthoredUser.getToken() : authoredUser.getToken() ;
        Integer type = userService.queryUserType(authoredUser.getUserId(), token);
        // A password is generated only if every condition holds: the config exists, its status is
        // 1, scene and scope are present, the download scene is on, and the user type matches an
        // enabled scope.
        if (Objects.nonNull(encryptedConfigVO) && 1 == encryptedConfigVO.getStatus()
                && Objects.nonNull(encryptedConfigVO.getScene()) && Objects.nonNull(encryptedConfigVO.getScope())) {
            EncryptedConfigVO.Scope scope = encryptedConfigVO.getScope();
            // Missing Boolean flags count as false, so an absent scope or scene entry never turns
            // on encryption.
            Boolean external = Objects.nonNull(scope.getExternalEmployee()) && scope.getExternalEmployee();
            Boolean internal = Objects.nonNull(scope.getInternalEmployee()) && scope.getInternalEmployee();
            EncryptedConfigVO.Scene scene = encryptedConfigVO.getScene();
            Boolean batchDownload = Objects.nonNull(scene.getDownload()) && scene.getDownload();
            // Type 0 pairs with the internal-employee flag and type 1 with the external one. For
            // example, a type-1 user with externalEmployee true and download true gets a password,
            // while any other type value gets none.
            if (batchDownload && ((0 == type && internal) || (1 == type && external))) {
                EncryptedConfigVO.Rule rule = encryptedConfigVO.getRule();
                Integer defenceLength = rule.getDefenceLength();
                Integer defenceComplexity = rule.getDefenceComplexity();
                // Complexity and length come from the configured rule. The resulting password
                // rides on actionInfo.defence into AbtService.startDownload.
                String password = tddService.makePassword(defenceComplexity, defenceLength);
                downloadBaseDataParamDTO.getActionInfo().setDefence(password);
            }
        }
        // end 若有开启加密下载配置,则取得随机产生的密码

        String appCode = getAppCode("activity", code);
        downloadBaseDataParamDTO.setApplication(appCode);

        return abtService.startDownload(downloadBaseDataParamDTO);
    }

    /**
     * The result is null when the code is empty, when the lookup returns an empty response, or
     * when any exception occurs. Exceptions are only logged, so callers continue with a null
     * application instead of failing.
     */
    private String getAppCode(String type, String code){
        if(StringUtils.isEmpty(code))
            return null;
        String appCode = null;
        try {
            DapResponse dapResponse = kgService.getApplicationByTypeAndCode(type,code);
            // A null DapResponse would throw here and also end up in the catch. A non-empty
            // response is converted to ApplicationRelation through a JSON round trip, which turns
            // the generic response object into that type.
            if(dapResponse.getResponse() != null && !"".equals(dapResponse.getResponse())){
                ApplicationRelation applicationRelation = JsonUtils.jsonToObject(JsonUtils.objectToString(dapResponse.getResponse()),ApplicationRelation.class);
                appCode = applicationRelation.getApplication();
            }
        }catch (Exception e){
            log.error("getAppCode error:{}", e);
        }

        return appCode;
    }
}
