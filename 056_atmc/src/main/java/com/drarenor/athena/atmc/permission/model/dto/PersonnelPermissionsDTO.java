package com.drarenor.athena.atmc.permission.model.dto;

import lombok.Data;

import java.util.List;

/**
 * @Description 人员权限DTO
 *
 */
@Data
public class PersonnelPermissionsDTO {
    /**
     * 事项id
     */
    private Long backlogId;

    /**
     * 项目看板id
     */
    private Long projectCardId;

    /**
     * 目标租户id
     */
    private String targetTenantId;

    /**
     * 执行人
     */
    private String performerId;

    /**
     * 负责人
     */
    private String personInCharge;

    /**
     * 是否共享
     */
    private Boolean isShared;

    /**
     * 代理人
     */
    private List<String> proxyUsers;

    /**
     * 管理者
     */
    private List<String> managers;

    /**
     * 活动类型
     */
    private String taskDefCode;
}
