/*
 * Body for buyApplicationTenantInfos: the app id and the tenant ids to check for a purchase.
 */
package com.drarenor.athena.athena_deployer_service.http.iam.dto;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class BuyApplicationReqDto {

    private String appId;

    private List<String> tenantIds;
}
