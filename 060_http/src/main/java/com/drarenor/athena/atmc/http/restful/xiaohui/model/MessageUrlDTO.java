/*
 * Holds a message aimed at one target user, built through Lombok builders; the nested
 * MessageContext carries the title, text, uri and label.
 */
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
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MessageContext {
        private String title;
        private String text;
        private String uri;
        private String label;
    }
}
