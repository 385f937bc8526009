/*
 * ScException subtype with no state of its own; each constructor passes the error code enum and,
 * where given, a message and a cause directly to ScException.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.constant.IErrorCodeEnum;

public class ScSecurityException extends ScException {

    /**
     * Fixed serialization id, so Java serialization does not derive one from the class structure.
     */
    private static final long serialVersionUID = -5118005352728650361L;

    public ScSecurityException(IErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum);
    }
    public ScSecurityException(IErrorCodeEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    public ScSecurityException(IErrorCodeEnum errorCodeEnum, String message) {
        super(errorCodeEnum, message);
    }
    public ScSecurityException(IErrorCodeEnum errorCodeEnum, String message, Throwable cause){
        super(errorCodeEnum, message, cause);
    }

}
