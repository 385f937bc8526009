package com.drarenor.athena.esp.sdk.http.client;

import com.drarenor.athena.esp.sdk.util.JsonUtil;
import com.drarenor.http.client.DWHttpTargetEAIServiceInfo;
import com.drarenor.http.client.config.DWHttpAPIInfoProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * An SDK request carrying a digi-service header targets the EAI service named there; the lookups (MDC, KnowledgeMap,
 * EOC) are general APIs.
 */
public class ESPHttpAPIInfoProvider implements DWHttpAPIInfoProvider {

    /**
     * Returning null treats the request as a general API.
     */
    @Override
    public DWHttpTargetEAIServiceInfo getEAIServiceInfo(HttpRequest request) {
        Header header = request.getFirstHeader("digi-service");
        if (header == null) {
            return null;
        }
        // A header that is not a JSON object, or a name that is not a primitive, counts as a
        // general API and does not fail the request.
        try {
            JsonElement name = JsonParser.parseString(header.getValue()).getAsJsonObject().get("name");
            // A missing, JSON null or blank name also gives null.
            return JsonUtil.isNullOrEmptyOrSpace(name) ? null : new DWHttpTargetEAIServiceInfo(name.getAsString());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
