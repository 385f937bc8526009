/*
 * Bundles what publishing one collection needs: its entity objects, collection domain, version,
 * application, token, tenant and tenant users. Lombok generates accessors, equals, hashCode and
 * toString. The setters are chained and return this, so several fields can be set in one
 * expression.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
public class ModulePublishInfo {

    private String collectionName;
    private List<JSONObject> entityList;
    private CollectionDomain collectionDomain;
    private String version;
    private String application;
    private String token;
    private String tenantId;
    private List<TenantUser> tenantUsers;
}
