/*
 * Holds the inputs for authorizing one assignment JSON object for an application and module, along
 * with the current user, token and tenant users. Lombok generates accessors and chained setters.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.system.AthenaUser;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class IamAssignmentAuthorizeParam {
    private AthenaUser currentUser;
    private String token;
    private List<TenantUser> TenantUsers;
    private JSONObject assignment;
    private String application;
    private String moduleId;
    /**
     * Starts as false and stays non-null unless a caller sets null.
     */
    private Boolean individual=false;
}
