package com.drarenor.athena.atmc.debug.repair;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 修复的项目需要的信息.
 */
@Data
public class RepairProjectAndBacklogReq implements Serializable {
    /**
     * bk卡片id列表.
     */
    private List<Long> backlogIds;
    /**
     * 需要更新的项目卡片.
     */
    private Long projectCardId;
    /**
     * bk_卡片id.
     */
    private Long backLogId;
    /**
     * 租户编号.
     */
    private String tenantId;
}
