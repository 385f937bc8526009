/*
 * Looks up component structured list documents in the "componentStructuredList" collection.
 * Base-function lookups query the kgSystem MongoTemplate directly and filter on appCode, version,
 * tenantId and type BaseFunction. Mechanism lookups build criteria without a tenant filter and
 * pass tenantId to the data pick service with the criteria. Single-record lookups throw a
 * DWBusinessException carrying a localized message when nothing matches, while list lookups return
 * whatever was found.
 */
package com.drarenor.athena.datamap.dao;

import com.alibaba.druid.util.StringUtils;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.service.inner.DataMapKgDataPickService;
import com.drarenor.athena.domain.component.ComponentStructuredList;
import com.drarenor.athena.domain.component.bo.ComponentStructuredListType;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.kmservice.utils.I18nUtils;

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

@Repository
public class DatamapComponentStructuredListDAO {

    /**
     * Every base-function lookup reads through this template.
     */
    @Autowired
    @Qualifier("kgSystem")
    private MongoTemplate mongoTemplateSystem;

    /**
     * Runs the mechanism lookups and the tenant-application relation lookup.
     */
    @Autowired
    @Qualifier("kgDataPickService")
    DataMapKgDataPickService dataPickService;

    /**
     * 查詢mongoDB上數據
     */
    public ComponentStructuredList findBaseFunctionComponentStructuredList(String appCode, String paradigm, String version, String tenantId) throws DWBusinessException {
        // All five fields must match exactly; paradigm and appCode are also passed as arguments to
        // the error message.
        Criteria criteria = Criteria.where("appCode").is(appCode)
                .and("paradigm").is(paradigm)
                .and("type").is(ComponentStructuredListType.BaseFunction)
                .and("version").is(version)
                .and("tenantId").is(tenantId);

        // The query has no sort, so when several documents match, only one of them is returned.
        ComponentStructuredList result = this.mongoTemplateSystem.findOne(Query.query(criteria), ComponentStructuredList.class, "componentStructuredList");
        if (result != null) {
            return result;
        }
        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.noAvailableComponent", paradigm, appCode));
    }

    /**
     * 查詢mongoDB上數據
     */
    public List<ComponentStructuredList> findBaseFunctionComponentStructuredList(String appCode, List<String> paradigms, String version, String tenantId) throws DWBusinessException {
        // Paradigm uses an in-match, so documents for any listed paradigm are returned; under
        // MongoDB $in semantics an empty list matches nothing.
        Criteria criteria = Criteria.where("appCode").is(appCode)
                .and("paradigm").in(paradigms)
                .and("version").is(version)
                .and("type").is(ComponentStructuredListType.BaseFunction)
                .and("tenantId").is(tenantId);;
        List<ComponentStructuredList> result = this.mongoTemplateSystem.find(Query.query(criteria), ComponentStructuredList.class, "componentStructuredList");
        if (result != null) {
            return result;
        }
        // The whole paradigm list, not a single paradigm, is passed as the first message argument.
        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.noAvailableComponent", paradigms, appCode));
    }

    /**
     * 查詢mongoDB上數據
     */
    public List<ComponentStructuredList> findBaseFunctionComponentStructuredList(String appCode, String version, String tenantId) throws DWBusinessException {
        // Has no paradigm filter, so it returns every base-function list for the app, version and
        // tenant.
        Criteria criteria = Criteria.where("appCode").is(appCode)
                .and("version").is(version)
                .and("type").is(ComponentStructuredListType.BaseFunction)
                .and("tenantId").is(tenantId);;
        List<ComponentStructuredList> result = this.mongoTemplateSystem.find(Query.query(criteria), ComponentStructuredList.class, "componentStructuredList");
        return result;
    }

    /**
     * 查詢mongoDB上數據
     */
    public ComponentStructuredList findMechanismComponentStructuredList(String mechanismCode, String version, String tenantId) throws DWBusinessException {
        // Has no tenantId condition, because tenantId goes to the data pick service as a separate
        // argument.
        Criteria criteria = Criteria.where("mechanismCode").is(mechanismCode)
                .and("version").is(version)
                .and("type").is(ComponentStructuredListType.Mechanism);


        ComponentStructuredList result = dataPickService.findOneByCondition(criteria, tenantId, ComponentStructuredList.class, "componentStructuredList");
        if (result != null) {
            return result;
        }
        // This message key takes only the mechanism code as its argument.
        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.noAvailableComponent3", mechanismCode));
    }

    /**
     * 查詢mongoDB上數據
     */
    public List<ComponentStructuredList> findMechanismComponentStructuredList(List<String> mechanismCode, String version,String tenantId) throws DWBusinessException {
        Criteria criteria = Criteria.where("mechanismCode").in(mechanismCode)
                .and("version").is(version)
                .and("type").is(ComponentStructuredListType.Mechanism);

        List<ComponentStructuredList> result = dataPickService.find(criteria, tenantId, ComponentStructuredList.class, "componentStructuredList");
        // A null or empty result becomes a new empty ArrayList, so callers never receive null from
        // this method.
        if (CollectionUtils.isNotEmpty(result)) {
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * 查询appCode下的所有机制清单
     */
    public List<String> findAllMechanismCodes(String appCode, String version, String tenantId) throws DWBusinessException {
        // Has no type filter, so structured lists of any type for the app and version match;
        // entries without a mechanism code are dropped further down.
        Criteria criteria = Criteria.where("appCode").is(appCode)
                .and("version").is(version);
        List<String> mechanismCodes = new ArrayList<>();
        List<ComponentStructuredList> result = dataPickService.find(criteria, tenantId, ComponentStructuredList.class, "componentStructuredList");
        // The list returned by excludeWithSameCode replaces the raw query result before any codes
        // are collected.
        result = dataPickService.excludeWithSameCode(result);

        if (result != null && !result.isEmpty()) {
            result.forEach((list) -> {
                String mechanismCode = list.getMechanismCode();
                // Null or empty codes are skipped, so the returned list holds only non-empty
                // codes.
                if (!StringUtils.isEmpty(mechanismCode)) {
                    mechanismCodes.add(mechanismCode);
                }
            });
        }

        return mechanismCodes;
    }

    /**
     * Adds a tenantId condition: the picked tenant's own id when its application relation has
     * individualAll set, otherwise "SYSTEM". For example, tenant T1 with individualAll true yields
     * tenantId T1, while a missing relation yields "SYSTEM".
     */
    private void addTenantCondition(Criteria criteria, String appCode, String pickTenantId) throws DWBusinessException {

        Application application = dataPickService.tenantAppRelation(appCode, pickTenantId);
        boolean individualAll = Optional.ofNullable(application)
                .map(Application::getIndividualAll)
                .orElse(false);

        // Criteria.and adds to the chain of the criteria passed in, so the caller's query gains
        // this condition.
        criteria.and("tenantId").is(individualAll ? pickTenantId : "SYSTEM");

    }

}
