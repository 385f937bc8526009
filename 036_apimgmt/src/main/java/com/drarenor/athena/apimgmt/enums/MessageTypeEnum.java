package com.drarenor.athena.apimgmt.enums;

/**
 * 报文类型, value 为资料名称的 msg_type: 1 请求, 2 成功回应, 3 失败回应
 */
public enum MessageTypeEnum {
    REQUEST(1), RESPONSE_SUCCESS(2), RESPONSE_FAILED(3);

    private final Integer value;

    MessageTypeEnum(Integer pValue) {
        value = pValue;
    }

    /**
     * This is a boxed Integer, so compare it with equals. These values are the keys of
     * getMsgTypeMap.
     */
    public Integer getValue() {
        return value;
    }
}
