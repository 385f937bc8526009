/*
 * Exposes the knowledge graph's application queries and updates over HTTP under one base path.
 * Every handler turns query parameters or a request body into one call on the injected application
 * service and returns that call's result directly as the response body. Several handlers pick
 * between service overloads depending on which optional inputs are present. The two license-key
 * handlers read named fields out of a fastjson object body. The only state is the shared service
 * reference, so the handlers can be called in any order.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.agiledataquery.domain.activity.Activity;
import com.drarenor.athena.agiledataquery.dto.ApplicationRelationByTypeAndCodeDTO;
import com.drarenor.athena.agiledataquery.dto.ApplicationRelationQueryDTO;
import com.drarenor.athena.agiledataquery.dto.QueryApplicationsByCodesDTO;
import com.drarenor.athena.agiledataquery.dto.QueryApplicationsNameByCodeListDTO;
import com.drarenor.athena.agiledataquery.dto.QueryDigitalStaffByCodeDTO;
import com.drarenor.athena.agiledataquery.po.AppRelationBatchPo;
import com.drarenor.athena.agiledataquery.service.IApplicationService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handlers are declared to return Object, so each response body has whatever shape the chosen
 * service method returns, serialized by Spring's message converters.
 */
@RestController
@RequestMapping(value = "/restful/service/knowledgegraph/app")
public class ApplicationController {

    /**
     * Field-injected singleton shared by every request; the controller adds no caching or locking
     * of its own.
     */
    @Autowired
    private IApplicationService applicationService;

    /**
     * Chooses among three service overloads. A non-empty codeList wins: the call becomes (type,
     * subType, codeList), and code and lang are ignored. Otherwise a non-empty lang selects (type,
     * code, lang), and if lang is also absent the call is (type, code). Because code is required,
     * a request carrying only codeList is rejected by Spring before this method runs. Example:
     * type=A&code=B&codeList=x,y calls the list overload with subType null.
     */
    @GetMapping(value = "/applicationByTypeAndCode")
    public Object getApplicationByTypeAndCode(@RequestParam String type, @RequestParam String code, @RequestParam(required = false) String lang,@RequestParam(required = false) String subType,@RequestParam(required = false) List<String> codeList){
        // CollectionUtils.isEmpty treats both an absent parameter (null) and an empty list as
        // empty, so either one falls through to the single-code branches.
        if(!CollectionUtils.isEmpty(codeList)){
            return applicationService.getApplicationByTypeAndCode(type,subType,codeList);
        }else{
            // StringUtils.isEmpty is true only for null or "", so lang=" " counts as present and
            // is passed through as the language.
            if(!StringUtils.isEmpty(lang)){
                return applicationService.getApplicationByTypeAndCode(type,code,lang);
            }else{
                return applicationService.getApplicationByTypeAndCode(type,code);
            }
        }

    }

    /**
     * activityMap arrives as a JSON text in a query parameter. It is parsed with a TypeReference
     * so its values become Activity objects keyed by string. Malformed JSON makes fastjson throw
     * here, before the service is reached.
     */
    @GetMapping(value = "/applicationsMapByTypeAndCodes")
    public Object getApplicationsMapByTypeAndCodes(@RequestParam String type, @RequestParam Set<String> codes, @RequestParam(required = false) String activityMap){
        return applicationService.getApplicationsMapByTypeAndCodes(type,codes,JSON.parseObject(activityMap, new TypeReference<Map<String, Activity>>(){}));
    }

    @GetMapping(value = "/applicationsByTypeAndCode")
    public Object getApplicationsByTypeAndCode(@RequestParam String type, @RequestParam String code){
        return applicationService.getApplicationsByTypeAndCode(type,code);
    }

    /**
     * Spring binds codes from either a comma-separated value or repeated parameters. The list
     * keeps order and duplicates, unlike the Set parameters used by other handlers.
     */
    @GetMapping(value = "/applicationsByCodes")
    public Object getApplicationsByCodes(@RequestParam List<String> codes){
        return applicationService.getApplicationsByCodes(codes);
    }

