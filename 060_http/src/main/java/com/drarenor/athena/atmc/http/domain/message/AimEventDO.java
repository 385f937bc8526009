/*
 * Event record with a source, type, tenant, send time and sending user; the event payload itself
 * is a free-form map of values.
 */
package com.drarenor.athena.atmc.http.domain.message;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * AimEventDO
 */
@Data
public class AimEventDO {
    private String gid;
    private String source;
    private String type;
    private String tenantId;
    private LocalDateTime sendDate;
    private Map<String,Object> event;
    private String userId;
    private String userName;
}
