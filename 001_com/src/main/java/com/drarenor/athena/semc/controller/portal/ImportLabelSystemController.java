/*
 * Exposes endpoints under /semc/import for bulk-granting label permissions to roles and users from
 * an uploaded Excel sheet, for returning the configured label file id, and for paging past import
 * records. importLabel reads the rows through the import record service and loads every user,
 * role, custom label and preset label into lookup maps. It runs validate on each row, turns
 * passing rows into LabelSystemAuth grants, and batch-saves only the grants not already stored.
 * Failed rows, each carrying its joined error text, are written by write into a temporary workbook
 * and uploaded; the upload is linked from both the response and the stored ImportRecord. Each
 * endpoint catches every exception and answers with a SYSTEM_ERROR result carrying a formatted
 * message instead of letting it propagate.
 */
package com.drarenor.athena.semc.controller.portal;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.common.enums.BizAuthTypeEnum;
import com.drarenor.athena.semc.common.enums.ImportTypeEnum;
import com.drarenor.athena.semc.common.enums.VirtualApplicationEnum;
import com.drarenor.athena.semc.controller.BasicController;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.dto.portal.UserLabelAuthReq;
import com.drarenor.athena.semc.entity.common.ImportRecord;
import com.drarenor.athena.semc.entity.portal.LabelSystemAuth;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.portal.LabelSystemPre;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.proxy.iam.service.model.RoleDTO;
import com.drarenor.athena.semc.service.portal.IImportRecordService;
import com.drarenor.athena.semc.service.portal.LabelSystemAuthService;
import com.drarenor.athena.semc.service.portal.LabelSystemCustomService;
import com.drarenor.athena.semc.service.portal.LabelSystemPreService;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.vo.common.ImportRecordResp;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.ImportLabelExcelVo;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;
import com.google.common.collect.Lists;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Extends BasicController with IImportRecordService and ImportRecord, the same service type this
 * controller also injects as importRecordService for its import-specific calls.
 */
@RestController
@RequestMapping("/semc/import")
public class ImportLabelSystemController extends BasicController<IImportRecordService, ImportRecord> {


    private static final Logger log = LoggerFactory.getLogger(ImportLabelSystemController.class);

    @Resource
    private IImportRecordService importRecordService;

    @Resource
    private LabelSystemCustomService labelSystemCustomService;

    @Resource
    private LabelSystemPreService labelSystemPreService;

    @Resource
    private LabelSystemAuthService labelSystemAuthService;

    @Resource
    private IamService iamService;

    @Resource
    private MessageUtils messageUtils;

    @Resource
    private EnvProperties envProperties;

    /**
     * Upper bound on data rows per upload, checked right after the sheet is parsed. A file of 1000
     * rows is accepted and one of 1001 is refused before any user, role or label lookup runs.
     */
    private final static Integer MAX_LABEL_IMPORT_COUNT = 1000;

