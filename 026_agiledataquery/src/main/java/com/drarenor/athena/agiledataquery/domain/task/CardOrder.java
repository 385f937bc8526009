/*
 * Holds one tenant's TaskTypeOrder list and an enabled flag that, being a Boolean wrapper, may be
 * null.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import lombok.Data;

import java.util.List;

@Data
public class CardOrder {
    private String tenantId;
    private Boolean enabled;
    private List<TaskTypeOrder> taskTypeOrders;
}
