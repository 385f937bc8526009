/*
 * Serializable queue envelope: an id, the payload text, the type code that picks a handler, and a
 * retry cap.
 */
package com.drarenor.athena.semc.mq.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class MQMessageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;

    private String message;

    private String messageType;

    private Integer retryMaxCount;
}
