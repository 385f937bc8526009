/*
 * Message-queue envelope with a message id, a type and an operation, plus the sending user's
 * identity, tenant, token and locale.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import lombok.Data;

/**
 * PtmMqMessageDTO
 */
@Data
public class PtmMqMessageDTO {
    private User user;
    private String messageId;
    private PtmMqType type;
    private PtmMqOperation operation;

    @Data
    public static class User {
        private Long userSid;
        private String userId;
        private String userName;
        private Long tenantSid;
        private String tenantId;
        private String tenantName;
        private String token;
        private String locale;
    }
}
