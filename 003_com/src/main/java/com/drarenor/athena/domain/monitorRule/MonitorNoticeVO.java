/*
 * Carries a rule notice: rule ids, the tenants to include or exclude, and each tenant's product
 * spec version change; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.domain.monitorRule;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 监听通知 VO
 */
@Data
public class MonitorNoticeVO {
    /**
     * 規則id列表
     */
    private List<String> ruleIds;
    /**
     * 仅以下租户需要同步规则注册或更新
     */
    private List<String> limitedTenantIdList;
    /**
     * 排除的租户列表
     */
    private List<String> excludedTenantIdList;
    /**
     * 產品式样变更讯息 tenantId:version(产品规格版本)
     */
    private Map<String, String> productChangeInfo;
    private String version;
    private List<String> tenantIds;
}
