/*
 * ScException subtype that only adds constructors: the error code enum, an optional message and an
 * optional cause are all handed to ScException as they are.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.constant.IErrorCodeEnum;

public class ScTemplateException extends ScException {

    /**
     * Explicit serialization id, so Java serialization does not compute one from the class layout.
     */
    private static final long serialVersionUID = 4862287968258539085L;

    public ScTemplateException(IErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum);
    }
    public ScTemplateException(IErrorCodeEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    public ScTemplateException(IErrorCodeEnum errorCodeEnum, String message) {
        super(errorCodeEnum, message);
    }
    public ScTemplateException(IErrorCodeEnum errorCodeEnum, String message, Throwable cause){
        super(errorCodeEnum, message, cause);
    }
}
