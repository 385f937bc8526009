/*
 * Applies attachment changes after a submit. It reads the config from the action's extendParas and
 * finds attachment rows under each target schema of the submitted variable. It sorts those rows by
 * their uibot__status into uploads and deletions and sends them to AttachmentService in one call.
 * It then runs the separately configured delete list with its per-schema DMC accounts. validation
 * runs first, so a missing or blank config aborts before any service call.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.action.dto.DmcAccount;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.datasource.process.gateway.AttachmentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("attachmentActionExecutor")
public class AttachmentActionExecutor extends TaskEngineActionExecutorBase{
    private static final Logger log = LoggerFactory.getLogger(AttachmentActionExecutor.class);

    @Resource
    private AttachmentService attachmentService;

    @Autowired
    private MessageUtils messageUtils;

    @Override
    public String supportKey() {
        return "UIBOT:upload-or-save-attachment";
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        Map<String, Object> extendParas = action.getExtendParas();
        // Must run before the reads below, which assume extendParas is non-null and that both
        // required keys are present.
        checkActionExtendParas(extendParas);
        String submitVariableName = (String) extendParas.get("submitVariableName");
        List<String> targetSchemaList = (List<String>) extendParas.get("targetSchemaList");
        List<Map> needDeleteFilesAPI = new ArrayList<>();
        // Both optional settings default to empty collections, so an absent key just skips the
        // matching service call.
        if (null != extendParas.get("needDeleteFilesAPI")) {
            needDeleteFilesAPI = (List<Map>) extendParas.get("needDeleteFilesAPI");
        }
        Map<String, DmcAccount> schemaDmcAccountMap = new HashMap<>();
        if (null != extendParas.get("schemaDmcAccountMap")) {
            schemaDmcAccountMap = (Map<String, DmcAccount>) extendParas.get("schemaDmcAccountMap");
        }

        List<Map> uploadedFiles = new ArrayList<>();
        List<Map> deletedFiles = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(targetSchemaList)) {
            classifyFiles(data.get(submitVariableName), targetSchemaList, uploadedFiles, deletedFiles);
        }
        // Only called when at least one row was classified, with Boolean.TRUE passed as the third
        // argument.
        if (CollectionUtils.isNotEmpty(uploadedFiles) || CollectionUtils.isNotEmpty(deletedFiles)) {
            attachmentService.uploadOrDeleteAttachment(uploadedFiles, deletedFiles, Boolean.TRUE);
        }
        // Independent of the classification: these deletions come from config, not from row
        // status, and run even when nothing was uploaded.
        if (CollectionUtils.isNotEmpty(needDeleteFilesAPI)) {
            attachmentService.deleteAttachment(needDeleteFilesAPI, schemaDmcAccountMap);
        }
        return ExecuteResult.ok();
    }

    /**
     * 对附件进行分类
     */
    private void classifyFiles(Object submitData, List<String> targetSchemaList, List<Map> uploadedFiles, List<Map> deletedFiles) {
        // 不是数组
        if (submitData instanceof Map) {
            // A single Map record is checked against every target schema in turn.
            Map<String, Object> data = (Map<String, Object>) submitData;
            for (String targetSchema : targetSchemaList) {
                classifyFiles(data, targetSchema, uploadedFiles, deletedFiles);
            }
        } else {
            // Anything that is not a Map is treated as a list of records. A null value passes the
            // cast and is then skipped by the emptiness check.
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) submitData;
            if (CollectionUtils.isNotEmpty(dataList)) {
                for (Map<String, Object> data : dataList) {
                    for (String targetSchema : targetSchemaList) {
                        classifyFiles(data, targetSchema, uploadedFiles, deletedFiles);
                    }
                }
            }
        }
    }

    private void classifyFiles(Map submitData, String targetSchema, List<Map> uploadedFiles, List<Map> deletedFiles) {
        // A record without the schema key contributes nothing; otherwise the value must be a Map
        // holding the rows under "data".
        if (!MapUtils.isEmpty(submitData) && null != submitData.get(targetSchema)) {
            Map attachment = (Map) submitData.get(targetSchema);
            // 获取具体附件
            List<Map> attachmentDataList = (List<Map>) attachment.get("data");
            if(CollectionUtils.isEmpty(attachmentDataList)) {
                return;
            }
            // Example: rows with status "new", "DELETE" and null add one upload and one deletion,
            // and the null row is ignored. Matching ignores case, and the shared output lists
            // collect rows across all records and schemas.
            for (Map attachmentData : attachmentDataList) {
                String status = (String) attachmentData.get("uibot__status");
                if (StringUtils.equalsIgnoreCase(status, "NEW")) {
                    uploadedFiles.add(attachmentData);
                } else if (StringUtils.equalsIgnoreCase(status, "DELETE")) {
                    deletedFiles.add(attachmentData);
                }
            }
        }
    }

    /**
     * Both a missing key and a blank submitVariableName give the same NUM_500_0043 error, so
     * callers cannot tell the two apart.
     */
    private void checkActionExtendParas(Map<String, Object> extendParas) {
        if (MapUtils.isEmpty(extendParas)
                || null == extendParas.get("submitVariableName")
                || null == extendParas.get("targetSchemaList")) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0043.getErrCode(),
                    messageUtils.getMessage("exception.effectAfterSubmit.config.empty"));
        }
        String submitVariableName = (String) extendParas.get("submitVariableName");
        if (StringUtils.isBlank(submitVariableName)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0043.getErrCode(),
                    messageUtils.getMessage("exception.effectAfterSubmit.config.empty"));
        }
    }
}
