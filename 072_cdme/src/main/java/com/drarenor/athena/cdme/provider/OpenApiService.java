/*
 * Runs one active detection rule for an EAI-style POST call. The digi-service header JSON is
 * checked first: "prod" must equal the configured EAI host prod, "id" must be "MonitorEngine", and
 * "tenant_id" must be non-blank. The routerKey request header is then copied into the service
 * context. Next, the rule id and change objects are read from the body, and the rule is looked up
 * by rule id, tenant and EOC. The facade's outcome is wrapped as an EAI result with code "0" or
 * "-1".
 */
package com.drarenor.athena.cdme.provider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.aop.RouterKey;
import com.drarenor.athena.cdme.core.config.CdmeEaiProp;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.ActiveDetectionRuleDto;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.facade.detection.IActiveMonitorFacadeService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleService;

import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 为svc提供的服务
 *
 */
@Service(value = "cdmeOpenApiService")
public class OpenApiService implements IOpenApiService{

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenApiService.class);

    @Autowired
    private IActiveMonitorFacadeService activeMonitorFacadeService;

    /**
     * Supplies the prod value that the digi-service header must match.
     */
    @Autowired
    private CdmeEaiProp eaiProp;

    /**
     * Looks up rules by rule id, tenant and EOC in getMonitorRule.
     */
    @Autowired
    private IMonitorRuleService ruleService;

    @Override
    @RouterKey
    public String postCallExecution(Map<String, String> headers, String bodyStr) {

        JSONObject serviceObj = JsonUtil.getObject(headers.get("digi-service"));
        // A digi-service header that is missing or parses to an empty object returns
        // DIGI_SERVICE_EMPTY before anything else is read.
        if(CollectionUtil.isEmpty(serviceObj)){
            return ResultHelper.generateEAIFailResult(ErrorCodeEnum.DIGI_SERVICE_EMPTY);
        }
        // Both checks must pass, so a matching prod with a different id is still rejected as
        // DIGI_SERVICE_WRONG.
        if(!(eaiProp.getEaiHostProd().equals(serviceObj.getString("prod")) && "MonitorEngine".equals(serviceObj.getString("id")))){
            return ResultHelper.generateEAIFailResult(ErrorCodeEnum.DIGI_SERVICE_WRONG);
        }
        String tenantId = serviceObj.getString("tenant_id");
        if(StringUtil.isBlank(tenantId)){
            return ResultHelper.generateEAIFailResult(ErrorCodeEnum.DIGI_SERVICE_TENANT_ID_EMPTY);
        }

        // Reads the current servlet request from the thread-bound holder and puts its routerKey
        // header into the DWServiceContext request headers, where later code in the call can read
        // it.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        DWServiceContext.getContext().getRequestHeader().put("routerKey", request.getHeader("routerKey"));

        JSONObject messageBody = JsonUtil.getObject(bodyStr);
        EocDto eocDto = JsonUtil.getObject(headers.get("digi-eocmap"), EocDto.class);
        // With no digi-eocmap header, an empty EocDto is used, so the rule lookup runs without EOC
        // values.
        if(eocDto == null){
            eocDto = new EocDto();
        }

        LOGGER.info("doInitiativeExecute 入参：tenantId:{}, eocMap:{}, messageBody:{}", tenantId, eocDto, messageBody);

        // 获取ruleId
        String ruleId = getRuleId(messageBody);
        if(StringUtil.isBlank(ruleId)){
            LOGGER.error("侦测规则传值为空, 请查看!");
            return ResultHelper.generateEAIFailResult(ErrorCodeEnum.REPORT_PARAM_ERR);
        }

        // 获取规则
        Optional<MonitorRuleModel> ruleOptional = getMonitorRule(ruleId, tenantId, eocDto);
        if(!ruleOptional.isPresent()){
            LOGGER.error("ruleId：{}，tenantId：{}侦测规则未同步, 请查看!", ruleId, tenantId);
            return ResultHelper.generateEAIFailResult(ErrorCodeEnum.RULE_UN_SYNCHRONIZED);
        }
        MonitorRuleModel ruleModel = ruleOptional.get();

        // 获取变更对象
        JSONArray changeObjects = getChangeObjects(messageBody);

        // The EOC, the stored rule and the raw change objects from the body are passed together to
        // the facade in one DTO.
        ActiveDetectionRuleDto detectionRuleDto = new ActiveDetectionRuleDto(eocDto, ruleModel, changeObjects);
        ResultDto rs = activeMonitorFacadeService.execute(detectionRuleDto);

        // A failed facade result returns code "-1" with only its message, while success returns
        // "0" with the whole ResultDto as a string.
        if(MonitorHelper.isResultFail(rs)){
            LOGGER.error("ruleId：{}，tenantId：{}侦测规则失败:[{}], 请查看!", ruleId, tenantId, rs);
            return ResultHelper.generateEAIResult("-1", rs.getMessage());
        }

        return ResultHelper.generateEAIResult("0", rs.toString());
    }

    /**
     * <p> 获取规则ID
     */
    private String getRuleId(JSONObject messageBody){
        // Only the first entry of request_objects is read, so any later entries are ignored.
        return getRequestObjects(messageBody).getJSONObject(0).getString("rule_id");
    }

    /**
     * <p> 获取变更对象
     */
    private JSONArray getChangeObjects(JSONObject messageBody){
        return getRequestObjects(messageBody).getJSONObject(0).getJSONArray("change_objects");
    }

    /**
     * <p> 获取消息body中获取request_objects
     */
    private JSONArray getRequestObjects(JSONObject messageBody){
        // The body must follow the path std_data.parameter.request_objects for the rule id and
        // change objects to be found.
        return messageBody.getJSONObject("std_data").getJSONObject("parameter").getJSONArray("request_objects");
    }

    private Optional<MonitorRuleModel> getMonitorRule(String ruleId, String tenantId, EocDto eocDto){
        MonitorRuleModel ruleModel = ruleService.getByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        // 如果通过ruleId和tenantId并且设置eocMap后没有获取到，那么通过ruleId和tenantId没有设置eocMap查询
        if(ruleModel == null && MonitorHelper.calculateWeight(eocDto) != 0){
            eocDto = new EocDto();
            ruleModel = ruleService.getByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto);
        }

        // A null result becomes an empty Optional, which the caller reports as
        // RULE_UN_SYNCHRONIZED.
        return Optional.ofNullable(ruleModel);
    }

}
