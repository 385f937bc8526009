/*
 * Declares the lookups and updates for applications and their ApplicationRelation records:
 * fetching relations by type and code, optionally with a language or version, fetching Application
 * objects by code, mechanism or activity, and reading related task, monitor rule, mechanism and
 * flow codes. It also covers license keys, open-window definitions, customized configs and batch
 * relation updates through AppRelationBatchPo. Overloads differ mainly in whether they return one
 * relation, a list, or a map keyed by string. Checked exceptions vary by method: some declare
 * DWBusinessException, some Exception, and many none.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.domain.activity.Activity;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.domain.app.ApplicationRelation;
import com.drarenor.athena.agiledataquery.domain.definition.OpenWindowDefinition;
import com.drarenor.athena.agiledataquery.dto.ApplicationRelationByTypeAndCodeDTO;
import com.drarenor.athena.agiledataquery.dto.ApplicationRelationQueryDTO;
import com.drarenor.athena.agiledataquery.dto.QueryApplicationsByCodesDTO;
import com.drarenor.athena.agiledataquery.dto.QueryApplicationsNameByCodeListDTO;
import com.drarenor.athena.agiledataquery.dto.QueryDigitalStaffByCodeDTO;
import com.drarenor.athena.agiledataquery.po.AppRelationBatchPo;
import com.drarenor.athena.agiledataquery.po.ApplicationCustomizedConfig;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callers must check each method's throws clause, since overloads of the same name can differ in
 * which checked exception they declare.
 */
public interface IApplicationService {

    /**
     * 根据应用类型和应用编码获取指定应用内容
     * @param type
     * @param code 以;分隔多个字段，1-5个
     * @return
     */
    ApplicationRelation getApplicationByTypeAndCode(String type,String code) throws DWBusinessException;

    /**
     * Overload of the single-result lookup that also takes lang; it too declares
     * DWBusinessException.
     */
    ApplicationRelation getApplicationByTypeAndCode(String type, String code,String lang) throws DWBusinessException;

    /**
     * Takes a list of codes and returns a list of relations instead of one.
     */
    List<ApplicationRelation> getApplicationByTypeAndCode(String type, List<String> codes) throws DWBusinessException;

    /**
     * Adds an extract list of strings and returns a list rather than a single relation.
     */
    List<ApplicationRelation> getApplicationByTypeAndCode(String type, String code, List<String> extract) throws DWBusinessException;

    /**
     * Returns lists grouped under string keys and takes an Activity map keyed by string; unlike
     * the overloads above it declares no checked exception.
     */
    Map<String,List<ApplicationRelation>> getApplicationsMapByTypeAndCodes(String type, Set<String> codes, Map<String,Activity> activityMap);

    List<ApplicationRelation> getApplicationsByTypeAndCode(String app, String version);

    List<Application> getApplicationsByCodes(List<String> codes);

    /**
     * Both getApplicationByCode overloads return an Application rather than a relation and declare
     * DWBusinessException; the second adds lang.
     */
    Application getApplicationByCode(String app_code) throws DWBusinessException;

    Application getApplicationByCode(String app_code, String lang) throws DWBusinessException;

    Object getApplicationFunctionCtrlByBizCode(String intentFunctionCode);

    Object getApplicationFunctionCtrlByAppCode(String appCode);

    Object getApplicationRecommendations();

    Map<String, List<ApplicationRelation>> getApplicationRelationsMapByTypeAndCodesAndLang(String type, Set<String> appCodes, String lang);

    List<ApplicationRelation> getApplicationRelationsByTypeAndCodeAndLang(String type, String appCode, String lang);

    ApplicationRelation getApplicationByTypeAndCodeAndLang(String type, String app_code, String lang);

    /**
     * Returns one relation per string key instead of a list per key.
     */
    Map<String, ApplicationRelation> getApplicationRelationsMapByApplicationAndLang(List<String> applications, String lang);

    ApplicationRelation getApplicationRelationByApplicationAndLang(String application, String lang);

    /**
     * The overload below takes enterprise_id, product_code, edition and days; days is a primitive
     * long, so it cannot be null and callers must pass a number.
     */
    Object getLicenseKey(String appCode) throws Exception;

    Object getLicenseKey(String enterprise_id, String product_code, String edition, long days) throws Exception;

