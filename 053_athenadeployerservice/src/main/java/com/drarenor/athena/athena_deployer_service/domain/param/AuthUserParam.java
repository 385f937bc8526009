/*
 * Bundles a list of application data with a list of tenant users; Lombok generates accessors, and
 * its setters return the object so calls chain.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AuthUserParam {
    private List<ApplicationData> applicationDataList;
    private List<TenantUser> tenantUsers;
}
