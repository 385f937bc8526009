/*
 * Signals that a team ID was not found, as a checked BaseException whose state starts as
 * TEAM_ID_NOT_FOUND_ERROR in every constructor.
 */
package com.drarenor.athena.apimgmt.exception;

import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;

/**
 * 團隊ID不存在
 */
public class TeamIdNotFindValidationException extends BaseException {
    private static final long serialVersionUID = 1L;
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.TEAM_ID_NOT_FOUND_ERROR;

    /**
     * Bare form: there is no message and no cause, and gSourceException is null.
     */
    public TeamIdNotFindValidationException(final Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }


    public TeamIdNotFindValidationException(String pExceptionMsg, final Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }
    /**
     * Wrapping form: the source is kept as the cause and in gSourceException for code that needs
     * the original.
     */
    public TeamIdNotFindValidationException(Throwable pSrcException, final Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public TeamIdNotFindValidationException(String pExceptionMsg, Throwable pSrcException, final Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
