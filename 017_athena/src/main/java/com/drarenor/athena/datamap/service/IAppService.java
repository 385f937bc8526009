/*
 * Declares the /app contract. It covers lookups of Application and ApplicationRelation records by
 * type, code, language, tenant, tenant version, and related task, mechanism, monitor rule, flow or
 * activity codes. It also covers license-key calls, batch relation updates, customized
 * configuration queries and an expiry check. Each path mirrors the method name after its get or
 * post prefix, and that prefix matches the declared HTTP method. Every GET takes only scalar
 * arguments, while collections, maps and DTOs always come through POST, often as one
 * ApplicationRelationQueryDTO marked with Spring's @RequestBody. Seven methods carry
 * @AllowAnonymous, and two of those are also marked @ScheduledCall.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.annotation.ScheduledCall;
import com.drarenor.athena.datamap.povo.CheckAppExpirePo;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.app.FunctionCtrl;
import com.drarenor.athena.kg.domain.ApplicationCustomizedConfig;
import com.drarenor.athena.kg.domain.OpenWindowDefinition;
import com.drarenor.athena.kg.dto.AppRelationBatchPo;
import com.drarenor.athena.kg.dto.ApplicationRelationQueryDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.web.bind.annotation.RequestBody;

@DWRestfulService
public interface IAppService extends DWService {
    /**
     * Returns one ApplicationRelation for a type and code. getApplicationsByTypeAndCode takes the
     * same two arguments but returns a list.
     */
    @DWRequestMapping(path = "/app/applicationByTypeAndCode", method = DWRequestMethod.GET)
    ApplicationRelation getApplicationByTypeAndCode(String type, String code) throws DWBusinessException;

    /**
     * It has the same parameters as getApplicationByTypeAndCodeAndLang but is bound to its own
     * path, which ends in the digit 1.
     */
    @DWRequestMapping(path = "/app/applicationByTypeAndCodeAndLang1", method = DWRequestMethod.GET)
    ApplicationRelation getApplicationByTypeAndCodeAndLang1(String type, String code, String lang) throws DWBusinessException;

    /**
     * Returns relations grouped into lists under String keys. The grouping key is not fixed by
     * this signature.
     */
    @DWRequestMapping(path = "/app/applicationsMapByTypeAndCodesAndActivityMap", method = DWRequestMethod.POST)
    Map<String, List<ApplicationRelation>> postApplicationsMapByTypeAndCodesAndActivityMap(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws DWBusinessException;

    /**
     * It uses the same DTO and the same keyed-list return shape as the ActivityMap variant above,
     * on a separate path.
     */
    @DWRequestMapping(path = "/app/applicationsMapByTypeAndCodes", method = DWRequestMethod.POST)
    Map<String, List<ApplicationRelation>> postApplicationsMapByTypeAndCodes(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws DWBusinessException;

    /**
     * Returns one flat list instead of a keyed map.
     */
    @DWRequestMapping(path = "/app/applicationByTypeAndCodeList", method = DWRequestMethod.POST)
    List<ApplicationRelation> postApplicationByTypeAndCodeList(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws DWBusinessException;

    /**
     * Adds a sub-type to the criteria carried in the same DTO type.
     */
    @DWRequestMapping(path = "/app/applicationByTypeAndSubTypeAndCodeList", method = DWRequestMethod.POST)
    List<ApplicationRelation> postApplicationByTypeAndSubTypeAndCodeList(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws DWBusinessException;

    /**
     * List counterpart of getApplicationByTypeAndCode, so one type and code can yield several
     * relations.
     */
    @DWRequestMapping(path = "/app/applicationsByTypeAndCode", method = DWRequestMethod.GET)
    List<ApplicationRelation> getApplicationsByTypeAndCode(String type, String code) throws DWBusinessException;

    /**
     * Accepts any Collection of codes, so either a List or a Set fits the signature.
     */
    @DWRequestMapping(path = "/app/applicationsByCodes", method = DWRequestMethod.POST)
    List<Application> postApplicationsByCodes(Collection<String> codes) throws DWBusinessException;

    /**
     * Looks up a single Application by its code alone. The tenant-scoped form follows.
     */
    @DWRequestMapping(path = "/app/applicationByCode", method = DWRequestMethod.GET)
    Application getApplicationByCode(String code) throws DWBusinessException;

    /**
     * Adds tenantId next to the code, and both are passed as plain Strings.
     */
    @DWRequestMapping(path = "/app/applicationByCodeAndTenantId", method = DWRequestMethod.GET)
    Application getApplicationByCodeAndTenantId(String code, String tenantId) throws DWBusinessException;

    /**
     * Both FunctionCtrl lookups return a single object. This one keys on a business code, and the
     * next keys on an application code.
     */
    @DWRequestMapping(path = "/app/applicationFunctionCtrlByBizCode", method = DWRequestMethod.GET)
    FunctionCtrl getApplicationFunctionCtrlByBizCode(String bizCode) throws DWBusinessException;

    @DWRequestMapping(path = "/app/applicationFunctionCtrlByAppCode", method = DWRequestMethod.GET)
    FunctionCtrl getApplicationFunctionCtrlByAppCode(String appCode) throws DWBusinessException;

    /**
     * Takes no arguments and returns raw, untyped Maps, so callers must cast each element's keys
     * and values.
     */
    @DWRequestMapping(path = "/app/applicationRecommendations", method = DWRequestMethod.GET)
    List<Map> getApplicationRecommendations() throws DWBusinessException;

    @DWRequestMapping(path = "/app/applicationRelationsMapByTypeAndCodesAndLang", method = DWRequestMethod.POST)
    Map<String, List<ApplicationRelation>> postApplicationRelationsMapByTypeAndCodesAndLang(@RequestBody ApplicationRelationQueryDTO queryDTO) throws DWBusinessException;

    /**
     * Returns every relation matching type, code and lang. getApplicationByTypeAndCodeAndLang
     * returns a single relation for the same three arguments.
     */
    @DWRequestMapping(path = "/app/applicationRelationsByTypeAndCodeAndLang", method = DWRequestMethod.GET)
    List<ApplicationRelation> getApplicationRelationsByTypeAndCodeAndLang(String type, String code, String lang) throws DWBusinessException;

    @DWRequestMapping(path = "/app/applicationByTypeAndCodeAndLang", method = DWRequestMethod.GET)
    ApplicationRelation getApplicationByTypeAndCodeAndLang(String type, String code, String lang) throws DWBusinessException;

    /**
     * Returns one relation per String key, unlike the type-and-code map queries, which return a
     * list under each key.
     */
    @DWRequestMapping(path = "/app/applicationRelationsMapByApplicationAndLang", method = DWRequestMethod.POST)
    Map<String, ApplicationRelation> postApplicationRelationsMapByApplicationAndLang(@RequestBody ApplicationRelationQueryDTO queryDTO) throws DWBusinessException;

    /**
     * Single-application counterpart of the map query above, taking application and lang as plain
     * Strings.
     */
    @DWRequestMapping(path = "/app/applicationRelationByApplicationAndLang", method = DWRequestMethod.GET)
    ApplicationRelation getApplicationRelationByApplicationAndLang(String application, String lang) throws DWBusinessException;

    @DWRequestMapping(path = "/app/licenseKey", method = DWRequestMethod.GET)
    @AllowAnonymous
    Object getLicenseKey(String appCode) throws Exception;

    /**
     * time is a primitive long, so unlike the three String arguments it can never arrive as null.
     */
    @DWRequestMapping(path = "/app/licenseKeyByTenantIdAndRequestFromAndKeyAndTime", method = DWRequestMethod.GET)
    @AllowAnonymous
    Object getLicenseKeyByTenantIdAndRequestFromAndKeyAndTime(String tenantId, String requestFrom, String key, long time) throws Exception;

    @DWRequestMapping(path = "/app/setLicenseKey", method = DWRequestMethod.POST)
    Object postSetLicenseKey() throws Exception;

    @DWRequestMapping(path = "/app/setLicenseKeyByTenantId", method = DWRequestMethod.POST)
    @AllowAnonymous
    Object postSetLicenseKeyByTenantId(String tenantId) throws Exception;

    /**
     * Mapped to the bare /app path, it returns a plain Object for one code, while postList takes
     * several codes.
     */
    @DWRequestMapping(path = "/app", method = DWRequestMethod.GET)
    Object get(String appCode) throws Exception;

    /**
     * Takes a Set, so the codes it receives can hold no duplicates.
     */
    @DWRequestMapping(path = "/app/list", method = DWRequestMethod.POST)
    Object postList(Set<String> appCodes) throws Exception;

    /**
     * Reuses ApplicationRelationQueryDTO for a name-and-tags query but returns an untyped Object.
     */
    @DWRequestMapping(path = "/app/byNameAndTags", method = DWRequestMethod.POST)
    Object postByNameAndTags(@RequestBody ApplicationRelationQueryDTO queryDTO) throws Exception;

    /**
     * Returns the Application for one code, like getApplicationByCode, on a separate path.
     */
    @DWRequestMapping(path = "/app/applicationInfo", method = DWRequestMethod.GET)
    Application getApplicationInfo(String appCode) throws DWBusinessException;

    /**
     * This method and the mechanism, monitor rule, flow and variable code reads each return a list
     * of code Strings. The appCodeBy methods go the other way and return ApplicationRelation
     * lists.
     */
    @DWRequestMapping(path = "/app/taskCode", method = DWRequestMethod.GET)
    List<String> getTaskCode(String appCode) throws DWBusinessException;

    @DWRequestMapping(path = "/app/mechanismCode", method = DWRequestMethod.GET)
    List<String>  getMechanismCode(String appCode) throws DWBusinessException;

    @DWRequestMapping(path = "/app/monitorRuleCode", method = DWRequestMethod.GET)
    List<String> getMonitorRuleCode(String appCode) throws DWBusinessException;
    
    /**
     * Codes and type travel inside the DTO, and the result comes back as one flat list.
     */
    @DWRequestMapping(path = "/app/applicationRelationsByCodesAndType", method = DWRequestMethod.POST)
    List<ApplicationRelation> postApplicationRelationsByCodesAndType(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws DWBusinessException;

	 /**
	  * Reverse of getTaskCode: it starts from a task code and returns ApplicationRelation entries
	  * rather than bare code Strings.
	  */
	 @DWRequestMapping(path = "/app/appCodeByTaskCode", method = DWRequestMethod.GET)
    List<ApplicationRelation> getAppCodeByTaskCode(String taskCode) throws DWBusinessException;

	 @DWRequestMapping(path = "/app/appCodeByMechanismCode", method = DWRequestMethod.GET)
    List<ApplicationRelation> getAppCodeByMechanismCode(String mechanismCode) throws DWBusinessException;
    
	 @DWRequestMapping(path = "/app/appCodeByMonitorRuleCode", method = DWRequestMethod.GET)
     List<ApplicationRelation> getAppCodeByMonitorRuleCode(String monitorRuleCode) throws DWBusinessException;

     /**
      * Filters by codes and tenant version, both carried in the DTO.
      */
     @DWRequestMapping(path = "/app/applicationRelationByCodesAndTenantVersion", method = DWRequestMethod.POST)
     List<ApplicationRelation> postApplicationRelationByCodesAndTenantVersion(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws DWBusinessException;

     /**
      * Combines application codes, codes, type and sub-type in one DTO query.
      */
     @DWRequestMapping(path = "/app/applicationRelationByAppCodesAndCodesAndTypeAndSubType", method = DWRequestMethod.POST)
     List<ApplicationRelation> postApplicationRelationByAppCodesAndCodesAndTypeAndSubType(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws DWBusinessException;

     /**
      * Takes a plain list of ids instead of a query DTO and returns a relation list.
      */
     @DWRequestMapping(path = "/app/applicationRelation", method = DWRequestMethod.POST)
     List<ApplicationRelation> postApplicationRelation(List<String> ids) throws DWBusinessException;

     @DWRequestMapping(path = "/app/flowCode", method = DWRequestMethod.GET)
     List<String> getFlowCode(String appCode) throws DWBusinessException;

     @DWRequestMapping(path = "/app/appCodeByFlowCode", method = DWRequestMethod.GET)
     List<ApplicationRelation> getAppCodeByFlowCode(String flowCode) throws DWBusinessException;

     /**
      * Its parameter is named code rather than appCode, unlike the other code-list reads.
      */
     @DWRequestMapping(path = "/app/variableCode", method = DWRequestMethod.GET)
     List<String> getVariableCode(String code) throws DWBusinessException;

     @ScheduledCall
     @DWRequestMapping(path = "/app/allAppCode", method = DWRequestMethod.GET)
     @AllowAnonymous
     List<String> getAllAppCode() throws DWBusinessException;

     /**
      * No-argument list read that carries neither the anonymous mark nor the scheduled mark.
      */
     @DWRequestMapping(path = "/app/notCommonAppCode", method = DWRequestMethod.GET)
     List<String>  getNotCommonAppCode() throws DWBusinessException;

     /**
      * Declares the broad checked Exception, as does each method after it up to
      * getApplicationRelationByTenantIdAndTypeAndAppCode, which returns to DWBusinessException.
      */
     @DWRequestMapping(path = "/app/appCodeByTypeAndCode", method = DWRequestMethod.GET)
     List<ApplicationRelation> getAppCodeByTypeAndCode(String type,String code) throws Exception;

     /**
      * Its second parameter is appCode, whereas getAppCodeByTypeAndCode takes a type and a general
      * code.
      */
     @DWRequestMapping(path = "/app/paradigmByTypeAndAppCode", method = DWRequestMethod.GET)
     List<ApplicationRelation> getParadigmByTypeAndAppCode(String type, String appCode) throws Exception;
     /**
      * 根据appCode查应用开窗信息
      * @param appCodes
      * @return
      * @throws Exception
      */
     @DWRequestMapping(path = "/app/openWinInfo", method = DWRequestMethod.POST)
     Map<String, Map<String, OpenWindowDefinition>> postOpenWinInfo(Map<String, Map<String, String>> appCodes) throws Exception;

     /**
      * 根据applicationName查询applicationCode
      * @param application
      * @return
      * @throws Exception
      */
     @DWRequestMapping(path = "/app/appCodeByApplication", method = DWRequestMethod.GET)
     String getAppCodeByApplication(String application)throws Exception;
     
     /**
      * 根据lang和appCode查询ApplicationRelation
      * @param lang
      * @param appCode
      * @return
      * @throws Exception
      */
     @ScheduledCall
     @AllowAnonymous
     @DWRequestMapping(path = "/app/applicationRelationByTypeAndAppCode", method = DWRequestMethod.GET)
     List<ApplicationRelation> getApplicationRelationByTypeAndAppCode(String lang, String appCode)throws Exception;

     /**
      * 根据lang、appCode和租户版本查询ApplicationRelation
      * @param lang
      * @param appCode
      * @param tenantVersion
      * @return
      * @throws Exception
      */
     @DWRequestMapping(path = "/app/applicationRelationByTypeAndAppCodeAndVersion", method = DWRequestMethod.GET)
     List<ApplicationRelation> getApplicationRelationByTypeAndAppCodeAndVersion(String lang, String appCode, String tenantVersion)throws Exception;

     /**
      * 根据查询条件批量查询ApplicationRelation
      * @param applicationRelationQueryDTO
      * @return
      * @throws Exception
      */
     @DWRequestMapping(path="/app/applicationRelationByTypeAndAppCodes", method = DWRequestMethod.POST)
     List<ApplicationRelation> postApplicationRelationByTypeAndAppCodes(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws Exception;

     /**
      * 根据查询条件查询ApplicationRelation
      * @param applicationRelationQueryDTO
      * @return
      * @throws Exception
      */
     @DWRequestMapping(path="/app/queryApplicationRelationByTypeAndAppCode", method = DWRequestMethod.POST)
     List<ApplicationRelation> postQueryApplicationRelationByTypeAndAppCode(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO) throws Exception;

     /**
      * 查询APP名称信息(by tenatid and type and appCode)
      * @param tenantId
      * @param type
      * @param appCode
      * @throws DWBusinessException
      */
     @DWRequestMapping(path = "/app/applicationRelationByTenantIdAndTypeAndAppCode", method = DWRequestMethod.GET)
     List<ApplicationRelation> getApplicationRelationByTenantIdAndTypeAndAppCode(String tenantId, String type, String appCode)throws DWBusinessException;
     /**
      * 批次更新ApplicationRelation
      * @param appRelationBatchPo
      * @return
      * @throws Exception
      */
     @DWRequestMapping(path = "/app/appRelationUpdate", method = DWRequestMethod.POST)
     Object postAppRelationUpdate(AppRelationBatchPo appRelationBatchPo)throws Exception;

     /**
      * 根据lang获取ApplicationRelation
      * @param lang
      * @return
      * @throws Exception
      */
     @DWRequestMapping(path = "/app/applicationRelationByType", method = DWRequestMethod.GET)
     List<ApplicationRelation> getApplicationRelationByType(String lang)throws Exception;

     /**
      * 查询组件化客制化资料
      * @return
      * @throws DWBusinessException
      */
     @DWRequestMapping(path = "/app/configByApplicationCustomized", method = DWRequestMethod.POST)
     List<ApplicationCustomizedConfig> postConfigByApplicationCustomized() throws DWBusinessException;

     /**
      * 查询组件化客制化资料(按照数字化经营分组)
      * @return
      * @throws DWBusinessException
      */
     @DWRequestMapping(path = "/app/configByGroupApplicationCustomized", method = DWRequestMethod.POST)
     List<ApplicationCustomizedConfig> postConfigByGroupApplicationCustomized() throws DWBusinessException;
     /**
      * 查询所有组件资料
      * @return
      */
     @DWRequestMapping(path = "/app/allApplications", method = DWRequestMethod.POST)
     @AllowAnonymous
     List<Application> postAllApplications();
     /**
      * 查询组件資料
      * @param type
      * @param code
      * @param lang
      * @return
      * @throws DWBusinessException
      */
     @DWRequestMapping(path = "/app/applicationRelationByTypeAndCode", method = DWRequestMethod.POST)
     @AllowAnonymous
     Object postApplicationRelationByTypeAndCode(String type, String code, String lang) throws DWBusinessException;

     /**
      * 查询組件資料
      * @param appRelationBatchPos
      * @return
      * @throws DWBusinessException
      */
     @DWRequestMapping(path = "/app/applicationRelationByDDSM", method = DWRequestMethod.POST)
     Object postApplicationRelationByDDSM(AppRelationBatchPo appRelationBatchPos) throws DWBusinessException;
     /**
      * 根据application编码列表查询应用名称
      * @param applicationList
      * @param limit
      * @return
      * @throws DWBusinessException
      */
     @DWRequestMapping(path="/app/queryApplicationsNameByCodeList", method = DWRequestMethod.POST)
     List<Map<String, String>> postQueryApplicationsNameByCodeList(List<String> applicationList, Integer limit) throws DWBusinessException;
     /**
      * Starts from a mechanism code like getAppCodeByMechanismCode, but returns a single
      * Application instead of a relation list.
      */
     @DWRequestMapping(path="/app/appByMechanismCode", method = DWRequestMethod.GET)
     Application getAppByMechanismCode(String mechanismCode)  throws DWBusinessException;
     /**
      * Resolves the Application directly from an activity id.
      */
     @DWRequestMapping(path = "/app/appByActivityId", method = DWRequestMethod.GET)
     Application getAppByActivityId(String activityId) throws DWBusinessException;
     /**
      * Takes a CheckAppExpirePo and returns a plain Object, so the caller must cast the result.
      */
     @DWRequestMapping(path="/app/checkAppExpire", method = DWRequestMethod.POST)
     Object postCheckAppExpire(CheckAppExpirePo checkAppExpirePo)  throws DWBusinessException;
}
