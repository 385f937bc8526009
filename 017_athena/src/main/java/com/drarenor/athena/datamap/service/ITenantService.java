/*
 * Declares the tenant endpoints: initialising one or all tenants, reading tenant entities and
 * versions, cleaning tenant data from a TenantInitParam, and listing applications, app codes and
 * user app authorisations. The two initialisation endpoints and the all-tenant and single-tenant
 * reads carry @AllowAnonymous, and getTenant alone also carries @ScheduledCall. The all-tenant,
 * single-tenant and version reads declare no checked exception.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.annotation.ScheduledCall;
import com.drarenor.athena.datamap.povo.ViewRequest;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.tenant.TenantEntity;
import com.drarenor.athena.kg.dto.TenantInitParam;

import java.util.List;

@DWRestfulService
public interface ITenantService extends DWService {

    /**
     * Initialisation comes in two forms: one tenant described by a ViewRequest, or every tenant
     * with no input.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/tenant/init",method = DWRequestMethod.POST)
    Object postInitTenantInfo(ViewRequest viewRequest) throws DWException;

    @AllowAnonymous
    @DWRequestMapping(path = "/tenant/initAllTenantInfo",method = DWRequestMethod.POST)
    Object postInitAllTenantInfo() throws DWException;

    @DWRequestMapping(path = "/tenant/allTenant",method = DWRequestMethod.GET)
    @AllowAnonymous
    List<TenantEntity> getAllTenant();


    @AllowAnonymous
    @ScheduledCall
    @DWRequestMapping(path = "/tenant/tenant",method = DWRequestMethod.GET)
    TenantEntity getTenant(String tenantId);

    @DWRequestMapping(path = "/tenant/tenantVersion",method = DWRequestMethod.GET)
    String getTenantVersion(String tenantId);

    @DWRequestMapping(path = "/tenant/cleanTenantInfo",method = DWRequestMethod.POST)
    Object postCleanTenantInfo(TenantInitParam tenantInitParam) throws DWBusinessException;

    /**
     * These app queries take no tenant or user argument.
     */
    @DWRequestMapping(path = "/tenant/appCodes",method = DWRequestMethod.GET)
    List<String> getAppCodes() throws DWBusinessException;

    @DWRequestMapping(path = "/tenant/apps",method = DWRequestMethod.GET)
    Object getApps() throws DWBusinessException;

    @DWRequestMapping(path = "/tenant/appsInfo",method = DWRequestMethod.GET)
    Object getAppsInfo() throws DWBusinessException;

    /**
     * getUserAppAuthByUserId is overloaded: the no-argument form is on /tenant/userAppAuth and the
     * form taking a userId is on /tenant/userAppAuthyUserId.
     */
    @DWRequestMapping(path = "/tenant/userAppAuth",method = DWRequestMethod.GET)
    Object getUserAppAuthByUserId() throws DWBusinessException;

    @DWRequestMapping(path = "/tenant/userAppAuthyUserId",method = DWRequestMethod.GET)
    Object getUserAppAuthByUserId(String userId) throws DWBusinessException;
    /**
     * The three metric application queries narrow step by step: no filter, then by domain type,
     * then by user id and domain type.
     */
    @DWRequestMapping(path = "/tenant/userMetricApplication",method = DWRequestMethod.GET)
    List<Application> getUserMetricApplication() throws DWBusinessException;
    @DWRequestMapping(path = "/tenant/userMetricApplicationByType",method = DWRequestMethod.GET)
    List<Application> getUserMetricApplicationByType(String domainType) throws DWBusinessException;
    @DWRequestMapping(path = "/tenant/userMetricApplicationByTypeAndUserId",method = DWRequestMethod.GET)
    List<Application> getUserMetricApplicationByTypeAndUserId(String userId, String domainType) throws DWBusinessException;
    /**
     * Takes a list of himalayaCodes and returns an untyped Object. Besides the two initialisation
     * endpoints and cleaning, it is the only POST here.
     */
    @DWRequestMapping(path = "/tenant/queryProductLineByApp",method = DWRequestMethod.POST)
    Object postQueryProductLineByApp(List<String> himalayaCodes) throws DWBusinessException;


}
