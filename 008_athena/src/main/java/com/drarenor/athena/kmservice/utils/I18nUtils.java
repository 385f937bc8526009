/*
 * Looks up localized text by key in the "message" bundle and fills in its placeholders.
 */
package com.drarenor.athena.kmservice.utils;

import cn.hutool.core.util.StrUtil;

import com.drarenor.app.resource.DWApplicationResourceBundleUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I18nUtils {
    private static final Logger log = LoggerFactory.getLogger(I18nUtils.class);

    public static final String BASE_NAME = "message";

    /**
     * StrUtil.format fills {} placeholders in order, so "Hi {}" with "x" gives "Hi x". A lookup or
     * format failure is logged, and a fixed error text is returned instead of throwing.
     */
    public static String getValue(String key, Object... params) {
        String str = "";
        try {
            str = DWApplicationResourceBundleUtils.getString(BASE_NAME, key);
            if (params != null) {
                str = StrUtil.format(str, params);
            }
        } catch (Exception e) {
            log.error("get resource message error", e);
            str = "get resource message error";
        }

        return str;
    }

}