    /**
     * A null or empty tenantId selects the one-argument lookup; any other value, including
     * whitespace, selects the tenant-scoped overload.
     */
    @GetMapping(value = "/applicationByCode")
    public Object getApplicationByCode(@RequestParam String code,@RequestParam(required = false) String tenantId){
        if(StringUtils.isEmpty(tenantId)) {
            return applicationService.getApplicationByCode(code);
        }else {
            return applicationService.getApplicationByCode(code,tenantId);
        }
    }

    @GetMapping(value = "/applicationFunctionCtrlByBizCode")
    public Object getApplicationFunctionCtrlByBizCode(@RequestParam String code){
        return applicationService.getApplicationFunctionCtrlByBizCode(code);
    }

    @GetMapping(value = "/applicationFunctionCtrlByAppCode")
    public Object getApplicationFunctionCtrlByAppCode(@RequestParam String code){
        return applicationService.getApplicationFunctionCtrlByAppCode(code);
    }

    @GetMapping(value = "/applicationRecommendations")
    public Object getApplicationRecommendations(){
        return applicationService.getApplicationRecommendations();
    }

    /**
     * Collects codes into a Set, so repeated codes are collapsed before the service sees them;
     * lang is required here, unlike the optional lang of applicationByTypeAndCode.
     */
    @GetMapping(value = "/applicationRelationsMapByTypeAndCodesAndLang")
    public Object getApplicationRelationsMapByTypeAndCodesAndLang(@RequestParam String type, @RequestParam Set<String> codes, @RequestParam String lang){
        return applicationService.getApplicationRelationsMapByTypeAndCodesAndLang(type,codes,lang);
    }

    @GetMapping(value = "/applicationRelationsByTypeAndCodeAndLang")
    public Object getApplicationRelationsByTypeAndCodeAndLang(@RequestParam String type, @RequestParam String code, @RequestParam String lang){
        return applicationService.getApplicationRelationsByTypeAndCodeAndLang(type,code,lang);
    }

    @GetMapping(value = "/applicationByTypeAndCodeAndLang")
    public Object getApplicationByTypeAndCodeAndLang(@RequestParam String type, @RequestParam String code, @RequestParam String lang){
        return applicationService.getApplicationByTypeAndCodeAndLang(type,code,lang);
    }

    /**
     * The locale travels as the raw string localeStr and is not parsed or validated at this layer.
     */
    @GetMapping(value = "/applicationRelationsMapByApplicationAndLang")
    public Object getApplicationRelationsMapByApplicationAndLang(@RequestParam List<String> codes, @RequestParam String localeStr){
        return applicationService.getApplicationRelationsMapByApplicationAndLang(codes,localeStr);
    }

    @GetMapping(value = "/applicationRelationByApplicationAndLang")
    public Object getApplicationRelationByApplicationAndLang(@RequestParam String code, @RequestParam String localeStr){
        return applicationService.getApplicationRelationByApplicationAndLang(code,localeStr);
    }

    /**
     * Mapped without an HTTP method, so any method is accepted, but a JSON body is still required.
     * Fields are read by name, and fastjson yields null for any that are missing. A null or empty
     * requestFrom selects the one-argument lookup by tenantId, and key and timestamp are then
     * ignored. Otherwise all four values are passed on, including any nulls.
     */
    @RequestMapping(value = "/getLicenseKey")
    public Object getLicenseKey(@RequestBody JSONObject data) throws Exception {
        String tenantId = data.getString("tenantId");
        String requestFrom = data.getString("requestFrom");
        String key = data.getString("key");
        Long timestamp = data.getLong("timestamp");

        if (StringUtils.isEmpty(requestFrom)) {
            return applicationService.getLicenseKey(tenantId);
        } else {
            return applicationService.getLicenseKey(tenantId, requestFrom, key, timestamp);
        }
    }

