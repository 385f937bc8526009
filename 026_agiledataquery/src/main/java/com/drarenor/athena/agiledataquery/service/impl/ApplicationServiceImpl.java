/*
 * Answers application and application-relation lookups, mostly by handing them to DataPickService,
 * and keeps a licence key for each tenant in Mongo. Many public methods are thin entry points:
 * overloads and renamed methods that forward to getApplicationsByCodes, getApplicationByCode,
 * getAppCodeByTypeAndCode or dataPickService.applicationRelations, with fixed type strings such as
 * "task" or "flow". Licence keys are fetched from IamService and upserted into the
 * tenantLicenseKey collection by tenantId, and getLicenseKey reads them back. The class holds no
 * state of its own beyond its injected collaborators.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.drarenor.athena.agiledataquery.clients.IamService;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.domain.app.ApplicationRelation;
import com.drarenor.athena.agiledataquery.dto.QueryApplicationsByCodesDTO;
import com.drarenor.athena.agiledataquery.dto.QueryApplicationsNameByCodeListDTO;
import com.drarenor.athena.agiledataquery.service.inner.DataPickService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.drarenor.athena.agiledataquery.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * The application catalogue answered here (IApplicationService by the same method names); KG answers the rest.
 */
@Service
public class ApplicationServiceImpl {

    /**
     * Name of the Mongo collection, not of a field; it holds the licence documents that
     * getLicenseKey and postSetLicenseKey share.
     */
    private static final String LICENSE_KEY = "tenantLicenseKey";

    /**
     * Injected without a qualifier, so it is the MongoTemplate bean Spring resolves by type; only
     * postAllApplications and the licence-key methods use it directly.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private DataPickService dataPickService;

    @Autowired
    private IamService iamService;

    /**
     * Passes null as the tenant, leaving DataPickService.tenantAppRelations to decide what a
     * missing tenant means.
     */
    public List<Application> getApplicationsByCodes(List<String> codes) throws DWBusinessException {
        return dataPickService.tenantAppRelations(codes, null);
    }

    /**
     * Tenant-less lookup; the two-argument overload below passes an explicit tenantId in the same
     * slot.
     */
    public Application getApplicationByCode(String appCode) throws DWBusinessException {
        return dataPickService.tenantAppRelation(appCode, null);
    }

    public Application getApplicationByCode(String appCode, String tenantId) throws DWBusinessException {
        return dataPickService.tenantAppRelation(appCode, tenantId);
    }

    /**
     * Same result as getApplicationByCode(appCode).
     */
    public Application getApplicationInfo(String appCode) throws DWBusinessException {
        return getApplicationByCode(appCode);
    }

    /**
     * Same lookup as getApplicationByCode, returned as Object.
     */
    public Object get(String appCode) throws DWBusinessException {
        return getApplicationByCode(appCode);
    }

    /**
     * Copies the set into a list, so the codes are passed in the set's iteration order; a null set
     * throws NullPointerException in the ArrayList constructor.
     */
    public Object getList(Set<String> appCodes) throws DWBusinessException {
        return getApplicationsByCodes(new ArrayList<>(appCodes));
    }

    /**
     * The request's codes are copied before the lookup; null codes throw NullPointerException at
     * the copy.
     */
    public Object postQueryApplicationsByCodes(QueryApplicationsByCodesDTO request) throws DWBusinessException {
        return getApplicationsByCodes(new ArrayList<>(request.getCodes()));
    }

    public List<Map<String, String>> postQueryApplicationsNameByCodeList(QueryApplicationsNameByCodeListDTO request) throws DWBusinessException {
        // Filters by appType only when the request sets one. Example: appType "A" keeps only apps
        // whose getAppType() equals "A", while a null appType keeps all of them; each kept app is
        // then reduced to a small code/name map.
        return getApplicationsByCodes(request.getCodes()).stream()
                .filter(app -> request.getAppType() == null || request.getAppType().equals(app.getAppType()))
                .map(app -> {
                    // LinkedHashMap keeps "code" ahead of "name" whenever the map is iterated or
                    // serialized.
                    Map<String, String> name = new LinkedHashMap<>();
                    name.put("code", app.getCode());
                    name.put("name", app.getName());
                    return name;
                }).collect(Collectors.toList());
    }

    public List<Application> postAllApplications() {
        // Reads Mongo directly rather than through DataPickService: it matches documents whose
        // tenantId is "SYSTEM" or null, and because $in with null also matches documents lacking
        // the field, tenant-less documents are included as well.
        return mongoTemplate.find(Query.query(Criteria.where("tenantId").in("SYSTEM", null)), Application.class);
    }

