/*
 * Carries one page of row maps for a tenant and activity, together with its size, version,
 * timestamp, sequence number and state; Lombok generates the accessors, chained setters that
 * return this, a builder and both constructors.
 */
package com.drarenor.athena.base.infrastructure.meta.po.recycle.mongo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Accessors(chain = true)
public class RecycleDO {

    /**
     * These are the values for state. Because state is a boxed Integer, a record may also hold
     * null, which matches neither constant.
     */
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_EXPIRED = 9;

    private String tenantId;
    private String activityCode;
    private String activityName;
    /**
     * Set apart from pageData; nothing here keeps this count equal to the list's size.
     */
    private int dataSize;
    private List<Map<String, Object>> pageData;
    private int version;
    private LocalDateTime dateTime;

    private String sequenceNo;
    private Integer state;
}