    /**
     * Reads only tenantId from the body. If it is missing or empty, the no-argument overload runs;
     * otherwise the tenant-specific one runs. Other body fields are ignored.
     */
    @PostMapping(value = "/setLicenseKey")
    public Object postSetLicenseKey(@RequestBody JSONObject params) throws Exception {
        String tenantId = params.getString("tenantId");
        if (StringUtils.isEmpty(tenantId)) {
            return applicationService.postSetLicenseKey();
        } else {
            return applicationService.postSetLicenseKey(tenantId);
        }
    }

    /**
     * Served at the base path itself with a trailing slash, and requires code.
     */
    @GetMapping(value = "/")
    public Object get(@RequestParam String code){
        return applicationService.get(code);
    }

    /**
     * Binding to a Set removes duplicate application codes before the service call.
     */
    @GetMapping(value = "/list")
    public Object getList(@RequestParam Set<String> applicationCodeList){
        return applicationService.getList(applicationCodeList);
    }


    /**
     * Both applicationName and tags are required. The tags list is bound from comma-separated or
     * repeated parameters.
     */
    @GetMapping(value = "/byNameAndTags")
    public Object getByNameAndTags(@RequestParam String applicationName, @RequestParam List<String> tags){
        return applicationService.getByNameAndTags(applicationName,tags);
    }

    @GetMapping(value = "/applicationMechanismByApplicationCode")
    public Object getApplicationMechanismByApplicationCode(@RequestParam String applicationCode){
        return applicationService.getApplicationMechanismByApplicationCode(applicationCode);
    }

    /**
     * applicationCodes is taken from the untyped body map by key. A missing key yields null, which
     * is passed straight to the service.
     */
    @PostMapping(value = "/applicationMechanismByApplicationCodes")
    public Object postApplicationMechanismByApplicationCodes(@RequestBody Map<String, Object> param){
        List<String> applicationCodes = (List<String>) param.get("applicationCodes");
        return applicationService.postApplicationMechanismByApplicationCodes(applicationCodes);
    }

    @GetMapping(value = "/applicationMechanismByMechanismCode")
    public Object getApplicationMechanismByMechanismCode(@RequestParam String mechanismCode){
        return applicationService.getApplicationMechanismByMechanismCode(mechanismCode);
    }

    @GetMapping(value = "/applicationInfo")
    public Object getApplicationInfo(@RequestParam String code){
        return applicationService.getApplicationInfo(code);
    }

    @GetMapping(value = "/taskCode")
    public Object getTaskCode(@RequestParam String appCode){
        return applicationService.getTaskCode(appCode);
    }

    @GetMapping(value = "/mechanismCode")
    public Object getMechanismCode(@RequestParam String appCode){
        return applicationService.getMechanismCode(appCode);
    }

    @GetMapping(value = "/monitorRuleCode")
    public Object getMonitorRuleCode(@RequestParam String appCode){
        return applicationService.getMonitorRuleCode(appCode);
    }

    /**
     * The whole DTO is forwarded; no field is checked at this layer.
     */
    @PostMapping(value = "/applicationRelationsByCodesAndType")
    public Object postApplicationRelationsByCodesAndType(@RequestBody ApplicationRelationQueryDTO applicationRelationQueryDTO){
        return applicationService.postApplicationRelationsByCodesAndType(applicationRelationQueryDTO);
    }

    /**
     * This handler and the following appCodeBy* handlers map a task, mechanism, monitor-rule or
     * flow code back to its application code, while taskCode, mechanismCode, monitorRuleCode and
     * flowCode go the other way.
     */
    @GetMapping(value = "/appCodeByTaskCode")
    public Object getAppCodeByTaskCode(@RequestParam String code){
        return applicationService.getAppCodeByTaskCode(code);
    }

    @GetMapping(value = "/appCodeByMechanismCode")
    public Object getAppCodeByMechanismCode(@RequestParam String code){
        return applicationService.getAppCodeByMechanismCode(code);
    }

