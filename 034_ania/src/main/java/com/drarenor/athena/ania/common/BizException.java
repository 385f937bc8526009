/*
 * Unchecked business exception that carries an integer code and a language tag next to its
 * message; the two static factories build it with or without a language.
 */
package com.drarenor.athena.ania.common;

import lombok.Getter;

/**
 * Business error with a code and the locale it was raised in.
 */
@Getter
public class BizException extends RuntimeException {

    private final Integer code;

    private final String lang;

    public BizException(Integer code, String message, String lang) {
        super(message);
        this.code = code;
        this.lang = lang;
    }

    public static BizException getBizException(Integer code, String message, String lang) {
        return new BizException(code, message, lang);
    }

    public static BizException getDefaultBizException(Integer code, String message) {
        // The language is left null here, so code that reads getLang must handle null.
        return new BizException(code, message, null);
    }
}
