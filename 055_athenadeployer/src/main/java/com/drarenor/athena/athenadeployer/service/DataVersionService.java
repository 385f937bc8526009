/*
 * Contract for switching an application's production data version and updating tenant versions.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.Application;

import java.util.List;

public interface DataVersionService {
    /**
     * 将数据库切换到指定版本，能切换在 deploy_data_version 的数据
     *
     * @param application
     */
    void switchProdDataVersion(Application application);

    /**
     * Two overloads: one takes an Application, the other takes a deploy number plus the tenant ids
     * to update.
     */
    void updateTenantVersion(Application application);

    void updateTenantVersion(String deployNo, List<String> tenantIds);
}
