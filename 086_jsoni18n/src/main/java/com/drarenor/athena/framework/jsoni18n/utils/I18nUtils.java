/*
 * Returns the text under a locale key of a JSON object string, or null when the value is blank,
 * not a JSON object, cannot be parsed or lacks the key.
 */
package com.drarenor.athena.framework.jsoni18n.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.lang3.StringUtils;

public class I18nUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private I18nUtils() {
    }

    public static String extractLocalizedValue(String value, String locale) {
        if (StringUtils.isBlank(value) || !value.trim().startsWith("{")) {
            return null;
        }
        try {
            JsonNode node = MAPPER.readTree(value).get(locale);
            // For {"en_US":"Name"} and en_US this gives Name; an explicit JSON null also gives
            // null.
            return node == null || node.isNull() ? null : node.asText();
        } catch (Exception e) {
            return null;
        }
    }
}
