/*
 * ScException subtype that can also record the work instance number (wid) where a callback failed;
 * ErrorMessageSender reads that wid into the alarm text and the custom fields it publishes.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.constant.IErrorCodeEnum;

public class ScCallbackException extends ScException {

    private static final long serialVersionUID = -5870730695807752790L;

    /**
     * 记录发生异常的工作实例编号
     */
    private String wid;

    /**
     * Constructors without a wid argument leave the field null.
     */
    public ScCallbackException(IErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum);
    }
    public ScCallbackException(IErrorCodeEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    public ScCallbackException(IErrorCodeEnum errorCodeEnum, String wid) {
        super(errorCodeEnum);
        this.wid = wid;
    }
    public ScCallbackException(IErrorCodeEnum errorCodeEnum, String wid, Throwable cause) {
        super(errorCodeEnum, cause);
        this.wid = wid;
    }

    /**
     * Argument order is code, message, then wid; the two-argument String form above takes its
     * String as the wid, not as a message.
     */
    public ScCallbackException(IErrorCodeEnum errorCodeEnum, String message, String wid) {
        super(errorCodeEnum, message);
        this.wid = wid;
    }
    public ScCallbackException(IErrorCodeEnum errorCodeEnum, String message, String wid, Throwable cause) {
        super(errorCodeEnum, message, cause);
        this.wid = wid;
    }


    public String getWid() {
        return wid;
    }
}
