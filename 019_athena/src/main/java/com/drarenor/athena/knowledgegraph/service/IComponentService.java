/*
 * Declares component-list operations for applications and tenants. It covers structured lists of
 * base function components and mechanism components, a tenant's component list, and initialize,
 * update, clear and query calls keyed by app code, tenant id, mechanism code, global service ids
 * and function lists. The initialize, update and clear calls return void and declare
 * DWBusinessException, while the lookups return Object.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.annotation.ScheduledCall;

import java.util.List;

public interface IComponentService extends DWService {
    /**
     * @deprecated
     * @use {@link IComponentService#getBaseFunctionComponentStructuredList(String, String, String)}
     * @param tenantId
     * @param appCode
     * @return
     * @throws Exception
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    @AllowAnonymous
    Object getBaseFunctionComponentStructuredList(String tenantId, String appCode) throws Exception;

    /**
     * This is the replacement named by the deprecated two-argument form. It drops tenantId and
     * adds lang and a global service code.
     */
    @SuppressWarnings("unchecked")
    @AllowAnonymous
    Object getBaseFunctionComponentStructuredList(String appCode, String lang, String globalServiceCode) throws Exception;

    @SuppressWarnings("unchecked")
    Object getMechanismComponentStructuredList(String mechanismCode) throws Exception;

    Object getTenantApplicationComponentList(String tenantId) throws DWBusinessException;

    /**
     * Two initialize overloads: this one targets a given tenant with global service ids, and the
     * next takes global service ids and a function list with no tenant.
     */
    void postInitializeTenantApplicationComponentList(String appCode, String tenantId, List<String> globalServiceId)  throws DWBusinessException;

    void postInitializeTenantApplicationComponentList(String appCode, List<String> globalServiceIdList, List<String> functionList)  throws DWBusinessException;

    /**
     * Two update-by-mechanism overloads: this one names a mechanism code, and the next passes a
     * function list in its place.
     */
    void postUpdateTenantApplicationComponentListByMechanism(String tenantId, String mechanismCode,  List<String> globalServiceId)  throws DWBusinessException;

    void postUpdateTenantApplicationComponentListByMechanism(String tenantId, List<String> functionList,  List<String> globalServiceId)  throws DWBusinessException;

    void postInitializeApplicationComponentList(String appCode, String tenantId, String lang)  throws DWBusinessException;

    /**
     * Marked AllowAnonymous and ScheduledCall. Unlike the void initialize, update and clear calls
     * around it, it returns Object.
     */
    @AllowAnonymous
    @ScheduledCall
    Object postQueryComponent(String appCode, String lang, String tenantId, List<String> functionListCode)  throws DWBusinessException;

    void postClearTenantApplicationComponentListByMechanism(String appCode, String tenantId, List<String> functionList)  throws DWBusinessException;

    /**
     * Both postUpdateApplicationComponentList overloads are marked AllowAnonymous. This one takes
     * a caller string, and the other takes global service ids and a tenant.
     */
    @AllowAnonymous
    void postUpdateApplicationComponentList(String appCode, String caller)  throws DWBusinessException;

    @AllowAnonymous
    void postUpdateApplicationComponentList(String appCode, List<String> globalServiceIdList, String tenantId)  throws DWBusinessException;

}
