/*
 * Asks the MDC service for an API's metadata by POSTing the tenant and API name as JSON. It then
 * reads one field from the returned data object. Each public method makes its own request, so
 * asking for both the parent and the idempotency costs two calls.
 */
package com.drarenor.athena.esp.sdk.util;

import com.drarenor.athena.esp.sdk.constants.AppConstant;
import com.drarenor.athena.esp.sdk.constants.URLConstant;
import com.google.gson.JsonObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Reads the API metadata (parent API, idempotency) from MDC. A failed lookup is logged and counts as "no parent"
 * and "not idempotent".
 */
public class MDCUtil {
    private static Log log = LogFactory.getLog(MDCUtil.class);

    private static final String PATH_MDC_STD_API_METADATA_GET = "/restful/standard/mdc/StdApiMetadata/Get";

    public static String getParentServiceName(String serviceName, String tenantId) {
        JsonObject data = getApiMetadata(serviceName, tenantId);
        // A missing, JSON null or blank parent_api_name gives null rather than an empty string.
        return data == null || JsonUtil.isNullOrEmptyOrSpace(data.get("parent_api_name")) ? null : data.get("parent_api_name").getAsString();
    }

    public static boolean getApiIdempotency(String serviceName, String tenantId) {
        JsonObject data = getApiMetadata(serviceName, tenantId);
        // Only a present true value counts; a failed lookup, missing field or JSON null all give
        // false.
        return data != null && !JsonUtil.isNull(data.get("idempotency")) && data.get("idempotency").getAsBoolean();
    }

    private static JsonObject getApiMetadata(String serviceName, String tenantId) {
        String tURL = URLConstant.MDC_BASE_URL + PATH_MDC_STD_API_METADATA_GET;
        try {
            HttpPost tHttpPost = new HttpPost(tURL);
            JsonObject tJsonObject = new JsonObject();
            tJsonObject.addProperty("tenant_id", tenantId);
            tJsonObject.addProperty("api_name", serviceName);
            tHttpPost.setEntity(new StringEntity(tJsonObject.toString(), ContentType.APPLICATION_JSON));
            // The tenant id doubles as the routing key.
            tHttpPost.addHeader("routerKey", tenantId);
            // The app token header is added only when a non-blank token is configured.
            if (!StringUtil.isEmptyOrSpace(AppConstant.APP_TOKEN)) {
                tHttpPost.addHeader("digi-middleware-auth-app", AppConstant.APP_TOKEN);
            }
            // Uses the lookup client; a non-2xx status or a body that is not an object throws and
            // is caught below.
            JsonObject tReturnJsonObject = JsonUtil.parseHttpResponseBody(HttpInvokeUtil.executeHttp(tHttpPost), tURL);
            // A data member that is absent or not an object is treated as no metadata.
            return tReturnJsonObject.get("data") != null && tReturnJsonObject.get("data").isJsonObject() ? tReturnJsonObject.getAsJsonObject("data") : null;
        } catch (Exception e) {
            log.warn("[Thread.id " + Thread.currentThread().getId() + "]get api metadata error, url:" + tURL + ", api:" + serviceName + ", e:" + e);
            return null;
        }
    }
}
