/*
 * Serves operations endpoints for monitoring rules: listing rule summaries or details, reading and
 * setting a rule's page size, reading a rule's sync state, and handing out tenant tokens. Most
 * public methods first validate arguments, then gate access either by the IAM test-tenant check or
 * by verifying a secure value. Shared private helpers then do the work. Rules are always looked up
 * by rule id, tenant id and an EOC value built from the caller's camel-case map. Where a rule has
 * a trigger, the schedule client's status for that trigger is turned into a readable enabled flag
 * or message.
 */
package com.drarenor.athena.cdme.provider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.aop.ExceptionRetry;
import com.drarenor.athena.cdme.core.aop.RouterKey;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.enums.MonitorOpsEnum;
import com.drarenor.athena.cdme.core.exception.ArgumentValidException;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.LocalTimeUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.SecurityUtil;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.RuleOpsDto;
import com.drarenor.athena.cdme.pojo.vo.MonitorOpsDetailVo;
import com.drarenor.athena.cdme.pojo.vo.MonitorOpsRuleVo;
import com.drarenor.athena.cdme.pojo.vo.SyncRuleInfoVo;
import com.drarenor.athena.cdme.provider.converter.EocDtoConverter;
import com.drarenor.athena.cdme.provider.converter.MonitorOpsVoConverter;
import com.drarenor.athena.cdme.provider.converter.RuleVoConverter;
import com.drarenor.athena.cdme.repository.model.MonitorOptRecordModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;
import com.drarenor.athena.cdme.service.client.IIamClient;
import com.drarenor.athena.cdme.service.client.IScheduleClient;
import com.drarenor.athena.cdme.service.facade.auth.ITokenFacadeService;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorOptRecordService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorTriggerService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @desc:运维接口实现
 */

