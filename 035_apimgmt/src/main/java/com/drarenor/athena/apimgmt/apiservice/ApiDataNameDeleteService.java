/*
 * Deletes a standard data name identified by the dataName field of a validated JSON request. The
 * constructor points the inherited jsonSchemaFileName at the delete schema. processData passes the
 * name straight to the DAO's delete, then returns the fixed success map.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>功能描述: 删除标准资料名称API </p>
 *
 */
@Service
@OperateAuthorityVerify
@Slf4j
public class ApiDataNameDeleteService extends AbstractApiService {

    @Autowired
    ApiMgmtStandardDataNameDao standardDataNameDao;

    public ApiDataNameDeleteService() {
        this.jsonSchemaFileName = "api_data_name_delete_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        // dataName must be present; if it is missing, get returns null and asText throws.
        String tDataName = tRequestJsonNode.get("dataName").asText();

        // Nothing checks whether a record matched, so the same success map is returned whenever
        // delete returns without throwing.
        standardDataNameDao.delete(tDataName);

        Map<String, Object> tResponse =  new HashMap<>();
        tResponse.put("code", "000");
        tResponse.put("result", "success");
        return tResponse;
    }
}
