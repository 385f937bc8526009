/*
 * Checks an uploaded Excel API specification for APIs that already exist, before they are
 * imported. execute opens the workbook and walks each visible sheet from the sixth on, building a
 * StandardApi from each. It looks up existing versions by name, tenant and version. A hit owned by
 * the current user is counted by its approval status; a hit owned by anyone else is counted per
 * owner. Each duplicate sheet is annotated, and if any were found the annotated workbook is
 * written to the export path and uploaded. The returned map carries a state code, a description,
 * the non-zero counts and a whole-file flag.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.io.file.FileNameUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.common.model.dto.FileDto;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStateCodeDao;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiFileReadServiceUtil;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 匯入API前的重複檢查
 */
@Slf4j
@Service
public class ApiImportCheckService {

    /**
     * One mapper shared by all calls; it builds the response nodes and converts them to a plain
     * map.
     */
    ObjectMapper mapper = new ObjectMapper();

    @Autowired
    ApiMgmtStandardApiVersionDao standardApiVersionDao;

    @Autowired
    private ApiMgmtStateCodeDao stateCodeDao;

    /**
     * Exceptions raised inside the try block become a state code and description in the response
     * rather than being thrown.
     */
    public Map<String, Object> execute(FileDto file) throws BaseException {
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口：" + getClass());

        ObjectNode tResponseNode = mapper.createObjectNode();
        // The default outcome is SUCCESS; it is replaced only by a duplicate result or an error.
        StateCode tStateCode = stateCodeDao.getStateCodeByCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = tStateCode.getDescription();
        StringBuilder tDescriptionBuilder = new StringBuilder();
        try {
            String tUserId = ApiMgmtServiceContextHolder.getUserId();
            String tUserName = ApiMgmtServiceContextHolder.getUserName();
            // 取得上传文件输入流
            InputStream fileIn = file.getInputStream();
            // 取得上传文件类型
            String fileType = FileNameUtil.getSuffix(file.getFileName());
            // 解析excel
            Workbook tWorkbook = StandardApiFileReadServiceUtil.getWorkBook(fileType, fileIn);
            ObjectNode tCheckResult = mapper.createObjectNode();
            // 假设出现与“资源未发布”重复的次数
            int tDraftDuplicateCount = 0;
            // 假设出现与“资源审核中”重复的次数
            int tUnderReviewDuplicateCount = 0;
            // 假设出现与“资源开发中”重复的次数
            int tDevelopingDuplicateCount = 0;
            // 假设出现与“资源开发完成”重复的次数
            int tConfirmedDuplicateCount = 0;
            // Both are declared outside the sheet loop and are only overwritten, never cleared.
            // addDuplicateDescription therefore receives whatever values were last assigned,
            // possibly on an earlier sheet.
            String tDuplicateType = null;
            String tOtherUser = null;
            // 与“其他用户资源”重复的次数，按用户记录
            Map<String, Integer> tOtherUserDuplicateRecord = new HashMap<>();
            // 判断通用api是否已经存在
            boolean tApiAlreadyExist = false;
            // Counts every duplicate sheet, whatever its category; it feeds the wholeError flag
            // below.
            int tAlreadyExistCount = 0;
            log.info("讀入的Excel有" + tWorkbook.getNumberOfSheets() + "個Sheets.");
            // 从第6个Sheet开始，直到最后，遍历每一个API
            for (int tSheetNumber = 5; tSheetNumber < tWorkbook.getNumberOfSheets(); tSheetNumber++) {
                // 如果Sheet为隐藏状态则不读取
                if (!tWorkbook.isSheetHidden(tSheetNumber)) {

                    StandardApi tStandardApi = new StandardApi();
                    Sheet tSheet = tWorkbook.getSheetAt(tSheetNumber);
                    // 读取Excel并赋值
                    Map<String, String> tSetStdApiResult = StandardApiFileReadServiceUtil.setStandardApiBasicInfo(tStandardApi, tUserName, tSheet);
                    // The first sheet whose basic info reports a message ends the whole check at
                    // once. The parse result map is returned with a format-error code and
                    // description, later sheets are not examined, and no file is produced.
                    if (!StringUtil.isEmptyOrSpace(tSetStdApiResult.get(APIExportImportEnums.RESULT_MESSAGE.toString()))){
                        tStateCode = getStateCode(ValidateStateEnum.IMPORT_SPEC_FORMAT_ERROR.getCode());
                        tSetStdApiResult.put("code", tStateCode.getCode());
                        tSetStdApiResult.put("description", "API基础信息检测异常: " + tSetStdApiResult.get(APIExportImportEnums.RESULT_MESSAGE.toString()));
                        return mapper.convertValue(tSetStdApiResult, new TypeReference<Map<String,Object>>(){});
                    }
                    // 取得API名称
                    String tApiName = tStandardApi.getName();
                    // 取得租户id
                    String tTenantId = tStandardApi.getTenantId();
                    // 取得API版本
                    String tVersion = tStandardApi.getStandardApiVersions().get(0).getVersion();
                    // 判断存在的API
                    List<StandardApiVersion> tExistStandardApiVersions = standardApiVersionDao.getExistApiVersion(tApiName, tTenantId, tVersion);
                    // In both branches below, only the first returned record decides ownership and
                    // status.
                    if (!tExistStandardApiVersions.isEmpty()) {
                        // 判断是否为当前用户的资源
                        if(Objects.equals(tUserId, tExistStandardApiVersions.get(0).getUserId())){
                            // The status id is turned into a string to match "1" to "4". Any other
                            // id increases no per-status counter but still counts as existing
                            // below.
                            switch (String.valueOf(tExistStandardApiVersions.get(0).getApprovedStatus().getId())){
                                //资源未发布
                                case "1":
                                    tDraftDuplicateCount++;
                                    tDuplicateType = "1";
                                    break;
                                //资源审核中
                                case "2":
                                    tUnderReviewDuplicateCount++;
                                    tDuplicateType = "2";
                                    break;
                                //资源开发中
                                case "3":
                                    tDevelopingDuplicateCount++;
                                    tDuplicateType = "3";
                                    break;
                                //资源开发完成
                                case "4":
                                    tConfirmedDuplicateCount++;
                                    tDuplicateType = "4";
                                    break;
                            }
                        }else{//其他用戶的資源
                            tDuplicateType = "5";
                            tOtherUser = tExistStandardApiVersions.get(0).getUserId();
                            // Per-owner tally: for example, two sheets that clash with records of
                            // user u give {u: 2}.
                            if(tOtherUserDuplicateRecord.get(tExistStandardApiVersions.get(0).getUserId())==null){
                                tOtherUserDuplicateRecord.put(tExistStandardApiVersions.get(0).getUserId(), 1);
                            }else{
                                int i = tOtherUserDuplicateRecord.get(tExistStandardApiVersions.get(0).getUserId());
                                tOtherUserDuplicateRecord.put(tExistStandardApiVersions.get(0).getUserId(), ++i);
                            }
                        }
                        // Reached for every hit, including statuses outside 1 to 4.
                        tApiAlreadyExist = true;
                        tAlreadyExistCount ++ ;

                        //給重複的api 添加註記
                        StandardApiFileReadServiceUtil.addDuplicateDescription(tWorkbook, tSheet, tDuplicateType, tOtherUser);
                    }
                }
            }
            // 如果有已经存在的API，则把文件返回
            if (tApiAlreadyExist) {
                //將匯入重複的API 匯出成新的Excel
                String tDetailFilePath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + FileNameUtil.getName(file.getFileName());
                String tDetailFileName = file.getFileName();

                // The workbook must be fully written and the stream closed before the file at that
                // path is uploaded.
                FileOutputStream fileOut = new FileOutputStream(tDetailFilePath);
                tWorkbook.write(fileOut);
                fileOut.close();

                //上传文件并生成下载链接
                DmcFileServiceUtil.uploadFileAndGenerateDownloadLink( tResponseNode, tDetailFilePath, tDetailFileName, true, 0);

                //有重复的Api存在，返回该API已经存在
                tStateCode = stateCodeDao.getStateCodeByCode(ValidateStateEnum.IMPORT_SPEC_DUPLICATE_API.getCode());
                tDescription = tStateCode.getDescription();
            }
            // Zero counters are left out, so checkResult lists only categories that occurred.
            if (tDraftDuplicateCount != 0) {
                tCheckResult.put(ApiAttributeEnum.DraftDuplicate.toString(), tDraftDuplicateCount);
            }
            if (tUnderReviewDuplicateCount != 0) {
                tCheckResult.put(ApiAttributeEnum.UnderReviewDuplicate.toString(), tUnderReviewDuplicateCount);
            }
            if (tDevelopingDuplicateCount != 0) {
                tCheckResult.put(ApiAttributeEnum.DevelopingDuplicate.toString(), tDevelopingDuplicateCount);
            }
            if (tConfirmedDuplicateCount != 0) {
                tCheckResult.put(ApiAttributeEnum.ConfirmedDuplicate.toString(), tConfirmedDuplicateCount);
            }
            // Builds one array entry per other owner, holding that owner's id and duplicate count.
            if (!tOtherUserDuplicateRecord.isEmpty()) {
                ArrayNode tOtherUserDuplicateAryNode = mapper.createArrayNode();
                for(String tUser : tOtherUserDuplicateRecord.keySet()){
                    ObjectNode tUserDuplicateNode = mapper.createObjectNode();
                    tUserDuplicateNode.put(ApiAttributeEnum.userId.toString(), tUser);
                    tUserDuplicateNode.put(ApiAttributeEnum.duplicateNumber.toString(), tOtherUserDuplicateRecord.get(tUser));
                    tOtherUserDuplicateAryNode.add(tUserDuplicateNode);
                }
                tCheckResult.set(ApiAttributeEnum.OtherUserDuplicate.toString(), tOtherUserDuplicateAryNode);
            }
            tResponseNode.set(ApiAttributeEnum.checkResult.toString(), tCheckResult);
            // True when every sheet from index 5 on was a duplicate. For example, with 7 sheets
            // and 2 duplicates, 2 == 7 - 5 gives true. Hidden sheets count in the total but can
            // never be duplicates, so one hidden API sheet makes this false. A workbook of exactly
            // five sheets gives 0 == 0, which is true.
            tResponseNode.put(ApiAttributeEnum.wholeError.toString(), (tAlreadyExistCount == tWorkbook.getNumberOfSheets() - 5));
        } catch (BaseException e) {
            log.error(e.getMessage(), e);
            // The state code comes from the exception's own enum, and its message is appended only
            // when it is not blank.
            tStateCode = getStateCode(e.getStateEnum().getCode());
            tDescriptionBuilder.append(tStateCode.getDescription());
            if (!StringUtil.isEmptyOrSpace(e.getMessage())) {
                tDescriptionBuilder.append(" ").append(e.getMessage());
            }
            tDescription = tDescriptionBuilder.toString();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Any other failure maps to UNEXPECTED_ERROR, with the exception class and message
            // appended.
            tStateCode = getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
            tDescriptionBuilder.append(tStateCode.getDescription()).append(" ").append(e.getClass().toString()).append(":").append(e.getMessage());
            tDescription = tDescriptionBuilder.toString();
        }
        // 设置返回结果
        tResponseNode.put("code", tStateCode.getCode());
        tResponseNode.put("description", tDescription);

        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口：" + getClass() + "，回傳訊息：" + tResponseNode.toString());
        // The ObjectNode is converted to a plain Map so callers do not depend on Jackson node
        // types.
        return mapper.convertValue(tResponseNode, new TypeReference<Map<String, Object>>(){});
    }

    /**
     * 根据状态码获取状态码对象
     */
    protected StateCode getStateCode(String pStateCode) {
        // A thin wrapper over the DAO lookup; execute calls both this and the DAO directly.
        return stateCodeDao.getStateCodeByCode(pStateCode);
    }


}
