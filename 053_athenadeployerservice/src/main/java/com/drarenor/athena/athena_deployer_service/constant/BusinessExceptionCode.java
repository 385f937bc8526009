/*
 * Defines a single integer business error code, 1001, which its comment ties to the locked state.
 */
package com.drarenor.athena.athena_deployer_service.constant;

public class BusinessExceptionCode {

    /**
     * 被锁定
     */
    public static final Integer LOCKED = 1001;

}