    /**
     * Paired with the overload taking platform_current_license; both declare Exception.
     */
    Object postSetLicenseKey() throws Exception;

    Object postSetLicenseKey(String platform_current_license) throws Exception;

    /**
     * 查询应用模型信息
     * @param code 应用code
     * @return
     */
    Object get(String code);

    /**
     * Takes a two-level map of string conditions and returns a two-level map whose leaves are
     * OpenWindowDefinition objects.
     */
    Map<String, Map<String, OpenWindowDefinition>> postOpenWinInfo(Map<String, Map<String, String>> condition) throws DWBusinessException;

    List<String> getVariableCode(String appCode) throws DWBusinessException;

    List<String> getMonitorRuleCode(String appCode) throws DWBusinessException;

    Object getList(Set<String> appCodes);

    Object getByNameAndTags(String name, List<String> tags);

    Object getApplicationMechanismByApplicationCode(String appCode);

    Object postApplicationMechanismByApplicationCodes(List<String> appCodes);

    Object getApplicationMechanismByMechanismCode(String mechanismCode);

    Application getApplicationInfo(String application_code);

    List<String> getTaskCode(String appCode);

    List<String> getMechanismCode(String appCode);

    List<ApplicationRelation> postApplicationRelationsByCodesAndType(ApplicationRelationQueryDTO applicationRelationQueryDTO);

    List<ApplicationRelation> getAppCodeByTaskCode(String taskCode);

    List<ApplicationRelation> getAppCodeByMechanismCode(String mechanismCode);

    List<ApplicationRelation> getAppCodeByMonitorRuleCode(String monitorRuleCode);

    List<ApplicationRelation> getApplicationRelation(List<String> appCodes, String lang);

    /**
     * The widest getApplicationRelation overload, taking type list, app codes, tenantId and lang;
     * it alone of the two declares DWBusinessException.
     */
    List<ApplicationRelation> getApplicationRelation(List<String> type, List<String> appCodes, String tenantId, String lang) throws DWBusinessException;

    List<ApplicationRelation> postApplicationRelation(List<String> type);

    List<String> getFlowCode(String appCode);

    List<ApplicationRelation> getAppCodeByFlowCode(String flowCode);

    List<String> getNotCommonAppCode();

    List<String> getMonitorRulesRelatedToTask(String taskCode) throws DWBusinessException;

    /**
     * The map values are raw List types, so element types are unchecked and callers must cast.
     */
    Map<String, List> postQueryDigitalStaffByCode(QueryDigitalStaffByCodeDTO queryDigitalStaffByCodeDTO);

    List<ApplicationRelation> getAppCodeByTypeAndCode(String type, String appCode);

    List<ApplicationRelation> getParadigmByTypeAndAppCode(String paradigm, String string);

    String getAppCodeByApplication(String application);

    List<ApplicationRelation> getApplicationRelationByTypeAndAppCodeAndVersion(String type, String appCode, String version);

    List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String type, String appCode);

    List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String type, List<String> appCodes);

    List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String type, String appCode, String lang);

    /**
     * Both this and postApplicationRelationByDDSM take AppRelationBatchPo, whose boxed flags may
     * be null.
     */
    Object postAppRelationUpdate(AppRelationBatchPo appRelationBatchPo);

    List<ApplicationRelation> getApplicationRelationByType(String type);

    /**
     * These two no-argument queries return ApplicationCustomizedConfig lists; the second is the
     * group variant.
     */
    List<ApplicationCustomizedConfig> postConfigByApplicationCustomized();
    List<ApplicationCustomizedConfig> postConfigByGroupApplicationCustomized();

    List<Application> postAllApplications();

    Object postApplicationRelationByTypeAndCode(ApplicationRelationByTypeAndCodeDTO applicationRelationByTypeAndCodeDTO);

    Object postApplicationRelationByDDSM(AppRelationBatchPo appRelationBatchPo);

    /**
     * Returns rows as string-to-string maps rather than typed objects.
     */
    List<Map<String, String>> postQueryApplicationsNameByCodeList(QueryApplicationsNameByCodeListDTO queryApplicationsNameByCodeListDTO);

    Application getAppByMechanismCode(String mechanismCode);

    Application getAppByActivityId(String activityId);

    Object postQueryApplicationsByCodes(QueryApplicationsByCodesDTO queryApplicationsByCodesDTO);
}
