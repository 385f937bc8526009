/*
 * Bundles application records and tenant users, both as lists, into one request object.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each setter return this, so both lists can be set in one expression.
 */
@Data
@Accessors(chain = true)
public class AuthUserParam {
    private List<ApplicationData> applicationDataList;
    private List<TenantUser> tenantUsers;
}