    @GetMapping(value = "appCodeByMonitorRuleCode")
    public Object getAppCodeByMonitorRuleCode(@RequestParam String code) {
        return applicationService.getAppCodeByMonitorRuleCode(code);
    }

    /**
     * codes is always required. A null or empty appCodes selects (codes, tenantVersion), and type
     * and subType are ignored. Otherwise (appCodes, codes, type, subType) runs and tenantVersion
     * is ignored. Example: codes=c1&type=T alone takes the first branch, so T has no effect.
     */
    @GetMapping(value = "/applicationRelation")
    public Object getApplicationRelation(@RequestParam(required = false) List<String> appCodes,@RequestParam(required = false) String tenantVersion,@RequestParam List<String> codes,@RequestParam(required = false) String type,@RequestParam(required = false) String subType) {
        if(CollectionUtils.isEmpty(appCodes)){
            return applicationService.getApplicationRelation(codes,tenantVersion);
        }else{
            return applicationService.getApplicationRelation(appCodes,codes,type,subType);
        }
    }

    @PostMapping(value = "/applicationRelation")
    public Object postApplicationRelation(@RequestBody Map<String,Object> param) {
        // Same body handling as applicationMechanismByApplicationCodes: a missing appCodes key
        // passes null to the service.
        List<String> appCodes = (List<String>) param.get("appCodes");
        return applicationService.postApplicationRelation(appCodes);
    }

    @GetMapping(value = "/flowCode")
    public Object getFlowCode(@RequestParam String appCode){
        return applicationService.getFlowCode(appCode);
    }

    @GetMapping(value = "/appCodeByFlowCode")
    public Object getAppCodeByFlowCode(@RequestParam String code){
        return applicationService.getAppCodeByFlowCode(code);
    }

    @GetMapping(value = "/variableCode")
    public Object getVariableCode(@RequestParam String appCode){
        return applicationService.getVariableCode(appCode);
    }

    /**
     * Takes no input; the selection of non-common application codes is decided entirely by the
     * service.
     */
    @GetMapping(value = "/notCommonAppCode")
    public Object getNotCommonAppCode(){
        return applicationService.getNotCommonAppCode();
    }

    @GetMapping(value = "/monitorRulesRelatedToTask")
    public Object getMonitorRulesRelatedToTask(@RequestParam String appCode){
        return applicationService.getMonitorRulesRelatedToTask(appCode);
    }

    /**
     * Forwards the DTO body unchanged.
     */
    @PostMapping(value = "/queryDigitalStaffByCode")
    public Object postQueryDigitalStaffByCode(@RequestBody QueryDigitalStaffByCodeDTO dto) {
        return applicationService.postQueryDigitalStaffByCode(dto);
    }

    @GetMapping(value = "/appCodeByTypeAndCode")
    public Object getAppCodeByTypeAndCode(@RequestParam String type, @RequestParam String code) {
        return applicationService.getAppCodeByTypeAndCode(type, code);
    }

    @GetMapping(value = "/paradigmByTypeAndAppCode")
    public Object getParadigmByTypeAndAppCode(@RequestParam String type, @RequestParam String appCode) {
        return applicationService.getParadigmByTypeAndAppCode(type, appCode);
    }

    @GetMapping(value = "/appCodeByApplication")
    public Object getAppCodeByApplication(@RequestParam String application) {
        return applicationService.getAppCodeByApplication(application);
    }

    @GetMapping(value = "/applicationRelationByTypeAndAppCodeAndVersion")
    public Object getApplicationRelationByTypeAndAppCodeAndVersion(@RequestParam String type, @RequestParam String appCode,@RequestParam String version) {
        return applicationService.getApplicationRelationByTypeAndAppCodeAndVersion(type,appCode,version);
    }

