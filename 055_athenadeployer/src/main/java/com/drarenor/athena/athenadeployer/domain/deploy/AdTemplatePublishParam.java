/*
 * Bundles the current user, tenant users, a template JSON object, environment and tenant ids;
 * Lombok setters chain.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.TenantUser;

import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AdTemplatePublishParam {
    private AthenaUser currentUser;
    /**
     * Lombok derives getTenantUsers and setTenantUsers from this capitalized field name.
     */
    private List<TenantUser> TenantUsers;
    private JSONObject adTemplate;
    private String env;
    private String tenantId;

    private Collection<String> tenantIds;

    /**
     * Boxed, so null is possible besides true and false.
     */
    private Boolean needRouterKey;

    private Integer isCustom;
}
