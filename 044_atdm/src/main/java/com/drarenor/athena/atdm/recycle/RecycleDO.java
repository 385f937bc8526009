/*
 * Holds one batch of a tenant's activity page rows, together with its row count, version,
 * timestamp, sequence number and validity state. Lombok generates the accessors, chained setters
 * that return this, a builder, both constructors and toString.
 */
package com.drarenor.athena.atdm.recycle;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class RecycleDO {
    
    /**
     * These are the values stored in state; because state is a nullable Integer, a record whose
     * state was never set matches neither one.
     */
    public static final int STATE_EXPIRED = 9;
    public static final int STATE_ACTIVE = 1;
    
    private String tenantId;
    private String activityCode;
    private String activityName;
    private int dataSize;
    private List<Map<String, Object>> pageData;
    private int version;
    private LocalDateTime dateTime;
    private String sequenceNo;
    // 1-有效，9-无效
    private Integer state;

}