    /**
     * Three-way choice. A non-empty appCodes list wins and calls (type, appCodes), ignoring
     * appCode and tenantId even though appCode is still required. Without appCodes, a non-empty
     * tenantId calls the overload that takes tenantId first, (tenantId, type, appCode). Otherwise
     * (type, appCode) runs.
     */
    @GetMapping(value = "/applicationRelationByTypeAndAppCode")
    public Object getApplicationRelationByTypeAndAppCode(@RequestParam String type, @RequestParam String appCode,@RequestParam(required = false) List<String> appCodes,@RequestParam(required = false) String tenantId) {
        if(CollectionUtils.isEmpty(appCodes)){
            if(!StringUtils.isEmpty(tenantId)){
                return applicationService.getApplicationRelationByTypeAndAppCode(tenantId,type,appCode);
            }else {
                return applicationService.getApplicationRelationByTypeAndAppCode(type, appCode);
            }
        }else{
            return applicationService.getApplicationRelationByTypeAndAppCode(type,appCodes);
        }
    }

    /**
     * Takes the same AppRelationBatchPo body as applicationRelationByDDSM, but the two call
     * different service methods, so the body type alone does not determine the behaviour.
     */
    @PostMapping(value = "/appRelationUpdate")
    public Object postAppRelationUpdate(@RequestBody AppRelationBatchPo appRelationBatchPo) {
        return applicationService.postAppRelationUpdate(appRelationBatchPo);
    }

    @GetMapping(value = "/applicationRelationByType")
    public Object getApplicationRelationByType(@RequestParam String type) {
        return applicationService.getApplicationRelationByType(type);
    }

    /**
     * Takes no body or parameters; everything is driven by the service. The same holds for the two
     * POST handlers below.
     */
    @PostMapping(value = "/configByApplicationCustomized")
    public Object postConfigByApplicationCustomized() {
        return applicationService.postConfigByApplicationCustomized();
    }

    @PostMapping(value = "/configByGroupApplicationCustomized")
    public Object postConfigByGroupApplicationCustomized() {
        return applicationService.postConfigByGroupApplicationCustomized();
    }

    @PostMapping(value = "/allApplications")
    public Object postAllApplications() {
        return applicationService.postAllApplications();
    }

    /**
     * The DTO carries the type and code criteria in the body instead of query parameters.
     */
    @PostMapping(value = "/applicationRelationByTypeAndCode")
    public Object postApplicationRelationByTypeAndCode(@RequestBody ApplicationRelationByTypeAndCodeDTO dto) {
        return applicationService.postApplicationRelationByTypeAndCode(dto);
    }

    @PostMapping(value = "/applicationRelationByDDSM")
    public Object postApplicationRelationByDDSM(@RequestBody AppRelationBatchPo appRelationBatchPo) {
        return applicationService.postApplicationRelationByDDSM(appRelationBatchPo);
    }

    /**
     * Forwards the request DTO unchanged to the name lookup.
     */
    @PostMapping(value = "/queryApplicationsNameByCodeList")
    public Object postQueryApplicationsNameByCodeList(@RequestBody QueryApplicationsNameByCodeListDTO request) {
        return applicationService.postQueryApplicationsNameByCodeList(request);
    }

    @GetMapping(value = "/appByMechanismCode")
    public Object getAppByMechanismCode(@RequestParam String mechanismCode) {
        return applicationService.getAppByMechanismCode(mechanismCode);
    }

    /**
     * Finds the owning application from a single activity id.
     */
    @GetMapping(value = "/appByActivityId")
    public Object getAppByActivityId(@RequestParam String activityId) {
        return applicationService.getAppByActivityId(activityId);
    }

    /**
     * Body-based variant of the code lookup, forwarding the DTO unchanged, whereas
     * applicationsByCodes takes its codes as query parameters.
     */
    @PostMapping(value = "/queryApplicationsByCodes")
    public Object postQueryApplicationsByCodes(@RequestBody QueryApplicationsByCodesDTO request) {
        return applicationService.postQueryApplicationsByCodes(request);
    }

}
