/*
 * Holds the backlog id, submitted data map and activity id for a uniformity event.
 */
package com.drarenor.athena.atdm.datasource.process.dataUniformity.eventbus;

import lombok.Data;

import java.util.Map;

/**
 * 数据一致性事件参数
 */
@Data
public class DataUniformityEventDTO {

    private Long backlogId;

    private Map<String, Object> requestData;

    private String tmActivityId;
}
