package com.drarenor.athena.constant;

import cn.hutool.core.io.resource.ResourceUtil;

import java.lang.reflect.Field;

public class ActivityDefaultValueConstant {
    public static String DEFAULT_REQUEST = null;
    public static String DEFAULT_RESPONSE = null;
    public static String SEND_MESSAGE_DEFAULT_REQUEST = null;
    public static String SEND_MESSAGE_DEFAULT_RESPONSE = null;

    public static String GET_USER_DEFAULT_REQUEST = null;
    public static String GET_USER_DEFAULT_RESPONSE = null;


    // 每个字段从 template/gpt/script/<字段名小写>.js 读取脚本内容
    static {
        // getFields returns only public fields, which here means every constant declared in this
        // class.
        Field[] declaredFields = ActivityDefaultValueConstant.class.getFields();
        for (Field declaredField : declaredFields) {
            // For example, GET_USER_DEFAULT_REQUEST is loaded from
            // template/gpt/script/get_user_default_request.js, so each field needs a script file
            // with a matching name.
            String template = ResourceUtil.readUtf8Str("template/gpt/script/" + declaredField.getName().toLowerCase() + ".js");
            try {
                // A static String field is set here with reflection; the null initializers
                // only hold a place until this block runs.
                declaredField.set(null, template);
            } catch (IllegalAccessException e) {
                // Any failure here fails class initialization, so the class cannot be used at all.
                throw new RuntimeException(e);
            }
        }
    }
}
