/*
 * Gson-based JSON helpers that serialise objects, test JSON elements for null or blank, and turn
 * an HTTP response into a JSON object. A failure becomes a JsonFormatException that carries the
 * url and body.
 */
package com.drarenor.athena.esp.sdk.util;

import com.drarenor.athena.esp.sdk.exception.JsonFormatException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class JsonUtil {

    public static String toString(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * With Gson's defaults, null fields are left out of the tree; a null argument yields JsonNull.
     */
    public static JsonElement toJsonTreeIgnoreNull(Object object) {
        return new Gson().toJsonTree(object);
    }

    public static boolean isNull(JsonElement element) {
        return element == null || element.isJsonNull();
    }

    public static boolean isNullOrEmptyOrSpace(JsonElement element) {
        // Only primitives are checked for blank text, so an empty object or array counts as
        // present.
        return isNull(element) || (element.isJsonPrimitive() && element.getAsString().trim().isEmpty());
    }

    /**
     * Reads the body of a 2xx response as a JSON object; any other status or a body that is no JSON object fails
     * with the url in the message.
     */
    public static JsonObject parseHttpResponseBody(HttpResponse httpResponse, String url) throws IOException, JsonFormatException {
        int status = httpResponse.getStatusLine().getStatusCode();
        // The body is read before the status check so the failure message can include it; reading
        // consumes the entity.
        String body = httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
        if (status < 200 || status >= 300) {
            throw new JsonFormatException(String.format("Http request failed. url:[%s], status:[%s], body:[%s]", url, status, body));
        }
        try {
            // A null body throws NullPointerException and an empty one parses to JsonNull. Either
            // one, like an array or a primitive, then fails and becomes the second
            // JsonFormatException.
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new JsonFormatException(String.format("Response is not a json object. url:[%s], body:[%s]", url, body));
        }
    }
}
