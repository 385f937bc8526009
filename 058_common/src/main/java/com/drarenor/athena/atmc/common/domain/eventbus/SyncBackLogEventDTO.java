/*
 * Event-bus payload that wraps one PtmBacklog record as its content.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import lombok.Data;

/**
 * SyncBackLogEventDTO
 */
@Data
public class SyncBackLogEventDTO {
    private PtmBacklog content;
}
