/*
 * Looks up Application records, either all of one tenant or a single one by code.
 */
package com.drarenor.athena.service.application;

import com.drarenor.athena.mongodb.domain.application.Application;

import java.util.List;

public interface ApplicationServiceV2 {

    List<Application> getApplicationByTenant(String tenantId);

    Application getByCode(String code);
}
