/*
 * ScException subtype adding no fields: every constructor forwards the error code enum together
 * with an optional message and cause to the ScException constructor of the same shape.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.constant.IErrorCodeEnum;

public class ScRegisterException extends ScException {

    /**
     * Explicit serialization id, so Java serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 4944765962359101708L;

    public ScRegisterException(IErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum);
    }
    public ScRegisterException(IErrorCodeEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    public ScRegisterException(IErrorCodeEnum errorCodeEnum, String message) {
        super(errorCodeEnum, message);
    }

    public ScRegisterException(IErrorCodeEnum errorCodeEnum, String message, Throwable cause){
        super(errorCodeEnum, message, cause);
    }
}
