/*
 * Lombok @Data bean that carries one API's details for advanced search: creator, applicants,
 * category, version, approval status, provider, tenant ids and build time, all kept as strings.
 * approvedStatusCode is the only primitive field, so it reads 0 when never set, while each other
 * field reads null.
 */
package com.drarenor.athena.knowledgegraph.dto.apimgmt;

import lombok.Data;

@Data
public class ApiAdvanceSearchInfo {
    // api建立人员
    private String apiBuildAcct;
    // 首次申请人员
    private String firstApplicant;
    private String description;
    // 参数
    private String msgFormat;
    // 备注
    private String remark;
    // 分类名称
    private String categoryName;
    // api版本
    private String version;
    // api审核状态名称
    private String approvedStatus;
    // api审核状态
    private int approvedStatusCode;
    // api建立时间
    private String apiBuildTime;
    // api提供者名称
    private String provider;
    // 最近申请人员
    private String lastApplicant;
    // api名称
    private String name;
    // 租户id
    private String tenantId;
    // 设计租户id
    private String designTenantId;
    /**
     * Carries no comment of its own; like the other text fields it is free-form.
     */
    private String syncType;
    // 分类Id
    private String categoryId;
}