    @PostMapping("/queryFileId")
    public ResponseEntity<BaseResultDTO<String>> queryFileId() {
        try {
            // The id comes straight from EnvProperties with no further lookup, so the response
            // carries whatever value is configured.
            String labelFileId = envProperties.getLabelFileId();
            log.info("envProperties | get label file id:{}",labelFileId);
            return ResponseEntityWrapperUtil.wrapperOk(labelFileId);
        } catch (Exception e) {
            log.error("query file id error.", e);
            String error = String.format(messageUtils.getMessage("system.exception.api.fail"),
                    LocalDateTime.now(), "/semc/import/queryFileId, message:" + e.getMessage());
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    @PostMapping("/importLabel")
    public ResponseEntity<BaseResultDTO<ImportExcelResp>> importLabel(@RequestBody @Valid UserLabelAuthReq userLabelAuthReq) {

        ImportExcelResp excelResp = new ImportExcelResp();
        try {
            // The service resolves the file id and parses the sheet. An empty or null row list is
            // rejected here, so everything below can rely on at least one row.
            List<ImportLabelExcelVo> excelVoList = importRecordService.readLabelExcel(userLabelAuthReq.getFileId());
            if(CollectionUtils.isEmpty(excelVoList)){
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, messageUtils.getMessage("error.message.user.label.import.not.empty"));
            }
            // The limit applies to all parsed rows, including rows that would later fail
            // validation.
            if(excelVoList.size() > MAX_LABEL_IMPORT_COUNT){
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, "\u6570\u636e\u91cf\u4e0d\u80fd\u8d85\u8fc7" + MAX_LABEL_IMPORT_COUNT + "\u6761");
            }
            // Shared with validate across the whole file: each call appends one key per complete
            // row. The first occurrence of a combination therefore passes, and later identical
            // rows are reported as duplicates.
            List<String> excelStr = Lists.newArrayList();
            List<RoleDTO> userList = iamService.queryAllUserList();
            // Users and roles are keyed by id. When ids repeat, the merge function keeps the first
            // entry, so toMap does not throw IllegalStateException.
            Map<String,RoleDTO> userIdMap = userList.stream().collect(Collectors.toMap(RoleDTO::getId,y->y,(a,b)->a));
            List<RoleDTO> roleList = iamService.queryAllRoleList();
            Map<String,RoleDTO> roleIdMap = roleList.stream().collect(Collectors.toMap(RoleDTO::getId,y->y,(a,b)->a));
            List<LabelSystemCustom> customList = labelSystemCustomService.getBaseMapper().selectList(Wrappers.emptyWrapper());
            // The sheet names labels rather than giving their ids, so custom labels are keyed by
            // getNameZh and preset labels by getName. When names repeat, the first record loaded
            // wins.
            Map<String,LabelSystemCustom> customNameMap = customList.stream().collect(Collectors.toMap(LabelSystemCustom::getNameZh,y->y,(a,b)->a));
            List<LabelSystemPre> preList = labelSystemPreService.initPreData();
            Map<String,LabelSystemPre> preNameMap = preList.stream().collect(Collectors.toMap(LabelSystemPre::getName,y->y,(a,b)->a));
            // existing user/role label permissions, grouped by auth id and label type
            List<LabelSystemAuth> labelAuthList = labelSystemAuthService.queryAuthListByCondition(Arrays.asList(BizAuthTypeEnum.USER.getValue(),BizAuthTypeEnum.ROLE.getValue()));
            // Index of existing grants by auth id, then label type, then the list of grants. It is
            // built once before the loop and is not updated as rows are accepted.
            Map<Long,Map<Integer,List<LabelSystemAuth>>> authMap = labelAuthList.stream().collect(Collectors.groupingBy(LabelSystemAuth::getAuthId,Collectors.groupingBy(LabelSystemAuth::getLabelType)));
            List<LabelSystemAuth> userAuthRelList = Lists.newArrayList();
            int successNum = 0;
            List<ImportLabelExcelVo> failList = Lists.newArrayList();
            int failNum = 0;
            // Tenant id of the caller, used for the second user lookup with the key form
            // tenantId$id.
            String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
            for(ImportLabelExcelVo excelVo:excelVoList){
                // A non-blank builder means at least one check failed. Every message ends with a
                // comma, so cutting the last character removes the trailing separator; for
                // example, "a,b," becomes "a,b".
                StringBuilder errorSb = validate(excelVo,userIdMap,roleIdMap,customNameMap,preNameMap,excelStr);
                if(StringUtils.isNotBlank(errorSb.toString())){
                    failNum = failNum + 1;
                    excelVo.setFailDesc(errorSb.substring(0,errorSb.length()-1));
                    failList.add(excelVo);
                    continue;
                }
                // A row that passed validation matches a role, a user by raw id, or a user by
                // tenantId$id. The role wins when the id exists in both maps. Otherwise the user
                // is looked up by raw id first and by tenant-prefixed key second, the same order
                // validate uses.
                RoleDTO roleDTO = roleIdMap.get(excelVo.getRoleEmpId());
                RoleDTO userDTO = ObjectUtils.isEmpty(userIdMap.get(excelVo.getRoleEmpId())) ?
                                    userIdMap.get(tenantId + "$" + excelVo.getRoleEmpId())
                                    : userIdMap.get(excelVo.getRoleEmpId());
                // A row counts as a success once validation passes, even if the grant below
                // already exists and is therefore not saved.
                successNum = successNum + 1;
                LabelSystemAuth labelSystemAuth = new LabelSystemAuth();
                if(ObjectUtils.isNotEmpty(roleDTO)){
                    labelSystemAuth.setAuthId(roleDTO.getSid());
                    labelSystemAuth.setAuthName(roleDTO.getName());
                    labelSystemAuth.setAuthType(BizAuthTypeEnum.ROLE.getValue());
                } else {
                    labelSystemAuth.setAuthId(userDTO.getSid());
                    labelSystemAuth.setAuthName(userDTO.getName());
                    labelSystemAuth.setAuthType(BizAuthTypeEnum.USER.getValue());
                }
                // Validation guarantees the source equals one of the two label type names and the
                // name exists in the matching map. So exactly one of these two branches runs and
                // its map lookup is non-null.
                if(Constants.LabelTypeEnum.SYSTEM_CUSTOM.getName().equals(excelVo.getLabelSource())){
                    LabelSystemCustom labelSystemCustom = customNameMap.get(excelVo.getLabelName());
                    labelSystemAuth.setLabelId(labelSystemCustom.getId());
                    labelSystemAuth.setLabelType(Constants.LabelTypeEnum.SYSTEM_CUSTOM.getVal());
                }
                if(Constants.LabelTypeEnum.SYSTEM_PRE.getName().equals(excelVo.getLabelSource())){
                    LabelSystemPre labelSystemPre = preNameMap.get(excelVo.getLabelName());
                    labelSystemAuth.setLabelId(labelSystemPre.getId());
                    labelSystemAuth.setLabelType(Constants.LabelTypeEnum.SYSTEM_PRE.getVal());
                }
                // only add permissions that do not exist yet
                if (MapUtils.isEmpty(authMap.get(labelSystemAuth.getAuthId()))){
                    userAuthRelList.add(labelSystemAuth);
                    continue;
                }
                // Only grants of the same label type are compared, so a matching label id stored
                // under the other type still counts as new.
                List<LabelSystemAuth> authList = authMap.get(labelSystemAuth.getAuthId()).get(labelSystemAuth.getLabelType());
                if(CollectionUtils.isEmpty(authList)){
                    userAuthRelList.add(labelSystemAuth);
                    continue;
                }
                // The grant is queued only when its label id is not among the existing grants for
                // this auth id and label type.
                List<Long> labelIdList = authList.stream().map(LabelSystemAuth::getLabelId).collect(Collectors.toList());
                if (!labelIdList.contains(labelSystemAuth.getLabelId())){
                    userAuthRelList.add(labelSystemAuth);
                }
            }
            // Grants are saved before the import record is inserted and before the failure file is
            // uploaded. If one of those later steps throws, the response is a failure, but this
            // method does not undo the grants already saved.
            if(CollectionUtils.isNotEmpty(userAuthRelList)){
                labelSystemAuthService.saveBatch(userAuthRelList);
            }
            // Tenant and creator come from the current auth context. The record is inserted on
            // every import that gets this far; the failure file fields are filled only when some
            // row failed.
            ImportRecord importRecord = ImportRecord.builder()
                    .fileId(userLabelAuthReq.getFileId())
                    .fileName(userLabelAuthReq.getFileName())
                    .successCount(successNum)
                    .failCount(failNum)
                    .objType(ImportTypeEnum.USER_LABEL.getValue())
                    .tenantId(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId())
                    .createUserName(AppAuthContextHolder.getContext().getAuthoredUser().getUserName())
                    .build();
            // upload the failed rows as an error file
            if(failNum > 0){
                // The failed rows, now carrying their failDesc, are written to a temporary
                // workbook and uploaded. The returned ShareInfo id, name and URL are copied into
                // both the response and the record.
                ShareInfo shareInfo = importRecordService.uploadExcel(write(failList));
                excelResp.setFailFileId(shareInfo.getFileId());
                excelResp.setFailFileName(shareInfo.getFileName());
                excelResp.setFailFileUrl(shareInfo.getUrl());

                importRecord.setFailFileId(shareInfo.getFileId());
                importRecord.setFailFileName(shareInfo.getFileName());
                importRecord.setFailFileUrl(shareInfo.getUrl());
            }
            importRecordService.insertImportRecord(importRecord);
            // 2001: all succeeded, 2002: partly succeeded, 2003: none succeeded
            String resultCode = "";
            // Example: 7 valid rows and 3 invalid rows give 2002; 0 valid and 10 invalid give
            // 2003. The final else branch also yields 2003.
            if(successNum > 0 && failNum == 0){
                resultCode = "2001";
            }else if(successNum > 0 && failNum > 0){
                resultCode = "2002";
            }else if(successNum == 0 && failNum > 0){
                resultCode = "2003";
            }else{
                resultCode = "2003";
            }
            excelResp.setResultCode(resultCode);
            excelResp.setFailCount(failNum);
            excelResp.setSuccessCount(successNum);
            return ResponseEntityWrapperUtil.wrapperOk(excelResp);
        } catch (Exception e) {
            // Any exception, including one thrown inside a row lookup or during the upload, aborts
            // the whole call with SYSTEM_ERROR. The error text embeds the current time and the
            // exception message.
            log.error("import label excel error. param:{}",userLabelAuthReq, e);
            String error = String.format(messageUtils.getMessage("system.exception.api.fail"),
                    LocalDateTime.now(), "/semc/import/importLabel, message:" + e.getMessage());
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }

    /**
     * Validates one excel row; every error message is followed by a comma.
     */
    private StringBuilder validate(ImportLabelExcelVo excelVo, Map<String,RoleDTO> userIdMap, Map<String,RoleDTO> roleIdMap, Map<String,LabelSystemCustom> customNameMap, Map<String,LabelSystemPre> preNameMap,List<String> excelStr) {
        // A fresh builder is created on each call, so the single append further down produces
        // tenantId$id for this row only.
        StringBuilder tenantId = new StringBuilder(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
        StringBuilder errorSb = new StringBuilder();
        // The checks run independently and each appends its own message, so one row can collect
        // several errors, all reported together in its failDesc.
        if(StringUtils.isBlank(excelVo.getRoleEmpId())){
            errorSb.append("\u89d2\u8272ID\u6216\u7528\u6237ID\u4e0d\u80fd\u4e3a\u7a7a").append(",");
        }
        if(StringUtils.isBlank(excelVo.getLabelName())){
            errorSb.append("\u7ec4\u4ef6\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a").append(",");
        }
        if(StringUtils.isBlank(excelVo.getLabelSource())){
            errorSb.append("\u7ec4\u4ef6\u6765\u6e90\u4e0d\u80fd\u4e3a\u7a7a").append(",");
        }
        // the id may be a role id, a user id or a user id without the tenant prefix
        if(StringUtils.isNotBlank(excelVo.getRoleEmpId())
                && ObjectUtils.isEmpty(roleIdMap.get(excelVo.getRoleEmpId()))
                && ObjectUtils.isEmpty(userIdMap.get(excelVo.getRoleEmpId()))
                && ObjectUtils.isEmpty(userIdMap.get(tenantId.append("$").append(excelVo.getRoleEmpId()).toString()))){
            errorSb.append("\u89d2\u8272ID\u6216\u7528\u6237ID\u4e0d\u5b58\u5728").append(",");
        }
        // Lengths are counted in Java chars. An id longer than 100 or a label name longer than 200
        // adds a message, even though the earlier lookups have already run.
        if(StringUtils.isNotBlank(excelVo.getRoleEmpId()) && excelVo.getRoleEmpId().length() > 100){
            errorSb.append("\u89d2\u8272ID\u6216\u7528\u6237ID\u7684\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc7100\u4e2a\u5b57").append(",");
        }
        if(StringUtils.isNotBlank(excelVo.getLabelName()) && excelVo.getLabelName().length() > 200){
            errorSb.append("\u7ec4\u4ef6\u540d\u79f0\u7684\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc7200\u4e2a\u5b57").append(",");
        }
        // A null or blank source fails this check as well, so such a row gets both the blank
        // message and the invalid-source message.
        if(!Arrays.asList(Constants.LabelTypeEnum.SYSTEM_CUSTOM.getName(),Constants.LabelTypeEnum.SYSTEM_PRE.getName()).contains(excelVo.getLabelSource())){
            errorSb.append("\u7ec4\u4ef6\u6765\u6e90\u4e0d\u6b63\u786e").append(",");
        }
        // Existing custom labels are also rejected when their data category is CATEGORY_COUNT or
        // BUSINESS_TODO. They are rejected too when queryAthenaAppList returns data for this label
        // under the ATHENA_APP primary id. That check costs one service call per such row.
        if(Constants.LabelTypeEnum.SYSTEM_CUSTOM.getName().equals(excelVo.getLabelSource())){
            if(StringUtils.isNotBlank(excelVo.getLabelName()) &&  ObjectUtils.isEmpty(customNameMap.get(excelVo.getLabelName()))){
                errorSb.append("\u7ec4\u4ef6\u540d\u79f0\u4e0d\u5b58\u5728").append(",");
            }
            if(StringUtils.isNotBlank(excelVo.getLabelName()) &&  ObjectUtils.isNotEmpty(customNameMap.get(excelVo.getLabelName()))){
                LabelSystemCustom systemCustom = customNameMap.get(excelVo.getLabelName());
                if(Constants.DataCategoryEnum.CATEGORY_COUNT.getVal().equals(systemCustom.getDataCategory())){
                    errorSb.append("\u4e0d\u652f\u6301\u7edf\u8ba1\u7ec4\u4ef6\u5bfc\u5165").append(",");
                }
                if(Constants.DataCategoryEnum.BUSINESS_TODO.getVal().equals(systemCustom.getDataCategory())){
                    errorSb.append("\u4e0d\u652f\u6301\u4e1a\u52a1\u5f85\u529e\u7ec4\u4ef6\u5bfc\u5165").append(",");
                }
                List<Long> systemIds = new ArrayList<>();
                systemIds.add(systemCustom.getId());
                List<LabelSystemData> permSystemDataList = labelSystemCustomService.queryAthenaAppList(systemIds, VirtualApplicationEnum.ATHENA_APP.getPrimaryId());
                if (CollectionUtils.isNotEmpty(permSystemDataList)) {
                    errorSb.append("\u4e0d\u652f\u6301\u9f0e\u6377\u96c5\u5178\u5a1cAPP\u7ec4\u4ef6\u5bfc\u5165").append(",");
                }
            }
        }
        // Preset labels are rejected when their data type is TYPE_THIRD_TODO, TYPE_TODO or
        // TYPE_CAROUSEL. Each condition repeats the name lookup and its null check, so an unknown
        // name yields only the not-found message.
        if(Constants.LabelTypeEnum.SYSTEM_PRE.getName().equals(excelVo.getLabelSource())){
            if(StringUtils.isNotBlank(excelVo.getLabelName()) &&  ObjectUtils.isEmpty(preNameMap.get(excelVo.getLabelName()))){
                errorSb.append("\u7ec4\u4ef6\u540d\u79f0\u4e0d\u5b58\u5728").append(",");
            }
            if(StringUtils.isNotBlank(excelVo.getLabelName()) &&  ObjectUtils.isNotEmpty(preNameMap.get(excelVo.getLabelName()))
                    && Constants.DataTypeEnum.TYPE_THIRD_TODO.getVal().equals(preNameMap.get(excelVo.getLabelName()).getDataType())){
                errorSb.append("\u4e0d\u652f\u6301\u4e09\u65b9\u5f85\u529e\u7ec4\u4ef6\u5bfc\u5165").append(",");
            }
            if(StringUtils.isNotBlank(excelVo.getLabelName()) &&  ObjectUtils.isNotEmpty(preNameMap.get(excelVo.getLabelName()))
                    && Constants.DataTypeEnum.TYPE_TODO.getVal().equals(preNameMap.get(excelVo.getLabelName()).getDataType())){
                errorSb.append("\u4e0d\u652f\u6301\u5f85\u529e\u7ec4\u4ef6\u5bfc\u5165").append(",");
            }
            if(StringUtils.isNotBlank(excelVo.getLabelName()) &&  ObjectUtils.isNotEmpty(preNameMap.get(excelVo.getLabelName()))
                    && Constants.DataTypeEnum.TYPE_CAROUSEL.getVal().equals(preNameMap.get(excelVo.getLabelName()).getDataType())){
                errorSb.append("\u4e0d\u652f\u6301\u8f6e\u64ad\u56fe\u7ec4\u4ef6\u5bfc\u5165").append(",");
            }
        }
        // duplicate rows: same id, label name and label source
        if(StringUtils.isNotBlank(excelVo.getRoleEmpId())
                && StringUtils.isNotBlank(excelVo.getLabelName())
                && StringUtils.isNotBlank(excelVo.getLabelSource())){
            // The key is the plain concatenation of id, name and source. It is recorded even when
            // the row failed other checks, so a later identical row is still flagged as a
            // duplicate.
            StringBuilder str = new StringBuilder(excelVo.getRoleEmpId()).append(excelVo.getLabelName()).append(excelVo.getLabelSource());
            if(excelStr.contains(str.toString())){
                errorSb.append("\u5b58\u5728\u91cd\u590d\u8bb0\u5f55\uff0c\u7528\u6237id:").append(excelVo.getRoleEmpId())
                        .append(",\u7ec4\u4ef6\u540d\u79f0\uff1a").append(excelVo.getLabelName())
                        .append(",\u7ec4\u4ef6\u6765\u6e90\uff1a").append(excelVo.getLabelSource())
                        .append(",");
            }
            excelStr.add(str.toString());
        }
        return errorSb;
    }

    /**
     * The file name is fixed, but each call writes into its own directory under the temp directory,
     * so concurrent imports do not share a file.
     */
    public File write(List<ImportLabelExcelVo> list) {
        // Each call creates a directory under java.io.tmpdir named by a random UUID. EasyExcel
        // then writes the list into one sheet, using ImportLabelExcelVo as the head class, and the
        // caller receives the file for upload.
        File dir = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
        dir.mkdirs();
        File file = new File(dir, "\u6743\u9650\u5bfc\u5165\u6a21\u677f_\u9519\u8bef\u65e5\u5fd7.xlsx");
        EasyExcel.write(file, ImportLabelExcelVo.class)
                .sheet("\u6743\u9650\u5bfc\u5165").doWrite(list);
        return file;
    }

    /**
     * Pages past import records, limited to the USER_LABEL import type. Start and end times are
     * optional, but each one given must match yyyy-MM-dd HH:mm:ss; otherwise the call returns
     * PARAM_ILLEGAL_ERROR before any query runs.
     */
    @PostMapping("/queryImportLabelRecord")
    public ResponseEntity<BaseResultDTO<PageInfoResp<ImportRecordResp>>> queryImportRecord(@RequestBody @Valid QueryImportRecordReq queryImportRecordReq) {
        try {
            if ((StringUtils.isNotBlank(queryImportRecordReq.getStartTime()) && !DateUtils.validateDate(queryImportRecordReq.getStartTime(), "yyyy-MM-dd HH:mm:ss"))
                    || (StringUtils.isNotBlank(queryImportRecordReq.getEndTime()) && !DateUtils.validateDate(queryImportRecordReq.getEndTime(), "yyyy-MM-dd HH:mm:ss"))) {
                return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.PARAM_ILLEGAL_ERROR, messageUtils.getMessage("error.message.common.param-illegal"));
            }
            PageInfoResp<ImportRecordResp> pageInfoResp = importRecordService.queryImportRecord(queryImportRecordReq, ImportTypeEnum.USER_LABEL.getValue());
            return ResponseEntityWrapperUtil.wrapperOk(pageInfoResp);
        } catch (Exception e) {
            // As in the other endpoints, the exception is logged with the request and turned into
            // a SYSTEM_ERROR response rather than being rethrown.
            log.error("import label excel error. param:{}",queryImportRecordReq, e);
            String error = String.format(messageUtils.getMessage("system.exception.api.fail"),
                    LocalDateTime.now(), "/semc/import/queryImportLabelRecord, message:" + e.getMessage());
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR, error);
        }
    }
}
