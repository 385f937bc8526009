/*
 * Static helpers that resolve message codes through the Spring MessageSource bean in the current
 * thread's locale. The nested holder fetches that bean only on first use, so calls must come after
 * the Spring context is ready.
 */
package com.drarenor.athena.eoc.sdk.util;

import com.galritor.agile.spring.util.JaSpringBeanUtil;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 国际化工具类
 *
 */
public class MessageSourceUtil {

    /**
     * 让构造函数为 private, 这样该类就不会被实例化
     **/
    private MessageSourceUtil() {

    }

    /**
     * 一般使用在静态方法中简化操作，如果使用在其他地方，建议直接注入MessageSource
     */
    private static class Instance {

        /**
         * 类变量、静态变量
         **/
        private static final MessageSource messageSource = JaSpringBeanUtil.getBean(MessageSource.class);
    }

    public static String getI18nMessage(String code) {
        return getI18nMessage(code, null);
    }

    public static String getI18nMessage(String code, String defaultMessage) {
        // No placeholder arguments are passed; for an unknown code, the given default is returned.
        return Instance.messageSource.getMessage(code, null, defaultMessage, LocaleContextHolder.getLocale());
    }
}
