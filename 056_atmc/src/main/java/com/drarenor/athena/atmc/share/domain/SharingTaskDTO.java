/*
 * Carries what is needed to share a task through a proxy tenant: the proxy token and tenant
 * identity, the shared task's kind and id, and the repeat-sharing flag.
 */
package com.drarenor.athena.atmc.share.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies accessors, both constructors and a builder, so callers can build instances field
 * by field.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SharingTaskDTO {

    private static final long serialVersionUID = 1L;

    // 代理token
    private String proxyToken;

    // 代理企业id
    private String proxyTenantId;

    // 代理企业sid
    private Long proxyTenantSid;

    // 代理企业名称
    private String proxyTenantName;

    // 分享任务类型 bpm_instance:流程任务 projects:项目 tasks:任务
    private String taskType;

    // 分享任务id
    private Long taskId;

    // 任务重复分享是否新增版本标记
    private Boolean isShared;
}
