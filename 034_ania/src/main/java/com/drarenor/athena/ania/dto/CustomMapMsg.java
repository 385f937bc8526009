/*
 * A message whose body is a map, passed with the assistant code to CustomMsg.
 */
package com.drarenor.athena.ania.dto;

import java.util.Map;

/**
 * map 形式的消息体
 */
public class CustomMapMsg extends CustomMsg{

    public CustomMapMsg(Map<String,Object> message, String assistantCode) {
        super(message, assistantCode);
    }
}
