/*
 * Creates one standard data name record from a validated JSON request and reports success. The
 * constructor stores the add schema's file name in the inherited jsonSchemaFileName field.
 * processData reads the JSON content carried by the ValidatorResult and copies its fields onto a
 * new StandardDataName. It marks the record approved and dirty, hands it to the DAO's add, and
 * returns a fixed code/result map.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.model.StandardDataName;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>功能描述: 新增标准资料名称API </p>
 *
 */
@Service
@OperateAuthorityVerify
@Slf4j
public class ApiDataNameAddService extends AbstractApiService {

    /**
     * Injected by Spring; this is the only place the class writes data.
     */
    @Autowired
    ApiMgmtStandardDataNameDao standardDataNameDao;

    public ApiDataNameAddService() {
        // The file name goes into the field inherited from AbstractApiService, which is how this
        // service is tied to its request schema.
        this.jsonSchemaFileName = "api_data_name_add_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        // dataName and descriptionZhTw are read without a null check, so both must be present: for
        // a missing field JsonNode.get returns null and asText throws. The remaining eight fields
        // are optional.
        String tDataName = tRequestJsonNode.get("dataName").asText();
        String tDescZhTw = tRequestJsonNode.get("descriptionZhTw").asText();
        String tDescZhCn = null;
        String tDescEnUs = null;
        String tTypeZhTw = null;
        String tTypeZhCn = null;
        String tTypeEnUs = null;
        String tRemarkZhTw = null;
        String tRemarkZhCn = null;
        String tRemarkEnUs = null;
        // Each optional field keeps null when the key is absent from the request, and that null is
        // passed to the matching setter below.
        if (tRequestJsonNode.get("descriptionZhCn") != null) {
            tDescZhCn = tRequestJsonNode.get("descriptionZhCn").asText();
        }
        if (tRequestJsonNode.get("descriptionEnUs") != null) {
            tDescEnUs = tRequestJsonNode.get("descriptionEnUs").asText();
        }
        if (tRequestJsonNode.get("typeZhTw") != null) {
            tTypeZhTw = tRequestJsonNode.get("typeZhTw").asText();
        }
        if (tRequestJsonNode.get("typeZhCn") != null) {
            tTypeZhCn = tRequestJsonNode.get("typeZhCn").asText();
        }
        if (tRequestJsonNode.get("typeEnUs") != null) {
            tTypeEnUs = tRequestJsonNode.get("typeEnUs").asText();
        }
        if (tRequestJsonNode.get("remarkZhTw") != null) {
            tRemarkZhTw = tRequestJsonNode.get("remarkZhTw").asText();
        }
        if (tRequestJsonNode.get("remarkZhCn") != null) {
            tRemarkZhCn = tRequestJsonNode.get("remarkZhCn").asText();
        }
        if (tRequestJsonNode.get("remarkEnUs") != null) {
            tRemarkEnUs = tRequestJsonNode.get("remarkEnUs").asText();
        }

        StandardDataName tStandardDataName = new StandardDataName();
        tStandardDataName.setDataName(tDataName);
        tStandardDataName.setDescriptionZhTw(tDescZhTw);
        tStandardDataName.setDescriptionZhCn(tDescZhCn);
        tStandardDataName.setDescriptionEnUs(tDescEnUs);
        tStandardDataName.setTypeZhTw(tTypeZhTw);
        tStandardDataName.setTypeZhCn(tTypeZhCn);
        tStandardDataName.setTypeEnUs(tTypeEnUs);
        tStandardDataName.setRemarkZhTw(tRemarkZhTw);
        tStandardDataName.setRemarkZhCn(tRemarkZhCn);
        tStandardDataName.setRemarkEnUs(tRemarkEnUs);
        // Records created here are already approved with status 1, with "admin" as both builder
        // and approver and the current time as approval time.
        tStandardDataName.setApprovedStatus(1L);
        tStandardDataName.setBuildAcct("admin");
        tStandardDataName.setApprovedAcct("admin");
        tStandardDataName.setApprovedTime(LocalDateTime.now());
        tStandardDataName.setDirty(true);
        standardDataNameDao.add(tStandardDataName);

        // The success map is built only after add returns; a failure inside add propagates as an
        // exception instead.
        Map<String, Object> tResponse =  new HashMap<>();
        tResponse.put("code", "000");
        tResponse.put("result", "success");
        return tResponse;
    }
}
