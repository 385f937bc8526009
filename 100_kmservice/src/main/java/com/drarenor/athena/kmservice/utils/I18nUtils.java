/*
 * Looks up a localized message by code in the "message" resource bundle and fills in arguments
 * with hutool's StrUtil.format. Any lookup or format failure is logged and turned into a fixed
 * English text instead of being thrown.
 */
package com.drarenor.athena.kmservice.utils;

import cn.hutool.core.util.StrUtil;

import com.drarenor.app.resource.DWApplicationResourceBundleUtils;

import lombok.extern.slf4j.Slf4j;

/**
 * 国际化工具
 *
 */

@Slf4j
public class I18nUtils {

    // basename
    public static final String BASE_NAME = "message";

    /**
     * 获取消息
     *
     * @param code 错误代码
     * @param args 参数
     * @return String
     */
    public static String getValue(String code, Object... args) {
        String message = "";
        try {
            message = DWApplicationResourceBundleUtils.getString(BASE_NAME, code);
            if (args != null) {
                // StrUtil.format fills "{}" placeholders in order, so "Hello {}" with argument
                // "Bob" becomes "Hello Bob".
                message = StrUtil.format(message, args);
            }
        } catch (Exception e) {
            log.error("get resource message error", e);
            return "get resource message error";
        }
        return message;
    }

}
