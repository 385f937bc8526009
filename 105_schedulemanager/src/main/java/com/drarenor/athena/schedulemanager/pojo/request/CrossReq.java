/*
 * Names a tenant and the ids of its schedules to remove, as deleteQuartzCross takes it.
 */
package com.drarenor.athena.schedulemanager.pojo.request;

import java.util.List;

import lombok.Data;

/**
 * 删除另一租户下的排程
 */
@Data
public class CrossReq {

    private String tenantId;

    private List<String> scheduleIdList;
}
