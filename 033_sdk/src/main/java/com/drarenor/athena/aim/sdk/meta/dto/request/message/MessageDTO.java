/*
 * Data holder for one message addressed to a single user of a tenant, with source, type, subType
 * and category fields, a title, untyped content and a send time.
 */
package com.drarenor.athena.aim.sdk.meta.dto.request.message;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * 消息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MessageDTO {

    private String gid;

    private String tenantId;

    private String userId;

    private String source;

    private String type;

    private String subType;

    private String category;

    private String title;

    private Object content;

    private LocalDateTime sendDate;

    /**
     * 0-未读
     */
    private Integer state;

    /**
     * This is a Boolean wrapper, so it may be null as well as true or false.
     */
    private Boolean noticeMobileApp;
}
