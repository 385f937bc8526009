/*
 * Requests an email resend for a single backlog id.
 */
package com.drarenor.athena.atmc.email.domain;

import lombok.Data;

/**
 * EmailResendBacklogDTO
 */
@Data
public class EmailResendBacklogDTO {
    private Long backlogId;
}
