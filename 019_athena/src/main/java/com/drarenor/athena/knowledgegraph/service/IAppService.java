/*
 * Declares the application lookup contract: applications by code, application relations by type
 * and code with optional language, tenant or version, function controls, and the task, mechanism,
 * flow, monitor-rule and variable codes tied to an app. It also covers license keys and batch
 * relation updates. Many lookups come in a single-code form and a collection form, and the
 * collection forms return either lists or String-keyed maps. Most methods throw
 * DWBusinessException or Exception. postAllApplications and postQueryApplicationsByCodes declare
 * neither.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.annotation.ScheduledCall;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.app.FunctionCtrl;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kg.domain.ApplicationCustomizedConfig;
import com.drarenor.athena.kg.domain.OpenWindowDefinition;
import com.drarenor.athena.knowledgegraph.dto.ApplicationRelationQueryDTO;
import com.drarenor.athena.knowledgegraph.po.AppRelationBatchPo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.web.bind.annotation.RequestBody;

public interface IAppService extends DWService {

    /**
     * Returns a single relation. The overload below adds a language argument.
     */
    ApplicationRelation getApplicationByTypeAndCode(String relationType, String code) throws DWBusinessException;

    ApplicationRelation getApplicationByTypeAndCode(String relationType, String code, String lang) throws DWBusinessException;

    /**
     * Batch form that returns a map. Each map value is a list of relations rather than a single
     * one.
     */
    Map<String, List<ApplicationRelation>> getApplicationsMapByTypeAndCodes(String type, Collection<String> codes) throws DWBusinessException;

    /**
     * Same as the overload above, plus a String-to-Activity map passed in.
     */
    Map<String, List<ApplicationRelation>> getApplicationsMapByTypeAndCodes(String type, Collection<String> codes, Map<String, Activity> activityMap) throws DWBusinessException;

    /**
     * List-returning batch forms. The parameter order differs between them: the second puts lang
     * before codes, so check the order when switching overloads.
     */
    List<ApplicationRelation> getApplicationByTypeAndCode(String type, List<String> codes) throws DWBusinessException;

    List<ApplicationRelation> getApplicationByTypeAndCode(String type, String lang, List<String> codes) throws DWBusinessException;

    /**
     * Takes a single code but returns a list, where getApplicationByTypeAndCode with the same
     * parameter types returns one relation.
     */
    List<ApplicationRelation> getApplicationsByTypeAndCode(String relationType, String code) throws DWBusinessException;

    List<Application> getApplicationsByCodes(Collection<String> codes) throws DWBusinessException;

    Application getApplicationByCode(String appCode) throws DWBusinessException;

    Application getApplicationByCode(String appCode, String tenant) throws DWBusinessException;

    FunctionCtrl getApplicationFunctionCtrlByBizCode(String bizCode) throws DWBusinessException;

    FunctionCtrl getApplicationFunctionCtrlByAppCode(String appCode) throws DWBusinessException;

    List<Map> getApplicationRecommendations() throws DWBusinessException;

    Map<String, List<ApplicationRelation>> getApplicationRelationsMapByTypeAndCodesAndLang(String type, Collection<String> bizCodes, String lang) throws DWBusinessException;

    List<ApplicationRelation> getApplicationRelationsByTypeAndCodeAndLang(String type, String bizCode, String lang) throws DWBusinessException;

    ApplicationRelation getApplicationByTypeAndCodeAndLang(String type, String bizCode, String lang) throws DWBusinessException;

    Map<String, ApplicationRelation> getApplicationRelationsMapByApplicationAndLang(Collection<String> appCodes, String lang) throws DWBusinessException;

    ApplicationRelation getApplicationRelationByApplicationAndLang(String appCode, String lang) throws DWBusinessException;

    /**
     * Takes one encrypted string. The overload below takes code, product name, product version and
     * a long issue time instead.
     */
    @AllowAnonymous
    Object getLicenseKey(String encryptedData) throws Exception;

    @AllowAnonymous
    Object getLicenseKey(String code, String productName, String productVersion, long issueTime) throws Exception;

    /**
     * The no-argument postSetLicenseKey lacks AllowAnonymous, while the one-code form below
     * carries it.
     */
    Object postSetLicenseKey() throws Exception;

    @AllowAnonymous
    Object postSetLicenseKey(String code) throws Exception;

    Object get(String appCode) throws Exception;

    Object getList(Set<String> appCodes) throws Exception;

    Object getByNameAndTags(String appName, List<String> tags) throws Exception;

    Object getApplicationMechanismByApplicationCode(String appCode) throws Exception;

    Object postApplicationMechanismByApplicationCodes(List<String> appCodeList) throws Exception;

    Object getApplicationMechanismByMechanismCode(String mechanismCode) throws Exception;

    Application getApplicationInfo(String appCode) throws DWBusinessException;

    List<String> getTaskCode(String appCode) throws DWBusinessException;

    List<String> getMechanismCode(String appCode) throws DWBusinessException;

    List<String> getMonitorRuleCode(String appCode) throws DWBusinessException;

    /**
     * The parameter carries Spring's RequestBody annotation, the only parameter in this interface
     * that does.
     */
    List<ApplicationRelation> postApplicationRelationsByCodesAndType(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws DWBusinessException;

    List<ApplicationRelation> getAppCodeByTaskCode(String taskCode) throws DWBusinessException;

    List<ApplicationRelation> getAppCodeByMechanismCode(String mechanismCode) throws DWBusinessException;

    List<ApplicationRelation> getAppCodeByMonitorRuleCode(String monitorRuleCode) throws DWBusinessException;

    /**
     * Two overloads: this one takes task codes and one type, and the next takes lists of codes and
     * types plus a tenant and a language.
     */
    List<ApplicationRelation> getApplicationRelation(List<String> taskCodes, String type) throws DWBusinessException;

    List<ApplicationRelation> getApplicationRelation(List<String> codes, List<String> types, String tenantId, String lang) throws DWBusinessException;

    List<ApplicationRelation> postApplicationRelation(List<String> appCodes) throws DWBusinessException;

    List<String> getFlowCode(String appCode) throws DWBusinessException;

    List<ApplicationRelation> getAppCodeByFlowCode(String flowCode) throws DWBusinessException;

    List<String> getVariableCode(String appCode) throws DWBusinessException;

    /**
     * Marked both AllowAnonymous and ScheduledCall. Only one other method here carries both: the
     * single-code getApplicationRelationByTypeAndAppCode.
     */
    @AllowAnonymous
    @ScheduledCall
    List<String> getAllAppCode() throws DWBusinessException;

    List<String> getNotCommonAppCode() throws DWBusinessException;

    List<String> getMonitorRulesRelatedToTask(String taskCode) throws DWBusinessException;

    Map<String, List> postQueryDigitalStaffByCode(Set<String> keyArr, Set<String> secondaryRelationArr) throws DWBusinessException;

    List<Application> getEnhanceByAppCode(String appCode) throws DWBusinessException;

    List<Application> getEnhanceByMechanismCode(String mechanismCode) throws DWBusinessException;

    List<ApplicationRelation> getAppCodeByTypeAndCode(String type, String code) throws Exception;

    List<ApplicationRelation> getParadigmByTypeAndAppCode(String type, String appCode) throws Exception;

    /**
     * Takes a two-level String map and returns a two-level map whose leaf values are
     * OpenWindowDefinition objects.
     */
    Map<String, Map<String, OpenWindowDefinition>> postOpenWinInfo(Map<String, Map<String, String>> openWindowInfoMap) throws Exception;

    String getAppCodeByApplication(String applciationName) throws Exception;

    /**
     * getApplicationRelationByTypeAndAppCode has three overloads: this single-code one, a key-list
     * one and a language one. Only this form carries AllowAnonymous and ScheduledCall, and only
     * the language form narrows its throws clause to DWBusinessException.
     */
    @AllowAnonymous
    @ScheduledCall
    List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String type, String bizCode) throws Exception;

    List<ApplicationRelation> getApplicationRelationByTypeAndAppCodeAndVersion(String type, String appCode, String version) throws Exception;

    List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String type, List<String> keyList) throws Exception;

    /**
     * Same parameter types as the key-list overload of getApplicationRelationByTypeAndAppCode,
     * exposed under a post-prefixed name.
     */
    List<ApplicationRelation> postQueryApplicationRelationByTypeAndAppCode(String type, List<String> keyList) throws Exception;

    List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String type, String appCode, String lang) throws DWBusinessException;

    Object postAppRelationUpdate(AppRelationBatchPo config) throws Exception;

    List<ApplicationRelation> getApplicationRelationByType(String relationType) throws Exception;

    List<ApplicationCustomizedConfig> postConfigByApplicationCustomized() throws DWBusinessException;

    List<ApplicationCustomizedConfig> postConfigByGroupApplicationCustomized() throws DWBusinessException;

    /**
     * Declares no checked exception, unlike almost every other lookup in this interface.
     */
    @AllowAnonymous
    List<Application> postAllApplications();

    @AllowAnonymous
    Object postApplicationRelationByTypeAndCode(String type, String tenantId, String appCode) throws DWBusinessException;

    /**
     * Takes the same AppRelationBatchPo as postAppRelationUpdate, but declares only
     * DWBusinessException rather than Exception.
     */
    Object postApplicationRelationByDDSM(AppRelationBatchPo config) throws DWBusinessException;

    /**
     * showOnProduct is a boxed Integer, so null is allowed by the signature.
     */
    List<Map<String, String>> postQueryApplicationsNameByCodeList(List<String> codeList, Integer showOnProduct) throws DWBusinessException;

    Application getAppByMechanismCode(String mechanismCode) throws DWBusinessException;

    Application getAppByActivityId(String activityId) throws DWBusinessException;

    /**
     * Takes a Set of app codes and, like postAllApplications, declares no checked exception.
     */
    Object postQueryApplicationsByCodes(Set<String> appCodeSet);


}
