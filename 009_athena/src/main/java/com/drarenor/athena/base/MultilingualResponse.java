/*
 * Enum of backend response messages. Each constant holds Simplified Chinese, Traditional Chinese
 * and English text, and getDescription picks one of them from the current request's Locale header.
 */
package com.drarenor.athena.base;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @Description: 后端服务多语言定义回应字符串工具类
 * @ClassName: MultilingualResponse
 */
public enum MultilingualResponse {

    ActionId_is_duplicated("行动ID重复", "行動Id重複", "ActionId is duplicated!");

    private final String zh_CN;
    private final String zh_TW;
    private final String en_US;

    private MultilingualResponse(String zh_CN, String zh_TW, String en_US){
        this.en_US = en_US;
        this.zh_CN = zh_CN;
        this.zh_TW = zh_TW;
    }

    public String getDescription(){
        // Falls back to zh_CN when no request is bound to the thread or the request has no Locale
        // header.
        String locale = "zh_CN";
        //region 如果有request则获取request中的 ‘Locale’ 请求头
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (requestAttributes != null && null != requestAttributes.getRequest().getHeader("Locale")) {
            locale = requestAttributes.getRequest().getHeader("Locale");
        }
        //endregion 

        String value = this.zh_CN;
        // The header value must match exactly; e.g. "en_US" selects English, while "en-US" hits
        // the default branch and keeps the zh_CN text.
        switch (locale) {
            case "zh_CN" -> value = zh_CN;
            case "zh_TW" -> value = zh_TW;
            case "en_US" -> value = en_US;
            default -> {}
        }
        return value;
    }
}
