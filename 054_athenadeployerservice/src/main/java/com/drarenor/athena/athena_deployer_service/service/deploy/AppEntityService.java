/*
 * Declares two void save overloads for an Application. Only one of them also receives a list of
 * tenant ids.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.drarenor.athena.athena_deployer_service.domain.application.Application;

import java.util.List;

public interface AppEntityService {
    void save(Application application, List<String> tenantIds);
    void save(Application application);

}
