package com.drarenor.athena.apimgmt.enums;

/**
 * 状态码 Enum 标准接口
 */
public interface GenericStateEnum {

    /**
     * e.g. "000" for ValidateStateEnum.SUCCESS.
     */
    String getCode();
}
