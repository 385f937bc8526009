/*
 * Pairs a project DTO with the acting user as one event-bus payload; Lombok supplies accessors,
 * both constructors and a builder.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ASA ptm 消息 事件
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AsaPtmProjectCardEndEvent {
    private PtmProjectDTO ptmProjectDTO;
    private AuthoredUser authoredUser;
}