@Service("cdmeMonitorOpsService")
public class MonitorOpsService implements IMonitorOpsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorOpsService.class);

    @Autowired
    private IMonitorRuleService ruleService;

    @Autowired
    private IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService;

    @Autowired
    private IMonitorTriggerService triggerService;

    @Autowired
    private IMonitorOptRecordService optRecordService;

    @Autowired
    protected IScheduleClient scheduleClient;

    /**
     * Decides whether a tenant is a test tenant; several endpoints accept a test tenant in place
     * of a valid secure value.
     */
    @Autowired
    private IIamClient iamClient;

    /**
     * Supplies the tenant token used by the schedule status calls and returned directly by the
     * token endpoints.
     */
    @Autowired
    private ITokenFacadeService tokenFacadeService;

    /**
     * Returns a JSON array of rule summaries when ruleId is blank, or of per-detail views for one
     * rule otherwise; an empty array is returned when nothing matches.
     */
    @RouterKey
    @ExceptionRetry(times = 3,waitTime = 300)
    @Override
    public JSONArray postMonitorInfo(String ruleId, String tenantId, Map<String, String> eocMap, String secure) {
        LOGGER.info("操作postMonitorInfo的入参:ruleId:{},tenantId:{},eocMap:{}",ruleId,tenantId,eocMap);
        // Checked first so that a blank tenant fails with PARAM_EMPTY_ERR before any remote IAM
        // call is made.
        if (StringUtil.isBlank(tenantId)){
            throw new ArgumentValidException(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        //校验测试租户或者secure
        boolean isTestTenant = iamClient.isTest(tenantId);
        // A test tenant skips the secure check; any other tenant must pass a secure value that
        // verifies under the name MonitorOpsService.
        if (!isTestTenant && !SecurityUtil.verifySecure(secure,"MonitorOpsService")) {
            throw new ArgumentValidException(ErrorCodeEnum.SECURE_ERR);
        }

        // Converted once and shared by both branches below, so the same EOC filter applies to the
        // summary list and to the detail lookup.
        EocDto eocDto = EocDtoConverter.convertEocDtoByCamelCaseMap(eocMap);

        // Blank ruleId means list mode: every rule of the tenant matching the EOC is mapped to a
        // summary view.
        if (StringUtil.isBlank(ruleId)) {
            List<MonitorRuleModel> rules = ruleService.listByTenantIdAndEoc(tenantId, eocDto);
            if (CollectionUtil.isEmpty(rules)) {
                return new JSONArray();
            }
            return JsonUtil.getJsonArray(rules.stream()
                    .map(one -> MonitorOpsVoConverter.convertModelToOpsSummaryVo(one))
                    .collect(Collectors.toList()));
        }
        List<RuleOpsDto> details = ruleTriggerOperatorFacadeService.listRuleDetailByRuleIdAndEoc(ruleId, tenantId, eocDto);
        if (CollectionUtil.isEmpty(details)) {
            return new JSONArray();
        }
        List<MonitorOpsDetailVo> voList = details.stream().map(dto -> {
            MonitorOpsDetailVo vo = MonitorOpsVoConverter.convertOpsDetailVoByDto(dto);
            // Only details with a trigger get a schedule status; details without one keep whatever
            // status the converter set.
            if (null != dto.getTriggerModel()) {
                // A token is fetched and the schedule client is called once for each detail that
                // has a trigger, so a rule with many triggered details makes that many remote
                // calls.
                String token = tokenFacadeService.getTenantToken(tenantId);
                ResultDto resultSchedule = isScheduleDisabled(dto.getTriggerModel().getId(), tenantId, token);
                // Default used when isScheduleDisabled succeeds, meaning the schedule reported
                // exactly N.
                String scheduleInstanceStatus = MonitorOpsEnum.SCHEDULE_ISENABLE_N.getDesc();

                // On failure, data equal to SCHEDULE_IS_ENABLED maps to the Y description; any
                // other failure, such as an error from the schedule client, shows its message
                // instead.
                if (MonitorHelper.isResultFail(resultSchedule)) {
                    scheduleInstanceStatus = "SCHEDULE_IS_ENABLED".equals(resultSchedule.getData()) ?
                            MonitorOpsEnum.SCHEDULE_ISENABLE_Y.getDesc() : resultSchedule.getMessage();
                }
                vo.setScheduleInstanceStatus(scheduleInstanceStatus);
            }
            return vo;
        }).collect(Collectors.toList());
        return JsonUtil.getJsonArray(voList);
    }

    /**
     * Both postBacktrackDate overloads ignore their arguments and return the notice text.
     */
    @RouterKey
    @Deprecated//废弃接口
    @Override
    public String postBacktrackDate(String ruleId, String tenantId, Map<String, String> eocMap, String backtrackDate) {
        return notice();
    }

    @RouterKey
    @Deprecated//废弃接口
    @Override
    public String postBacktrackDate(String ruleId, String tenantId, Map<String, String> eocMap, String backtrackDate, String secure) {
        return notice();
    }

    @Deprecated
    private String notice(){
        // The text points callers to the rule sync endpoint with changeType ENABLED.
        return "当前接口已废弃，请使用规则同步接口：/restful/standard/MonitorEngine/rule/sync(changeType为ENABLED)；\n" +
                "详情可参考doclever文档：http://docs.example/html/web/controller/share/share.html#5eb275575f9aae000c969cac";
    }

    /**
     * Inverts the schedule status into a result: success only when the schedule client succeeds
     * and its data is exactly N; a client failure is passed through unchanged.
     */
    private ResultDto isScheduleDisabled(String triggerId, String tenantId, String token) {
        ResultDto<String> statusResult = scheduleClient.getScheduleStatus(triggerId, tenantId, token);
        if (MonitorHelper.isResultFail(statusResult)) {
            return statusResult;
        }
        // Any value other than N, including null data, is treated as enabled and turned into a
        // SCHEDULE_IS_ENABLED failure.
        if (!"N".equals(statusResult.getData())) {
            return ResultHelper.generateFailResult(ErrorCodeEnum.SCHEDULE_IS_ENABLED);
        }
        return ResultHelper.generateResult(true, "");
    }

    /**
     * Returns a tenant token, but only for test tenants; other tenants get NOT_TEST_TENANT.
     */
    @RouterKey
    @ExceptionRetry(times = 3,waitTime = 300)
    @Override
    public String getTestUserToken(String tenantId) {
        LOGGER.info("根据测试租户id获取租户token入参:tenantId:{},时间:{}",tenantId,LocalTimeUtil.getCurrentDateTime());
        if (StringUtil.isBlank(tenantId)){
            throw new ArgumentValidException(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        String token = tokenFacadeService.getTenantToken(tenantId);
        // The token is stored on the current service context before the test-tenant check, so it
        // stays set there even when that check then throws.
        DWServiceContext.getContext().setToken(token);
        boolean isTestTenant = iamClient.isTest(tenantId);
        if (!isTestTenant) {
            throw new BusinessException(ErrorCodeEnum.NOT_TEST_TENANT);
        }
        return token;
    }

    @RouterKey
    @Override
    public String getSecureUserToken(String tenantId, String secure) {
        LOGGER.info("根据secure及租户id获取租户token入参:tenantId:{},时间:{}",tenantId,LocalTimeUtil.getCurrentDateTime());
        if (StringUtil.isBlank(tenantId) || StringUtil.isBlank(secure)){
            throw new ArgumentValidException(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        // Verified under the name RedisOperationService, so the secure value must be one accepted
        // for that name.
        boolean checkSecure = SecurityUtil.verifySecure(secure,"RedisOperationService");
        if (!checkSecure) {
            throw new ArgumentValidException(ErrorCodeEnum.SECURE_ERR);
        }
        return tokenFacadeService.getTenantToken(tenantId);
    }

    /**
     * Test-tenant variant of setting a rule's page size; no secure value is needed.
     */
    @RouterKey
    @ExceptionRetry(times = 3,waitTime = 300)
    @Override
    public String postSetPageSize(String ruleId, String tenantId, Map<String, String> eocMap, Integer pageSize) {
        LOGGER.info("设置测试租户分页下发执行的侦测数量入参:ruleId:{},tenantId:{},eocMap:{},pageSize:{}, 时间:{}",
                ruleId,tenantId,eocMap,pageSize,LocalTimeUtil.getCurrentDateTime());
        // True means the input is invalid. For example, pageSize 0 or -5 is rejected with
        // PARAM_EMPTY_ERR just like a blank id.
        boolean paramValid = StringUtil.isBlank(ruleId) || StringUtil.isBlank(tenantId) || pageSize<=0;
        if (paramValid){
            throw new ArgumentValidException(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        //校验测试租户
        boolean isTestTenant = iamClient.isTest(tenantId);
        if (!isTestTenant){
            throw new BusinessException(ErrorCodeEnum.NOT_TEST_TENANT);
        }
        return setPageSize(ruleId,tenantId,eocMap,pageSize);
    }

    @RouterKey
    @Override
    public String postSetPageSize(String ruleId, String tenantId, Map<String, String> eocMap, Integer pageSize, String secure) {
        LOGGER.info("设置分页下发执行的侦测数量入参:ruleId:{},tenantId:{},eocMap:{},pageSize:{}, 时间:{}",
                ruleId,tenantId,eocMap,pageSize,LocalTimeUtil.getCurrentDateTime());
        boolean paramValid = StringUtil.isBlank(ruleId) || StringUtil.isBlank(tenantId) || pageSize<=0;
        if (paramValid){
            throw new ArgumentValidException(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        //校验secure
        boolean checkSecure = SecurityUtil.verifySecure(secure,"MonitorOpsService");
        if (!checkSecure) {
            throw new ArgumentValidException(ErrorCodeEnum.SECURE_ERR);
        }
        return setPageSize(ruleId,tenantId,eocMap,pageSize);
    }

    /**
     * Writes the page size and then records the attempt; the record is saved whether the edit
     * succeeded or not, with the outcome stored in it.
     */
    private String setPageSize(String ruleId,String tenantId,Map<String, String> eocMap, Integer pageSize){
        EocDto eocDto = EocDtoConverter.convertEocDtoByCamelCaseMap(eocMap);
        //保存pagesize
        boolean isSuccess = ruleService.editPageSizeByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto,pageSize);
        //写操作记录
        optRecordService.save(new MonitorOptRecordModel(tenantId,ruleId,pageSize,eocDto,isSuccess));
        // A failed edit is reported as the RULE_NOT_EXISTS message rather than as an exception.
        return isSuccess ? "SUCCESS" : ResultHelper.generateFailResult(ErrorCodeEnum.RULE_NOT_EXISTS).getMessage();
    }

    @RouterKey
    @Override
    public Integer postGetPageSize(String ruleId, String tenantId, Map<String, String> eocMap) {
        LOGGER.info("获取分页下发执行数据量入参:ruleId:{},tenantId:{},eocMap:{}, 时间:{}",
                ruleId,tenantId,eocMap,LocalTimeUtil.getCurrentDateTime());
        EocDto eocDto = EocDtoConverter.convertEocDtoByCamelCaseMap(eocMap);
        MonitorRuleModel ruleModel = ruleService.getByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        if (null == ruleModel){
            throw new BusinessException(ErrorCodeEnum.RULE_NOT_EXISTS);
        }
        return ruleModel.getPageSize();
    }

    @RouterKey
    @ExceptionRetry(times = 3,waitTime = 300)
    @Override
    public SyncRuleInfoVo postGetMonitorRule(String ruleId, String tenantId, Map<String, String> eocMap) {
        LOGGER.info("检查测试租户同步结果是否成功入参:ruleId:{},tenantId:{},eocMap:{}, 时间:{}",
                ruleId,tenantId,eocMap,LocalTimeUtil.getCurrentDateTime());
        boolean paramValid = StringUtil.isBlank(ruleId) || StringUtil.isBlank(tenantId);
        if (paramValid){
            throw new ArgumentValidException(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        //校验测试租户
        boolean isTestTenant = iamClient.isTest(tenantId);
        if (!isTestTenant){
            // Here NOT_TEST_TENANT is raised as an ArgumentValidException, while the other
            // test-tenant endpoints raise it as a BusinessException.
            throw new ArgumentValidException(ErrorCodeEnum.NOT_TEST_TENANT);
        }
        return getMonitorRule(ruleId, tenantId, eocMap);
    }

    @RouterKey
    @Override
    public SyncRuleInfoVo postGetMonitorRule(String ruleId, String tenantId, Map<String, String> eocMap, String secure) {
        LOGGER.info("检查同步结果是否成功入参:ruleId:{},tenantId:{},eocMap:{}, 时间:{}",
                ruleId,tenantId,eocMap,LocalTimeUtil.getCurrentDateTime());
        // Unlike the page-size secure variant, a blank secure is rejected here before
        // verification.
        boolean paramValid = StringUtil.isBlank(ruleId) || StringUtil.isBlank(tenantId) || StringUtil.isBlank(secure);
        if (paramValid){
            throw new ArgumentValidException(ErrorCodeEnum.PARAM_EMPTY_ERR);
        }
        boolean checkSecure = SecurityUtil.verifySecure(secure,"MonitorOpsService");
        if (!checkSecure) {
            throw new ArgumentValidException(ErrorCodeEnum.SECURE_ERR);
        }
        return getMonitorRule(ruleId, tenantId, eocMap);
    }

    /**
     * Builds the sync view from the rule, its trigger's parameters and its schedule state; returns
     * null, after logging, when no rule matches.
     */
    private SyncRuleInfoVo getMonitorRule(String ruleId,String tenantId, Map<String, String> eocMap){
        EocDto eocDto = EocDtoConverter.convertEocDtoByCamelCaseMap(eocMap);
        MonitorRuleModel monitorRule = ruleService.getByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        if (null == monitorRule){
            LOGGER.error("入参ruleId:{},tenantId:{},eocMap:{}未查询到对应的侦测规则，请查看！",ruleId,tenantId,eocMap);
            return null;
        }
        MonitorOpsRuleVo monitorOpsRuleVo = RuleVoConverter.convertModelToVo(monitorRule);
        // Rules of category cdmeREPORT skip the trigger and schedule lookups and report an empty
        // JSON object with a false schedule flag.
        if ("cdmeREPORT".equals(monitorRule.getCategory())){
            return new SyncRuleInfoVo(new JSONObject(), monitorOpsRuleVo, false);
        }
        // The trigger is found through the trigger id carried on the converted view, not read from
        // the model directly.
        MonitorTriggerModel monitorTrigger = triggerService.getByTriggerId(monitorOpsRuleVo.getTriggerId());
        // The trigger's stored parameter string is parsed and returned as the polling rule.
        JSON standardPollingRule = JsonUtil.parse(monitorTrigger.getTriggerParam());
        String token = tokenFacadeService.getTenantToken(tenantId);
        ResultDto resultSchedule = isScheduleDisabled(monitorTrigger.getId(), tenantId, token);
        boolean scheduleInstanceStatus = false;
        // The flag is true only when the failure data equals SCHEDULE_IS_ENABLED; a schedule of N
        // or a client error both leave it false.
        if (MonitorHelper.isResultFail(resultSchedule)) {
            scheduleInstanceStatus = "SCHEDULE_IS_ENABLED".equals(resultSchedule.getData());
        }
        return new SyncRuleInfoVo(standardPollingRule, monitorOpsRuleVo, scheduleInstanceStatus);

    }
}
