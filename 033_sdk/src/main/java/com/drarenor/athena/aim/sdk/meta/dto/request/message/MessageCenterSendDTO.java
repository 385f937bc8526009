/*
 * Data holder for a message-center send: tenant, user id list, source, type, title, and a content
 * field typed Object so that it accepts any value.
 */
package com.drarenor.athena.aim.sdk.meta.dto.request.message;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 通用消息中心发送的消息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MessageCenterSendDTO {

    private String tenantId;

    private List<String> userIdList;

    private String source;

    private String type;

    private String title;

    private Object content;
}
