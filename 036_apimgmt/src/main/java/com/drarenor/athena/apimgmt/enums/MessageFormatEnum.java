package com.drarenor.athena.apimgmt.enums;

import com.drarenor.athena.apimgmt.dto.FilterFieldVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 报文格式
 */
public enum MessageFormatEnum {
    JSON("json"),
    JSON10("json1.0"),
    XML("xml");

    private final String msgFormat;

    MessageFormatEnum(String pMsgFormat) {
        msgFormat = pMsgFormat;
    }

    public String getMsgFormat() {
        return msgFormat;
    }

    /**
     * id and name are both the format text, e.g. "json1.0", in declaration order.
     */
    public static List<FilterFieldVO.OptionItem> buildField() {
        List<FilterFieldVO.OptionItem> options = new ArrayList<>();
        for (MessageFormatEnum value : values()) {
            options.add(FilterFieldVO.OptionItem.of(value.getMsgFormat(), value.getMsgFormat()));
        }
        return options;
    }
}
