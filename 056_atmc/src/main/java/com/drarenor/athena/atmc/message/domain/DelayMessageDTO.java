/*
 * Delayed message envelope: id, type, user, an untyped payload, creation time and ttl as primitive
 * longs, and a nullable retry count.
 */
package com.drarenor.athena.atmc.message.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * DelayMessageDTO
 */
@Data
public class DelayMessageDTO {
    private AuthoredUser authoredUser;
    private long createDate;
    private Object data;
    private String id;
    private String type;
    private Integer retryCount;
    private long ttl;
}
