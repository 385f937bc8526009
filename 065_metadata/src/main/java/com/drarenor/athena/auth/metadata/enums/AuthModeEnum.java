/*
 * Three auth modes; their ordinal() values follow the declaration order FORBID, LOCAL, REMOTE.
 */
package com.drarenor.athena.auth.metadata.enums;

public enum AuthModeEnum {
    /**
     * 禁止         (没有权限)
     */
    FORBID,

    LOCAL,

    REMOTE
}
