/*
 * Upserts error summaries from JSON. For each entry, the code finds an existing ErrorSummary or
 * starts a new one; the code then sets its appId and the cause for the requested language and
 * saves it. The codes are returned in input order.
 */
package com.drarenor.athena.itsys.api.service.processor;

import com.drarenor.athena.itsys.dao.ErrorSummaryDao;
import com.drarenor.athena.itsys.enums.ErrorSummaryEnum;
import com.drarenor.athena.itsys.enums.LocaleEnum;
import com.drarenor.athena.itsys.model.ErrorSummary;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 异常数据录入: data 为 [{"code":..,"errorCause":..}], errorCause 按 language 存入对应语系的原因, 已有的 code 则更新
 */
@Service
public class ErrorSummaryManagementProcessor {

    @Autowired
    private ErrorSummaryDao errorSummaryDao;

    private final ObjectMapper mapper = new ObjectMapper();

    public Map<String, Object> execute(String pData, String pLanguage, String pAppId) throws Exception {
        JsonNode tDataNode = mapper.readTree(pData);
        List<String> tCodes = new ArrayList<>();
        // A single object is wrapped in a one-element array so that both shapes go through the
        // same loop.
        for (JsonNode tNode : tDataNode.isArray() ? tDataNode : mapper.createArrayNode().add(tDataNode)) {
            // A node without the code field makes get return null, so asText throws and the later
            // nodes are not saved.
            String tCode = tNode.get(ErrorSummaryEnum.CODE.getCode()).asText();
            // A missing or null cause gives null, which still overwrites the stored cause for that
            // language.
            String tCause = tNode.path(ErrorSummaryEnum.ERROR_CAUSE.getCode()).asText(null);
            List<ErrorSummary> tExisting = errorSummaryDao.getErrorSummaryByCode(tCode);
            // If several summaries share the code, only the first is updated.
            ErrorSummary tSummary = tExisting.isEmpty() ? new ErrorSummary() : tExisting.get(0);
            tSummary.setCode(tCode);
            tSummary.setAppId(pAppId);
            if (LocaleEnum.ZH_TW.getType().equals(pLanguage)) {
                tSummary.setCauseZhTw(tCause);
            } else if (LocaleEnum.EN_US.getType().equals(pLanguage)) {
                tSummary.setCauseEnUs(tCause);
            } else {
                // Any language other than zh_TW and en_US, including null, writes the zh_CN cause.
                tSummary.setCauseZhCn(tCause);
            }
            errorSummaryDao.saveOrupdate(tSummary);
            tCodes.add(tCode);
        }
        Map<String, Object> tReturn = new HashMap<>();
        tReturn.put(ErrorSummaryEnum.CODE.getCode(), tCodes);
        return tReturn;
    }
}
