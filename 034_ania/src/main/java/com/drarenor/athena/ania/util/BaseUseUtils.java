/*
 * Provides static guards that throw BizException with code 500 and the given message when a value
 * is null, blank or empty. A reflective validator applies the same rule to fields annotated
 * @NotNull or @NotBlank. Small helpers serialize to JSON with a fallback, test whether text is a
 * JSON object or array, and test whether a string is entirely Chinese characters.
 */
package com.drarenor.athena.ania.util;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.BizException;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseUseUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseUseUtils.class);

    private static final Pattern CN = Pattern.compile("[\\u4e00-\\u9fa5]+");

    private BaseUseUtils() {
    }

    public static <T> void paramValidationNullAndNotBlank(T t) {
        Class<?> clazz = t.getClass();
        Field[] declaredFields = clazz.getDeclaredFields();
        try {
            for (Field field : declaredFields) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(NotNull.class)) {
                    NotNull annotation = field.getAnnotation(NotNull.class);
                    if (Objects.isNull(field.get(t))) {
                        throw new BizException(500, annotation.message(), null);
                    }
                } else if (field.isAnnotationPresent(NotBlank.class)) {
                    NotBlank annotation = field.getAnnotation(NotBlank.class);
                    // @NotBlank fails for null of any type, but the blank test applies only to
                    // String fields; for example, "  " fails, while a non-null Integer passes.
                    if (Objects.isNull(field.get(t)) || field.getGenericType().toString().equals("class java.lang.String") && StringUtils.isBlank((String) field.get(t))) {
                        throw new BizException(500, annotation.message(), null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            LOGGER.error("BaseUseUtils.paramValidationNullAndNotBlank is error", e);
        }
    }

    public static void isNullException(Object object, String msg) throws BizException {
        businessException(Objects.isNull(object), msg);
    }

    public static void isBlankException(String targetString, String exceptionMessage) throws BizException {
        businessException(StringUtils.isBlank(targetString), exceptionMessage);
    }

    public static void isEmptyException(Collection<?> targetCollection, String exceptionMessage) throws BizException {
        businessException(CollectionUtils.isEmpty(targetCollection), exceptionMessage);
    }

    public static void isEmptyException(Map<?, ?> targetMap, String exceptionMessage) throws BizException {
        businessException(MapUtils.isEmpty(targetMap), exceptionMessage);
    }

    /**
     * Throws only when the flag is true.
     */
    public static void businessException(boolean isException, String exceptionMessage) throws BizException {
        if (isException) businessException(exceptionMessage);
    }

    public static void businessException(String exceptionMessage) {
        throw new BizException(500, exceptionMessage, null);
    }

    /**
     * Any serialization failure is logged and yields "{}" rather than an exception.
     */
    public static String toJsonString(Object object) {
        try {
            return JsonUtil.toJSONString(object);
        } catch (Exception e) {
            LOGGER.error("BaseUseUtils.toJsonString is error", e);
            return "{}";
        }
    }

    public static boolean isJsonString(String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }

        text = text.trim();

        // Rejects text whose trimmed ends are not matching braces or brackets without parsing it;
        // for example, " [1,2] " passes this check and is then parsed.
        boolean isValid = (text.startsWith("{") && text.endsWith("}")) ||
                (text.startsWith("[") && text.endsWith("]"));

        if (isValid) {
            try {
                JSONObject.parse(text);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isAllChinese(String str) {
        if (str == null) {
            return false;
        }
        Matcher matcher = CN.matcher(str);
        return matcher.matches();
    }
}
