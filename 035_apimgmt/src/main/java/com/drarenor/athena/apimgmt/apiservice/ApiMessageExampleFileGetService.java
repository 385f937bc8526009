/*
 * Builds a zip of sample messages for one API version and returns a DMC download link for it.
 * After the inherited schema check, it looks up the version by apiName, version and optional
 * tenantId. ApiMgmtMessageSampleService then produces the zip from the request's format, archive,
 * sync and role options. The zip is uploaded from the export directory through DmcFileServiceUtil,
 * which writes the link into the response node, and the local file is deleted before the standard
 * success response is returned.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.exception.ImportApiNotFindValidationException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.services.ApiMgmtMessageSampleService;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 下载接口示例文件: the zip of sample messages of an API version (message format, sync type, developer role,
 * host and service product) as a DMC download link.
 */
@Service
public class ApiMessageExampleFileGetService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtMessageSampleService messageSampleService;

    public ApiMessageExampleFileGetService() {
        // Schema file used by AbstractApiService to validate the request before processData runs.
        this.jsonSchemaFileName = "message_example_file_get_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(ApiAttributeEnum.apiName.toString(), tRequest.get(ApiAttributeEnum.apiName.toString()).asText());
        tConditions.put(ApiAttributeEnum.version.toString(), tRequest.get(ApiAttributeEnum.version.toString()).asText());
        // tenantId narrows the lookup only when it is present and not JSON null.
        if (tRequest.hasNonNull(ApiAttributeEnum.tenantId.toString())) {
            tConditions.put(ApiAttributeEnum.tenantId.toString(), tRequest.get(ApiAttributeEnum.tenantId.toString()).asText());
        }
        StandardApiVersion tVersion = standardApiVersionDao.fetchApiVersion(tConditions);
        if (tVersion == null) {
            // A missing version ends the request here, before any zip is created.
            throw new ImportApiNotFindValidationException(tConditions.toString(), this.getClass());
        }
        // msgFormat, archiveType, syncType and developerRole are read unconditionally. hostProd,
        // serviceProd and customUUID may be absent and are then passed as null. The second
        // argument is always null in this call.
        String tZipName = messageSampleService.zipItAndGetZipFileName(tVersion.getId(), null, tRequest.get("msgFormat").asText(),
                text(tRequest, "hostProd"), text(tRequest, "serviceProd"), tRequest.get("archiveType").asText(), tRequest.get("syncType").asText(),
                tRequest.get("developerRole").asText(), text(tRequest, "customUUID"), ApiMgmtServiceContextHolder.getLocale());
        // The sample service returns only a file name, so the path is rebuilt against the
        // configured export directory; both must refer to the same place.
        String tZipPath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + File.separator + tZipName;
        ObjectNode tResponse = mapper.createObjectNode();
        // Nothing else is put into tResponse, so the link fields in the answer come solely from
        // this call.
        DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponse, tZipPath, tZipName, false, 0);
        // Deleting only after the upload keeps the file available to it; the boolean result of
        // delete is not checked.
        new File(tZipPath).delete();
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }

    /**
     * Returns null for a missing or JSON-null field, otherwise its text; for example, {"hostProd":
     * 5} gives "5".
     */
    private static String text(JsonNode pNode, String pName) {
        return pNode.hasNonNull(pName) ? pNode.get(pName).asText() : null;
    }
}
