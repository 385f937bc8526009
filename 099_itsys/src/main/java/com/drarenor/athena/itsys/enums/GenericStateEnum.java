package com.drarenor.athena.itsys.enums;

/**
 * 状态码 Enum 标准接口
 */
public interface GenericStateEnum {

    /**
     * Returns the state code string that this enum constant represents.
     */
    String getCode();
}
