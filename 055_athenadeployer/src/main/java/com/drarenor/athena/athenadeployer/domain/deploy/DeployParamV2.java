/*
 * Second form of the deploy request, carrying application data records and tenant users instead of
 * plain id lists; both lists start null.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.TenantUser;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployParamV2 {

    /**
     * 部署应用 对应租户清单
     */
    private List<ApplicationData> applicationDataList;

    private List<TenantUser> tenantUsers;

}
