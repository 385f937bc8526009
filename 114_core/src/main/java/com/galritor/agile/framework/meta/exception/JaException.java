package com.galritor.agile.framework.meta.exception;

import lombok.Getter;
import lombok.Setter;

/**
 * Carries an i18n code and its format args instead of a ready message.
 */
@Getter
@Setter
public class JaException extends JaBaseException {

    private final String code;

    private final Object[] codeFormatArgs;

    /**
     * 国际化后的消息
     */
    private String codeMsg;

    /**
     * 只记录日志的信息
     */
    private String log;

    /**
     * 是否告警
     */
    private boolean alarm;

    public JaException(String code, Object... codeFormatArgs) {
        // The raw code becomes the exception message; translated text goes in codeMsg.
        super(code);
        this.code = code;
        this.codeFormatArgs = codeFormatArgs;
    }
}