    public List<String> getNotCommonAppCode() {
        // Keeps apps whose commonApp is not Boolean.TRUE, so null and false both count as not
        // common; distinct drops repeated codes and keeps the first-seen order.
        return postAllApplications().stream().filter(app -> !Boolean.TRUE.equals(app.getCommonApp()))
                .map(Application::getCode).distinct().collect(Collectors.toList());
    }

    /**
     * getTaskCode through getVariableCode differ only in the relation type string they hand to
     * relationCodes; each returns distinct non-null codes.
     */
    public List<String> getTaskCode(String appCode) throws DWBusinessException {
        return relationCodes(appCode, "task");
    }

    public List<String> getMechanismCode(String appCode) throws DWBusinessException {
        return relationCodes(appCode, "mechanism");
    }

    public List<String> getMonitorRuleCode(String appCode) throws DWBusinessException {
        return relationCodes(appCode, "monitorRule");
    }

    public List<String> getFlowCode(String appCode) throws DWBusinessException {
        return relationCodes(appCode, "flow");
    }

    public List<String> getVariableCode(String appCode) throws DWBusinessException {
        return relationCodes(appCode, "variable");
    }

    public List<ApplicationRelation> getAppCodeByTypeAndCode(String type, String code) throws DWBusinessException {
        // Looks up relations of one type for a single code by wrapping it in an immutable
        // one-element list.
        return dataPickService.applicationRelations(type, Collections.singletonList(code));
    }

    public List<ApplicationRelation> getAppCodeByTaskCode(String taskCode) throws DWBusinessException {
        // The four getAppCodeBy... wrappers fix the type to task, mechanism, monitorRule or flow
        // and return every matching relation.
        return getAppCodeByTypeAndCode("task", taskCode);
    }

    public List<ApplicationRelation> getAppCodeByMechanismCode(String mechanismCode) throws DWBusinessException {
        return getAppCodeByTypeAndCode("mechanism", mechanismCode);
    }

    public List<ApplicationRelation> getAppCodeByMonitorRuleCode(String monitorRuleCode) throws DWBusinessException {
        return getAppCodeByTypeAndCode("monitorRule", monitorRuleCode);
    }

    public List<ApplicationRelation> getAppCodeByFlowCode(String flowCode) throws DWBusinessException {
        return getAppCodeByTypeAndCode("flow", flowCode);
    }

    public List<ApplicationRelation> getApplicationsByTypeAndCode(String type, String code) throws DWBusinessException {
        // Same result as getAppCodeByTypeAndCode(type, code).
        return getAppCodeByTypeAndCode(type, code);
    }

    public ApplicationRelation getApplicationByTypeAndCode(String type, String code) throws DWBusinessException {
        List<ApplicationRelation> relations = getAppCodeByTypeAndCode(type, code);
        // Returns only the first relation, so when several relations share the code, which one
        // wins depends on the order DataPickService returns; a null or empty list gives null.
        return CollectionUtils.isEmpty(relations) ? null : relations.get(0);
    }

    public List<ApplicationRelation> getApplicationByTypeAndCode(String type, List<String> codes) throws DWBusinessException {
        // List form of the lookup: the codes are passed through as given, with no copy and no
        // de-duplication.
        return dataPickService.applicationRelations(type, codes);
    }

    public ApplicationRelation getApplicationByTypeAndCode(String type, String code, String lang) throws DWBusinessException {
        // Localises the relation for lang in place; relation may be null at this point, and how
        // LanguageUtil.processLocaleLanguage treats null is left to that utility.
        ApplicationRelation relation = getApplicationByTypeAndCode(type, code);
        LanguageUtil.processLocaleLanguage(relation, lang);
        return relation;
    }

    public ApplicationRelation getApplicationByTypeAndCodeAndLang(String type, String code, String lang) throws DWBusinessException {
        // Same result as getApplicationByTypeAndCode(type, code, lang).
        return getApplicationByTypeAndCode(type, code, lang);
    }

    public List<ApplicationRelation> getApplicationRelationsByTypeAndCodeAndLang(String type, String code, String lang) throws DWBusinessException {
        List<ApplicationRelation> relations = getAppCodeByTypeAndCode(type, code);
        // Localises every relation of the list in place before it is returned.
        LanguageUtil.processLocaleLanguage(relations, lang);
        return relations;
    }

