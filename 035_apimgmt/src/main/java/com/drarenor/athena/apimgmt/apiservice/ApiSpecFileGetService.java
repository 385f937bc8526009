/*
 * Builds the spec sheet of one API version and hands it out as a download link. The request's
 * apiName, version and, if present, tenantId become lookup conditions for the DAO; if no version
 * matches, ImportApiNotFindValidationException is thrown. The export service writes the sheet to a
 * local file and returns its path. That file is uploaded to the DMC, the link is written into the
 * response, and the local file is then removed.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.enums.APIExportImportEnums;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.exception.ImportApiNotFindValidationException;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.services.ApiMgmtStandardApiExportService;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 下载接口规格文件: the spec sheet of an API version, uploaded to the DMC, as a download link.
 */
@Service
public class ApiSpecFileGetService extends AbstractApiService {

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtStandardApiExportService standardApiExportService;

    public ApiSpecFileGetService() {
        this.jsonSchemaFileName = "api_detail_get_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequest = validatorResult.getJsonContent();
        // Unlike the other lookups here, tenantId is left out of the conditions when it is absent,
        // rather than set to an empty string.
        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(ApiAttributeEnum.apiName.toString(), tRequest.get(ApiAttributeEnum.apiName.toString()).asText());
        tConditions.put(ApiAttributeEnum.version.toString(), tRequest.get(ApiAttributeEnum.version.toString()).asText());
        if (tRequest.hasNonNull(ApiAttributeEnum.tenantId.toString())) {
            tConditions.put(ApiAttributeEnum.tenantId.toString(), tRequest.get(ApiAttributeEnum.tenantId.toString()).asText());
        }
        StandardApiVersion tVersion = standardApiVersionDao.fetchApiVersion(tConditions);
        if (tVersion == null) {
            throw new ImportApiNotFindValidationException(tConditions.toString(), this.getClass());
        }
        String tFilePath = standardApiExportService.exportStandardApi(tVersion);
        // The export service signals failure by returning the UNKNOW_ERROR name in place of a
        // path, so the path is compared with it before any upload.
        if (APIExportImportEnums.UNKNOW_ERROR.toString().equals(tFilePath)) {
            throw new Exception("接口规格文件产生失败");
        }
        ObjectNode tResponse = mapper.createObjectNode();
        DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponse, tFilePath, new File(tFilePath).getName(), false, 0);
        // Removal comes after the upload because the upload reads the file from this path.
        standardApiExportService.removeFile(tFilePath);
        return converJsonNodeToMap(createResponseJsonNode(getStateCode(ValidateStateEnum.SUCCESS.getCode()).getCode(), null, tResponse));
    }
}
