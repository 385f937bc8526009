/*
 * ScException subtype with no extra state; its four constructors pass the error code enum, an
 * optional message and an optional cause unchanged to ScException.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.constant.IErrorCodeEnum;

public class ScParamException extends ScException {

    private static final long serialVersionUID = -4431661195300941090L;

    public ScParamException(IErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum);
    }
    public ScParamException(IErrorCodeEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * A lone String after the code is the message, since this class has no id field to fill.
     */
    public ScParamException(IErrorCodeEnum errorCodeEnum, String message) {
        super(errorCodeEnum, message);
    }
    public ScParamException(IErrorCodeEnum errorCodeEnum, String message, Throwable cause){
        super(errorCodeEnum,message,cause);
    }
}
