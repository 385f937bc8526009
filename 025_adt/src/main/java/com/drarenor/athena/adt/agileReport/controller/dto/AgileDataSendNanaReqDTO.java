/*
 * Wraps one loosely typed map as the message body, so any key may map to any Object; Lombok @Data
 * supplies the accessors.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * 发送敏拓消息体
 *
 */
@Data
public class AgileDataSendNanaReqDTO implements Serializable {

    private Map<String,Object> msgBody;
}
