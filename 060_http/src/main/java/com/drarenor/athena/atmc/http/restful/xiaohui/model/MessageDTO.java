/*
 * Message payload: text, link, token, source tenant, and target user id and email.
 */
package com.drarenor.athena.atmc.http.restful.xiaohui.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The all-args constructor takes fields in declaration order, so reordering fields silently
 * changes positional calls.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@EqualsAndHashCode()
public class MessageDTO {

    private String context;
    private String url;
    private String token;
    private String sourceTenantId;
    private String targetUserId;
    private String targetUserEmail;
}
