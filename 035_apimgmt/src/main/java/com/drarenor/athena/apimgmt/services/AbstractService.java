package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.constants.ApimgmtInterfaceConstant;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.infra.util.HttpUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the spec services: a JSON mapper and the text conversion of the translate center.
 */
@Slf4j
public abstract class AbstractService {

    /**
     * One mapper per instance, shared by the subclasses.
     */
    protected ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private ApiMgmtProp apiMgmtProp;

    /**
     * Converts the text by the translate center (type zh2Hant, zh2Hans, zh2En); the text stays as it is when the
     * center gives no result.
     */
    protected String localeTranslate(String pContent, String pConvertType) {
        // Any failure, network or parsing, falls back to the input text, so translation never
        // stops the caller.
        try {
            ObjectNode tBody = mapper.createObjectNode();
            tBody.put("content", pContent);
            tBody.put("convertType", pConvertType);
            HttpRequest tRequest = HttpRequest.ofPost(apiMgmtProp.getTranslateCenterUrl() + ApimgmtInterfaceConstant.DW_TRANSLATE_SERVICE_PATH);
            tRequest.setHeader("Content-Type", "application/json");
            tRequest.setEntity(mapper.writeValueAsString(tBody));
            // Sent with HttpUtil's default options; no timeout is set here.
            JsonNode tResponse = mapper.readTree(HttpUtil.execute(tRequest, String.class));
            JsonNode tResult = tResponse.path("response");
            // A missing or non-text "response", e.g. an object or JSON null, also returns the
            // input unchanged.
            if (tResult.isTextual()) {
                return tResult.asText();
            }
        } catch (Exception e) {
            log.error("translate failed: " + e.getMessage(), e);
        }
        return pContent;
    }
}