    /** the relations of the codes, by code */
    public Map<String, List<ApplicationRelation>> getApplicationRelationsMapByTypeAndCodesAndLang(String type, Set<String> codes, String lang) throws DWBusinessException {
        // The set is copied to a list, so the codes are queried in set iteration order.
        List<ApplicationRelation> relations = getApplicationByTypeAndCode(type, new ArrayList<>(codes));
        LanguageUtil.processLocaleLanguage(relations, lang);
        // LinkedHashMap keeps groups in first-seen order. Example: relations r1, r2 and r3 with
        // codes a, b and a give {a: [r1, r3], b: [r2]}. A relation with a null code makes
        // groupingBy throw NullPointerException.
        return relations.stream().collect(Collectors.groupingBy(ApplicationRelation::getCode, LinkedHashMap::new, Collectors.toList()));
    }

    public List<ApplicationRelation> getApplicationRelationByType(String type) throws DWBusinessException {
        // Filters the applicationRelation collection on type alone, through DataPickService.find
        // rather than the default template.
        return dataPickService.find(Collections.singletonMap("type", type), ApplicationRelation.class, "applicationRelation");
    }

    public Object getApplicationFunctionCtrlByAppCode(String appCode) throws DWBusinessException {
        // Null when no application is found; otherwise its functionCtrl is returned as is.
        Application application = getApplicationByCode(appCode);
        return application == null ? null : application.getFunctionCtrl();
    }

    public Application getAppByMechanismCode(String mechanismCode) throws DWBusinessException {
        // Two-step lookup: the first relation of the mechanism code, then that relation's appCode
        // resolved without a tenant; either step can end in null.
        ApplicationRelation relation = getApplicationByTypeAndCode("mechanism", mechanismCode);
        return relation == null ? null : getApplicationByCode(relation.getAppCode());
    }

    public List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String type, String appCode) throws DWBusinessException {
        // applicationRelations takes appCode before type; the trailing nulls leave the third
        // argument, tenantId and version unset, as the sibling overloads show those slots.
        return dataPickService.applicationRelations(appCode, type, null, null, null);
    }

    /** the controller passes the tenant first */
    public List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String tenantId, String type, String appCode) throws DWBusinessException {
        // Only tenantId fills the fourth slot; this three-string overload is told apart from the
        // two-string one by its arity.
        return dataPickService.applicationRelations(appCode, type, null, tenantId, null);
    }

    public List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String type, List<String> appCodes) throws DWBusinessException {
        // Same as the single-app form but for several app codes at once.
        return dataPickService.applicationRelations(appCodes, type, null, null, null);
    }

    public List<ApplicationRelation> getApplicationRelationByTypeAndAppCodeAndVersion(String type, String appCode, String version) throws DWBusinessException {
        // version goes in the fifth slot, and tenantId stays null.
        return dataPickService.applicationRelations(appCode, type, null, null, version);
    }

    public List<ApplicationRelation> postApplicationRelation(List<String> appCodes) throws DWBusinessException {
        // No type filter, so relations of every type for the given apps are returned.
        return dataPickService.applicationRelations(appCodes, null, null, null, null);
    }

    /** the licence key recorded for the tenant, or null */
    public Object getLicenseKey(String tenantId) {
        // Looks up the tenant's licence document; if several exist, findOne returns only one of
        // them.
        Document stored = mongoTemplate.findOne(Query.query(Criteria.where("tenantId").is(tenantId)), Document.class, LICENSE_KEY);
        // A missing licenseKey field gives null; getString casts, so a non-string value would
        // throw ClassCastException.
        return stored == null ? null : stored.getString("licenseKey");
    }

    public Object postSetLicenseKey() throws Exception {
        // Takes the tenant of the current request context from AthenaUtils.
        return postSetLicenseKey(AthenaUtils.getTenantId());
    }

    /** records the licence key IAM holds for the tenant's Athena application; none is recorded when IAM has none */
    public Object postSetLicenseKey(String tenantId) throws Exception {
        String licenseKey = iamService.getAthenaLicenceKey(tenantId);
        // A null or empty key returns null before Mongo is touched, so any key stored earlier is
        // kept as it is.
        if (StringUtils.isEmpty(licenseKey)) {
            return null;
        }
        // Updates licenseKey on the tenant's document, or inserts a new one; on insert Mongo
        // copies the equality on tenantId from the query into the new document, so it holds both
        // tenantId and licenseKey.
        mongoTemplate.upsert(Query.query(Criteria.where("tenantId").is(tenantId)), Update.update("licenseKey", licenseKey), LICENSE_KEY);
        return licenseKey;
    }

    private List<String> relationCodes(String appCode, String type) throws DWBusinessException {
        // Collects one app's related codes of one type, dropping nulls and duplicates in
        // first-seen order; for example, codes [t1, null, t1, t2] become [t1, t2].
        return dataPickService.applicationRelations(appCode, type, null, null, null).stream()
                .map(ApplicationRelation::getCode).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }
}
