/*
 * Chainable Lombok bean that pairs a list of tenant ids with an application and its tenant and app
 * versions.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Description 租户关联节点信息参数
 **/
@Data
@Accessors(chain = true)
public class Tenant2NodeRelationParam {
    private List<String> tenantIds;
    private String application;
    private String tenantVersion;
    private String appVersion;
}
