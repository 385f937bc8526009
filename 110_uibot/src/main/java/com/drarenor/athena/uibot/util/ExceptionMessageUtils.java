/*
 * Looks up a localized message for a key through the injected MessageUtils using the current
 * locale. If that lookup throws, it logs the locale and error message and retries the lookup with
 * the zh_CN language.
 */
package com.drarenor.athena.uibot.util;

import com.drarenor.athena.appcore.util.MessageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ExceptionMessageUtils {

    /**
     * 日志操作
     */
    private static final Logger log = LoggerFactory.getLogger(ExceptionMessageUtils.class);

    @Autowired
    private MessageUtils messageUtils;

    public String getMessageWithDefaultLocale(String langKey) {
        String message;
        try {
            message = messageUtils.getMessage(langKey);
        } catch (Exception e) {
            log.error("【当前语言别未取到提示内容】语言别：{}，报错详细信息：{}",
                    LocaleContextHolder.getLocale(), e.getMessage());
            // An exception from this second lookup is not caught here and goes to the caller.
            message = messageUtils.getMessageByLangName(langKey, "zh_CN");
        }
        return message;
    }
}
