/*
 * Reads component structured lists from the componentStructuredList collection in the system Mongo
 * store, filtered by app code, paradigm, version, type and mechanism code. Base-function lookups
 * add a tenant filter built by addTenantCondition, which picks the caller's tenant id or the
 * SYSTEM marker from the app's tenant relation. Mechanism lookups go through DataPickService
 * instead and pass the tenant id along. The single-result lookups throw a localized
 * DWBusinessException when nothing matches.
 */
package com.drarenor.athena.knowledgegraph.component.dao;

import com.alibaba.druid.util.StringUtils;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.component.bo.ComponentStructuredListType;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.knowledgegraph.domain.ComponentStructuredList;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.APP_CODE;
import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.MECHANISM_CODE;
import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.PARADIGM;
import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.SYSTEM;
import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.TENANT_ID;
import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.TYPE;
import static com.drarenor.athena.knowledgegraph.constant.ComponentConstants.VERSION;

@Repository
public class ComponentStructuredListDAO
{
    /**
     * Template bound to the system knowledge-graph database; base-function queries run on it
     * directly.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    DataPickService dataPickService;

    /**
     * Finds one base-function list for an app and paradigm at a version. findOne returns the first
     * match if several exist, and a miss becomes the noAvailableComponent error carrying the
     * paradigm and app code.
     */
    public ComponentStructuredList findBaseFunctionComponentStructuredList(String appCode,String paradigm,String version,String tenantId) throws DWBusinessException
    {
        Criteria criteria = Criteria.where(APP_CODE).is(appCode)
            .and(PARADIGM).is(paradigm)
            .and(TYPE).is(ComponentStructuredListType.BaseFunction)
            .and(VERSION).is(version);
        // The tenant filter is appended last, so this one criteria object holds all five
        // conditions when the query is built.
        addTenantCondition(criteria, appCode, tenantId);
        ComponentStructuredList result = mongoTemplateSystem.findOne(Query.query(criteria),ComponentStructuredList.class,"componentStructuredList");
        if(result != null)
        {
            return result;
        }
        //2.抛出异常(无可用机制)
        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.noAvailableComponent",paradigm,appCode));
    }
    //根据多个复杂事项
    public List<ComponentStructuredList> findBaseFunctionComponentStructuredList(String appCode, List<String> paradigms, String version, String tenantId) throws DWBusinessException
    {
        // Same as the single-paradigm lookup, but an in clause matches any paradigm in the list
        // and all hits are returned.
        Criteria criteria = Criteria.where(APP_CODE).is(appCode)
                .and(PARADIGM).in(paradigms)
                .and(VERSION).is(version)
                .and(TYPE).is(ComponentStructuredListType.BaseFunction);
        addTenantCondition(criteria, appCode, tenantId);
        List<ComponentStructuredList> result = mongoTemplateSystem.find(Query.query(criteria),ComponentStructuredList.class,"componentStructuredList");
        if(result != null)
        {
            return result;
        }
        //2.抛出异常(无可用机制)
        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.noAvailableComponent",paradigms,appCode));
    }

    /**
     * Fetches every base-function list for the app at a version across all paradigms and returns
     * the query result as is, with no not-found error raised here.
     */
    public List<ComponentStructuredList> findBaseFunctionComponentStructuredList(String appCode, String version,String tenantId) throws DWBusinessException
    {
        Criteria criteria = Criteria.where(APP_CODE).is(appCode)
                .and(VERSION).is(version)
                .and(TYPE).is(ComponentStructuredListType.BaseFunction);
        addTenantCondition(criteria, appCode, tenantId);
        List<ComponentStructuredList> result = mongoTemplateSystem.find(Query.query(criteria),ComponentStructuredList.class,"componentStructuredList");
        return result;
    }

    /**
     * Mechanism lists are keyed by mechanism code, not app code, and skip addTenantCondition.
     * Tenant scoping is left to DataPickService.findOneByCondition, which receives tenantId. A
     * miss raises the noAvailableComponent3 error.
     */
    public ComponentStructuredList findMechanismComponentStructuredList(String mechanismCode,String version,String tenantId) throws DWBusinessException
    {
        Criteria criteria = Criteria.where(MECHANISM_CODE).is(mechanismCode)
                .and(VERSION).is(version)
                .and(TYPE).is(ComponentStructuredListType.Mechanism);
        ComponentStructuredList result = dataPickService.findOneByCondition(criteria,tenantId,ComponentStructuredList.class,"componentStructuredList");
        if(result != null)
        {
            return result;
        }
        //2.抛出异常(无可用机制)
        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.noAvailableComponent3",mechanismCode));
    }

    /**
     * Batch form that matches any of the given codes. A null or empty result from DataPickService
     * becomes a new empty list, so callers always get a non-null list.
     */
    public List<ComponentStructuredList> findMechanismComponentStructuredList(List<String> mechanismCode, String version,String tenantId) throws DWBusinessException
    {
        Criteria criteria = Criteria.where(MECHANISM_CODE).in(mechanismCode)
                .and(VERSION).is(version)
                .and(TYPE).is(ComponentStructuredListType.Mechanism);
        List<ComponentStructuredList> result = dataPickService.find(criteria,tenantId,ComponentStructuredList.class,"componentStructuredList");
        if(CollectionUtils.isNotEmpty(result))
        {
            return result;
        }
        //2.空数组
        return new ArrayList<>();
    }

    /**
     * Collects the mechanism codes of every list for the app and version. There is no type filter,
     * so any document that carries a mechanism code contributes.
     */
    public List<String> findAllMechanismCodes(String appCode, String version,String tenantId) throws DWBusinessException
    {
        Criteria criteria = Criteria.where(APP_CODE).is(appCode)
                .and(VERSION).is(version);
        List<String> mechanismCodes = new ArrayList<>();
        List<ComponentStructuredList> result = dataPickService.find(criteria,tenantId,ComponentStructuredList.class,"componentStructuredList");
        // Results pass through excludeWithSameCode before any codes are read, and the null or
        // empty check below runs on its output.
        result = dataPickService.excludeWithSameCode(result);
        if (result != null && !result.isEmpty())
        {
            result.forEach(list ->
            {
                String mechanismCode = list.getMechanismCode();
                // Druid's StringUtils.isEmpty treats null and zero length as empty, so such
                // entries are skipped.
                if(!StringUtils.isEmpty(mechanismCode))
                {
                    mechanismCodes.add(mechanismCode);
                }
            });
        }
        return mechanismCodes;
    }

    /**
     * Decides whose base-function data is visible. Example: for tenant t1, an app relation with
     * individualAll true filters on tenantId = t1. When the flag is false or null, or no relation
     * is found, the filter is tenantId = SYSTEM.
     */
    private void addTenantCondition(Criteria criteria, String appCode, String tenantId) throws DWBusinessException {
        Application application = dataPickService.tenantAppRelation(appCode, tenantId);
        // The Optional chain turns a missing application, or a null flag, into false instead of a
        // NullPointerException.
        boolean individualAll = Optional.ofNullable(application).map(Application::getIndividualAll).orElse(false);
        criteria.and(TENANT_ID).is(individualAll ? tenantId : SYSTEM);
    }
}
