/*
 * Bundles a process instance's serial number, activity ID array, task record number and node
 * number, with Lombok-generated accessors, builder and constructors.
 */
package com.drarenor.athena.atmc.approval.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProcessInstanceDTO {

    /**
     * 流程实例编号
     */
    private String processSerialNumber;

    /**
     * 活动ID列表
     */
    private String[] tmActivityIds;

    /**
     * 任务记录编号
     */
    private Long workitemId;

    /**
     * 节点编号
     */
    private Long ptmWorkItemId;
}
