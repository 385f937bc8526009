package com.drarenor.athena.atmc.http.restful.xiaohui.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * MessageUrlDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MessageUrlDTO {
    private MessageContext context;
    private String targetUserId;

    @Data
    public static class MessageContext {
    }
}
