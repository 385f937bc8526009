/*
 * Finds and fills placeholders written as $(key). The extract methods run a regex and read its
 * named group "key". replaceWithDynamicVariable substitutes in two passes: first from the given
 * map, then any placeholders still left from the map held under "scConfigVariable". The
 * three-argument overload first turns Map and List values into Java-escaped JSON text and then
 * delegates to the two-pass version.
 */
package com.drarenor.athena.sccommon.util;

import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;

public final class PlaceholderUtil {

    /**
     * The lazy +? stops at the first ')', so "$(a)b)" yields key "a". Every extract method reads
     * the group named "key", so any custom regex passed in must define it too.
     */
    private static final String DEFAULT_REGEX = "\\$\\((?<key>.+?)\\)";

    private PlaceholderUtil() {
        // prevent create instance
    }

    public static Set<String> extractPlaceholderKeys(String propertyString) {
        return extractPlaceholderKeys(propertyString, DEFAULT_REGEX);
    }

    public static Set<String> extractPlaceholderKeys(String propertyString, String regex) {
        // Duplicate keys collapse in the set, and iteration order does not follow their order of
        // appearance.
        Set<String> placeholderKeys = new HashSet<>();
        Matcher matcher = Pattern.compile(regex).matcher(propertyString);

        while (matcher.find()) {
            placeholderKeys.add(matcher.group("key"));
        }

        return placeholderKeys;
    }

    public static String extractPlaceholderKey(String propertyString) {
        return extractPlaceholderKey(propertyString, DEFAULT_REGEX);
    }

    /**
     * Returns only the first match. Blank input and input with no match both give the empty
     * string, so callers cannot tell them apart.
     */
    public static String extractPlaceholderKey(String propertyString, String regex) {
        if (StringUtils.isBlank(propertyString)) {
            return StringUtils.EMPTY;
        }

        Matcher matcher = Pattern.compile(regex).matcher(propertyString);

        return matcher.find() ? matcher.group("key") : StringUtils.EMPTY;
    }

    /**
     * "$( )" counts as having no placeholder, because its key is only whitespace and isBlank
     * treats it as empty.
     */
    public static boolean isNotContainPlaceholder(String content) {
        return StringUtils.isBlank(extractPlaceholderKey(content));
    }

    /**
     * replace place Holder with dynamic variable data
     * 
     * @param initialString  need replace string
     * @param param Source data It can carry nested JSON object; Map and List values are converted to escaped JSON strings
     * @param reservedJsonString unused
     */
    public static String replaceWithDynamicVariable(String initialString, Map<String, Object> param, boolean reservedJsonString) {
        Map<String, Object> convertedParam = new HashMap<>();
        param.forEach((key, value) -> {
            if (value instanceof Map || value instanceof List) {
                String convertedValue = JsonUtil.getJsonString(value, SerializerFeature.WriteMapNullValue);
                // Escaping quotes and backslashes lets the JSON sit inside a quoted string in the
                // template without closing it, e.g. {"a":1} becomes {\"a\":1}.
                convertedValue = StringEscapeUtils.escapeJava(convertedValue);
                convertedParam.put(key, convertedValue);
            } else {
                convertedParam.put(key, value);
            }
        });

        return replaceWithDynamicVariable(initialString, convertedParam);
    }

    public static String replaceWithDynamicVariable(String initialString, Map<String, Object> param) {
        // check match format
        if (isNotContainPlaceholder(initialString)) {
            return initialString;
        }

        // The "$(" and ")" delimiters match DEFAULT_REGEX. Keys missing from param are left as
        // written, which is why the result is checked again before returning.
        StringSubstitutor stringSubstitutor = new StringSubstitutor(param, "$(", ")");
        String firstReplaceResult = stringSubstitutor.replace(initialString);
        if (isNotContainPlaceholder(firstReplaceResult)) {
            return firstReplaceResult;
        }

        // resolve remaining placeholders from the "scConfigVariable" entry
        Object variableMap = param.get("scConfigVariable");
        Object object;
        // scConfigVariable may arrive as JSON text or as a map. Anything else, including no entry
        // at all, gives an empty map, and the second pass then changes nothing.
        if (variableMap instanceof String) {
            object = JsonUtil.getObject((String) variableMap);
        } else if (variableMap instanceof Map) {
            object = (Map) variableMap;
        } else {
            object = new HashMap<>(1);
        }

        // Swapping the resolver means the second pass looks keys up only in the scConfigVariable
        // map, not in param. Example: "$(a)-$(b)" with a=1 in param and b=2 inside
        // scConfigVariable gives "1-$(b)" after the first pass and "1-2" after the second.
        stringSubstitutor.setVariableResolver(
                StringLookupFactory.INSTANCE.mapStringLookup((Map) object));

        return stringSubstitutor.replace(firstReplaceResult);
    }
}
