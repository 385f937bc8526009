/*
 * Finds the request language and translates text held in objects, maps and JSON for it.
 * processLanguage(Object, String) walks an object graph recursively: it stops at scalars and
 * descends into collections and maps. For classes under com.drarenor. it reads every non-static
 * field and replaces @LanguageMark String fields with MessageUtils.getMessageByLanguage. The other
 * helpers convert between locale tags with '-' and the underscore form used for language codes, or
 * pick per-key translations from a JSON "lang" map.
 */
package com.drarenor.athena.ania.util;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 语言处理辅助工具
 *
 */
public final class LanguageUtils {
    private static final Logger log = LoggerFactory.getLogger(LanguageUtils.class);

    /**
     * 获取当前请求的语言标识
     */
    public static String processLanguage() {
        // Reads Spring's locale for the current thread; for example zh-CN becomes zh_CN.
        String langName = LocaleContextHolder.getLocale().toLanguageTag();
        langName = langName.replace("-", "_");

        return langName;
    }

    /**
     * 根据语言种类处理返回前端的值多语言
     * @param data
     *            原数据
     * @param langName
     *            语种
     */
    public static void processLanguage(Object data, String langName) {
        if (data == null) {
            return;
        }

        if (isWrapperObjectOrBasic(data)) {
            return;
        }

        // Each element is processed in place; the collection itself is not changed.
        if (data instanceof Collection<?>) {
            Collection<?> collection = (Collection<?>) data;
            for (Object item : collection) {
                processLanguage(item, langName);
            }
            return;
        }

        List<Field> fields = new ArrayList<Field>();
        Class<?> classType = data.getClass();
        // A class without a package ends the walk here.
        if ((classType == null) || (classType.getPackage() == null)) {
            return;
        }

        // In maps every String value is translated with no annotation needed, unlike bean fields
        // below; a JsonProcessingException from the map walk is logged and the rest of that map is
        // left unchanged.
        if (data instanceof Map) {
            try {
                processLanguage((Map<String, Object>) data, langName);
            } catch (JsonProcessingException e) {
                log.error("Parse language info error", e);
            }
            return;
        }

        //只对DW中的类型做处理
        if (!classType.getPackage().getName().startsWith("com.drarenor.")) {
            return;
        }
        // Fields of every superclass are gathered too, so annotated fields inherited from a parent
        // are translated as well.
        while (classType != null) {
            fields.addAll(Arrays.asList(classType.getDeclaredFields()).stream().filter(f -> !Modifier.isStatic(f.getModifiers())).collect(Collectors.toList()));
            classType = classType.getSuperclass();
        }

        Field[] fieldArray = new Field[fields.size()];
        fields.toArray(fieldArray);
        // setAccessible(true) is needed to read and write private fields.
        Field.setAccessible(fieldArray, true);

        // Fields are handled one by one; an exception is logged and the loop moves on to the next
        // field.
        for (Field field : fields) {
            try {
                Object value = field.get(data);
                LanguageMark languageMark = field.getAnnotation(LanguageMark.class);
                // An annotated non-String field and any unannotated field are walked recursively;
                // an unannotated String stops at the scalar check, so only annotated strings are
                // replaced.
                if (languageMark != null) {
                    if ((value != null) && (value instanceof String)) {
                        //transfer to the String
                        field.set(data, getLanguageValue(value.toString(), langName));
                        continue;
                    }
                    else {
                        processLanguage(value, langName);
                        continue;
                    }
                }
                processLanguage(value, langName);
            } catch (JsonParseException e) {
                log.error("Parse language info error", e);
            } catch (Exception e) {
                log.error("Parse language info error", e);
            }
        }
    }

    /**
     * Each String value is replaced through its entry and other values recurse, so nested maps and
     * beans are handled too; the map must support Entry.setValue.
     */
    private static void processLanguage(Map<String, Object> data, String langName) throws JsonProcessingException {

        Set<Map.Entry<String, Object>> keySet = data.entrySet();
        for (Map.Entry<String, Object> entry : keySet) {
            Object value = entry.getValue();
            if ((value != null) && (value instanceof String)) {
                entry.setValue(getLanguageValue(value.toString(), langName));
                continue;
            }
            else {
                processLanguage(value, langName);
                continue;
            }
        }
    }

    /**
     * Result is stored back into the field or map entry by the callers above.
     */
    private static Object getLanguageValue(final String valueText, final String langName) throws JsonProcessingException {
        return MessageUtils.getMessageByLanguage(valueText, langName);
    }

    /**
     * Matches exact classes only, so BigDecimal or an enum is not treated as basic and goes on to
     * the package filter.
     */
    private static boolean isWrapperObjectOrBasic(Object data) {
        if (data == null) {
            return false;
        }
        Class<?> classType = data.getClass();
        if (classType.isPrimitive()) {
            return true;
        }
        if (classType == String.class) {
            return true;
        }
        if (classType == Byte.class) {
            return true;
        }
        if (classType == Short.class) {
            return true;
        }
        if (classType == Integer.class) {
            return true;
        }
        if (classType == Long.class) {
            return true;
        }
        if (classType == Float.class) {
            return true;
        }
        if (classType == Double.class) {
            return true;
        }
        if (classType == Character.class) {
            return true;
        }
        if (classType == Boolean.class) {
            return true;
        }
        return false;
    }

    //当前多语言消息处理
    public static void valueLocale(JSONObject jsonObject , String local){
        // Unlike LangExtractor, only keys already present on the object are replaced, null
        // translations are skipped and the lang entry stays. Example with local en:
        // {"title":"x","lang":{"title":{"en":"T"},"sub":{"en":"S"}}} sets title to T and ignores
        // sub.
        Object lang = jsonObject.get("lang");
        if (lang instanceof Map){
            Map<String, Object> langObject = (Map<String, Object>) lang;
            langObject.forEach((k,v)->{
                if(jsonObject.containsKey(k) && v instanceof Map){
                    Map<String, Object> TocalMap = (Map<String, Object>) v;
                    Object o = TocalMap.get(local);
                    if (o != null){
                        jsonObject.put(k, o);
                    }
                }
            });
        }
    }

    /**
     * 创建SSE通道返参数据
     * @return 返回前端语言
     */
    public static String processSseLanguage() {
        // Same conversion as processLanguage(), but an empty tag falls back to the CN code from
        // LocalsEnum.
        String langName = LocaleContextHolder.getLocale().toLanguageTag();
        //根据默认语言给定中文
        if (StringUtils.isEmpty(langName)) {
            return LocalsEnum.CN.getCode();
        }
        langName = langName.replace("-", "_");
        return langName;
    }

    /**
     * 返回前端标准语言标识
     * 将 zh_CN 转换为 zh-CN
     * @param langName
     * @return
     */
    public static String toAcceptLanguage(String langName) {
        // Reverses the underscore form; null becomes an empty string rather than null.
        if (langName == null) {
            return "";
        }
        return langName.replace("_", "-");
    }

}
