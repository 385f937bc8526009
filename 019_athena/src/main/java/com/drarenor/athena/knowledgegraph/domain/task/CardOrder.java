/*
 * A tenant's card sort settings; enabled is a Boolean, so it may be null.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import java.util.List;

import lombok.Data;

/**
 * @Description 卡片排序信息
 */

@Data
public class CardOrder {
    private String tenantId;
    private Boolean enabled;
    private List<TaskTypeOrder> taskTypeOrders;

}
