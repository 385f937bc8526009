/*
 * Classpath and reflection helpers for mock and test data. readFile loads a classpath resource as
 * one string, and getMockData parses a named file from the mock/test folder into JSON. json2Object
 * fills a new instance of a class from a JSON object by walking its declared fields up the class
 * hierarchy. It recurses into list elements, map values and nested fields whose types are under
 * the com.drarenor.athena prefix, and copies other values as the parser produced them.
 * setInternalState writes a single field by reflection.
 */
package com.drarenor.athena.atdm.aspect;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

public class ClassResourceUtil {

    private static final Logger log = LoggerFactory.getLogger(ClassResourceUtil.class);

    /**
     * Returns null when the resource does not exist. Otherwise the lines are joined without their
     * line breaks, so JSON text still parses. The reader uses the platform default charset.
     */
    public static String readFile(String resourcePath) throws Exception {
        ClassPathResource classPathResource = new ClassPathResource(resourcePath);
        if (classPathResource.exists()) {
            InputStream inputStream = classPathResource.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(reader);
            String s = "";
            StringBuilder content = new StringBuilder();

            while ((s = br.readLine()) != null) {
                content = content.append(s);
            }
            br.close();
            return content.toString();
        }
        return null;
    }

    /**
     * The class needs a no-argument constructor for newInstance. Only fields whose name is present
     * in the JSON are set; all others keep their constructor values. On any exception the message
     * is logged, and the method returns the partly filled object, or null if construction itself
     * failed.
     */
    public static <T> T json2Object(JSONObject json, Class clazz) {
        if (json == null)
            return null;
        T obj = null;
        try {
            obj = (T) clazz.newInstance();
            // Moves up the superclass chain and stops at Object, so inherited fields are filled as
            // well.
            while (clazz != Object.class) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    String filedTypeName = field.getType().getName();
                    if (null != json.get(field.getName())) {
                        field.setAccessible(true);
                        Object result = json.get(field.getName());
                        // A JSON null, and also the string "null", prints as null and is skipped,
                        // which leaves the field untouched.
                        if (!"null".equals(result.toString())) {
                            Type t = field.getGenericType();
                            // 判断字段是否是List<T>类型
                            if (List.class.isAssignableFrom(field.getType())) {
                                if (t instanceof ParameterizedType) {
                                    // 获取List<T>中泛型T的类型
                                    ParameterizedType pt = (ParameterizedType) t;
                                    Class clz = (Class) pt.getActualTypeArguments()[0];

                                    // lastIndexOf equals 0 only when the type name starts with the
                                    // prefix and the prefix occurs nowhere later in it, as in
                                    // com.drarenor.athena.x.Foo. Element types that pass are built
                                    // recursively from each array item; any other element type
                                    // gets the raw JSON value.
                                    if (clz.getName().lastIndexOf("com.drarenor.athena") == 0) {
                                        List<Object> elementList = new ArrayList<>();

                                        JSONArray jsonArray = JSONArray.fromObject(result);
                                        for (Object object : jsonArray) {
                                            JSONObject jsonObject = JSONObject.fromObject(object);
                                            T element = (T) json2Object(jsonObject, clz);
                                            elementList.add(element);
                                        }
                                        field.set(obj, elementList);
                                    } else {
                                        field.set(obj, result);
                                    }

                                } else {
                                    field.set(obj, result);
                                }

                                // 判断字段是否是Integer类型
                            } else if (Integer.class.isAssignableFrom(field.getType()) || filedTypeName.equalsIgnoreCase("int")) {
                                // The value is parsed from its text, so 12 and "12" both give 12.
                                // Text that is not a number throws, and the catch below then stops
                                // the conversion of any remaining fields.
                                field.set(obj, Integer.parseInt(result.toString()));
                                // 判断字段是否是Boolean或String类型
                            } else if (Boolean.class.isAssignableFrom(field.getType()) || String.class.isAssignableFrom(field.getType())) {
                                field.set(obj, result);
                                // 判断字段是否是Map<String,T>类型
                            } else if (Map.class.isAssignableFrom(field.getType())) {
                                if (t instanceof ParameterizedType) {
                                    // 获取Map<String,T>中泛型T的类型
                                    ParameterizedType pt = (ParameterizedType) t;
                                    Class clz = (Class) pt.getActualTypeArguments()[1];

                                    // Applies the same prefix test as for lists, but to the map's
                                    // value type, which is type argument 1. Keys are converted
                                    // with toString.
                                    if (clz.getName().lastIndexOf("com.drarenor.athena") == 0) {
                                        Map<String,Object> valueMap = new HashMap();

                                        Map mapValue = JSONObject.fromObject(result);
                                        Object[] keys =  mapValue.keySet().toArray();
                                        for (Object objkey: keys ) {
                                            Object mapV = mapValue.get(objkey);
                                            // Entries with a null value are left out of the map
                                            // that is built.
                                            if(mapV!=null){
                                                JSONObject jsonObject = JSONObject.fromObject(mapV);
                                                T value = (T) json2Object(jsonObject, clz);
                                                valueMap.put(objkey.toString(), value);
                                            }
                                        }
                                        field.set(obj, valueMap);
                                    } else {
                                        field.set(obj, result);
                                    }

                                } else {
                                    field.set(obj, result);
                                }
                                // 判断字段是否是嵌套的对象类型
                            } else if (field.getType().getName().lastIndexOf("com.drarenor.athena") == 0) {
                                T nestedObject = (T) json2Object(JSONObject.fromObject(result), field.getType());
                                field.set(obj, nestedObject);
                            } else if (Long.class.isAssignableFrom(field.getType()) && result instanceof Number) {
                                field.set(obj, ((Number) result).longValue());
                            } else {
                                // Any remaining type gets the parsed value as is. If that value
                                // does not fit the field, Field.set throws and the catch ends the
                                // conversion.
                                field.set(obj, result);
                            }
                        }
                    }
                }
                clazz = clazz.getSuperclass();
            }
            return obj;
        } catch (Exception e) {
            log.error("json2Object error:{}", e.getMessage());
        }
        return obj;
    }


    public static JSONObject getMockData(String mockFileName) throws Exception {
        // ClassPathResource drops the leading slash, so the name user resolves to
        // mock/test/user.json on the classpath.
        String path = MessageFormat.format("/mock/test/{0}.json", mockFileName);
        if (StringUtils.isNotEmpty(path)) {
            String result = readFile(path);
            return JSONObject.fromObject(result);
        }
        return null;
    }

    /**
     * Looks only at fields declared directly on the target's own class, and bypasses access checks
     * to set them. Inherited fields are not found. Any failure is ignored silently, which leaves
     * the target unchanged.
     */
    public static void setInternalState(Object target, String fieldName, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {

        }
    }
}
