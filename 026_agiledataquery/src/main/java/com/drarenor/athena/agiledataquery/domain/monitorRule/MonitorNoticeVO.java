/*
 * Describes a monitoring-rule change notice: which rules changed, which tenants to include or
 * exclude, package change details and a version.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class MonitorNoticeVO {
    // 变更的监控规则id
    private List<String> ruleIds;

    // 只包括的租户ID列表
    private List<String> limitedTenantIdList;

    // 排除的租户ID列表
    private List<String> excludedTenantIdList;

    // 套餐包变更的详细信息
    private Map<String, String> productChangeInfo;

    // 版本
    private String version;

    /**
     * Nothing in this class relates this list to the limited or excluded tenant lists.
     */
    private List<String> tenantIds;
}
