/*
 * Plain Lombok data holder pairing a workflow serial number with a work-item id.
 */
package com.drarenor.athena.atmc.common.domain;

import lombok.Data;

@Data
public class WorkflowInstance {

    /**
     * 工作流程序號
     */
    private String serialNumber;

    /**
     * 工作流程工作項 id
     */
    private String workItemId;
}
