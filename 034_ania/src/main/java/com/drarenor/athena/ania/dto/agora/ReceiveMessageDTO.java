/*
 * Holds the fields of one received chat message callback as a mutable bean; Lombok generates
 * getters, setters, toString and field-wise equals/hashCode.
 */
package com.drarenor.athena.ania.dto.agora;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Agora REST API Receive a message
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ReceiveMessageDTO {

    private String callId;

    private String eventType;

    private Long timestamp;

    private String chat_type;

    private String group_id;

    private String from;

    private String to;

    private String msg_id;

    private MessagePayloadDTO payload;

    private String securityVersion;

    private String security;

    private String appkey;

    private String host;

    /**
     * Reports empty only when eventType is null, whatever the other fields hold.
     */
    public boolean isEmpty() {
        return null == this.eventType;
    }

}
