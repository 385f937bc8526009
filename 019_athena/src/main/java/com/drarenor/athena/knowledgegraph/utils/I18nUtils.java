/*
 * Looks up a localized text by code in the message resource bundle and fills its placeholders with
 * the given parameters.
 */
package com.drarenor.athena.knowledgegraph.utils;

import cn.hutool.core.util.StrUtil;

import com.drarenor.app.resource.DWApplicationResourceBundleUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I18nUtils {

    private final static Logger log = LoggerFactory.getLogger(I18nUtils.class);

    public final static String BASE_NAME = "message";

    public static String getValue(String code, Object... params) {
        String message = "";
        try {
            message = DWApplicationResourceBundleUtils.getString(BASE_NAME, code);

            // When no extra arguments are passed, the varargs array is empty rather than null, so
            // format still runs. hutool's StrUtil.format replaces each {} with the next parameter
            // in order.
            if (params != null) {
                message = StrUtil.format(message, params);
            }
        } catch (Exception e) {
            // Any exception from the lookup or the formatting is logged, and the fixed English
            // text is returned, so this method never throws.
            log.error("get resource message error", e);
            message = "get resource message error";
        }
        return message;
    }
}
