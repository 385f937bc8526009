/*
 * Carries the inputs for publishing a template: the acting user, tenant users and ids, target
 * environment and the template JSON, in a Lombok bean whose setters return the instance so calls
 * chain.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.apache.commons.lang3.math.NumberUtils;

@Data
@NoArgsConstructor
@Accessors(chain = true)
public class AdTemplatePublishParam {

    private AthenaUser currentUser;

    private List<TenantUser> TenantUsers;

    private JSONObject adTemplate;

    private String env;

    private String tenantId;

    private List<String> tenantIds;

    private Boolean needRouterKey;

    /**
     * Defaults to zero, so it stays non-null unless a caller sets null.
     */
    private Integer isCustom = NumberUtils.INTEGER_ZERO;

}
