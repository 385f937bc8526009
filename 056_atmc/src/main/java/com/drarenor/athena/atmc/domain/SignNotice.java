/*
 * Records who was notified about a signing and when: user id, user name and send time, buildable
 * with Lombok's builder.
 */
package com.drarenor.athena.atmc.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * SignNotice
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SignNotice {
    private String userId;
    private String userName;
    private LocalDateTime sendTime;
}
