/*
 * Routes change-data-capture traffic for detection. executeCdc picks a target by the rule's action
 * type: the service-composer worker, the task engine, or the execution service with parameters
 * built from the rule. executeDeliver takes a forwarded CDC record and resolves its tenant id,
 * either directly or from a tenant sid via the cache and then IAM. It then builds that tenant's
 * context and passes the record to the router. Missing tenant data and routing failures come back
 * as result objects rather than exceptions.
 */
package com.drarenor.athena.cdme.service.facade.detection.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.constant.FieldConstant;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.service.client.IExecutionClient;
import com.drarenor.athena.cdme.service.client.IRouterClient;
import com.drarenor.athena.cdme.service.client.IScwokerClient;
import com.drarenor.athena.cdme.service.client.ITaskEngineClient;
import com.drarenor.athena.cdme.service.client.impl.IamClient;
import com.drarenor.athena.cdme.service.facade.auth.IContextFacadeService;
import com.drarenor.athena.cdme.service.facade.detection.IMonitorFacadeService;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 侦测执行的门面服务
 *  1. 执行cdc-api模式的主动侦测
 *  2. 接收CDC转发的消息，按租户进行路由分发
 */
@Service("cdmeMonitorFacadeService")
public class MonitorFacadeService implements IMonitorFacadeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorFacadeService.class);

    private final IamClient iamClient;

    private final IExecutionClient executionClient;

    private final IScwokerClient scwokerClient;

    private final ITaskEngineClient taskEngineClient;

    private final ICacheService redisService;

    private final IRouterClient routerClient;

    private final IContextFacadeService contextService;

    public MonitorFacadeService(
            IamClient iamClient,
            IExecutionClient executionClient,
            IScwokerClient scwokerClient,
            ITaskEngineClient taskEngineClient,
            ICacheService redisService,
            IRouterClient routerClient,
            IContextFacadeService contextService
    ) {

        this.iamClient = iamClient;
        this.executionClient = executionClient;
        this.scwokerClient = scwokerClient;
        this.taskEngineClient = taskEngineClient;
        this.redisService = redisService;
        this.routerClient = routerClient;
        this.contextService = contextService;
    }

    /**
     * 执行cdc-api模式的主动侦测
     */
    @Override
    public ResultDto executeCdc(MonitorRuleCdcModel monitorRuleCdcModel, EocDto eocDto, JSONArray monitorData) {
        // Action types are compared ignoring case; only the serviceComposer and task branches
        // ensure a locale header first, and the execution branch does not.
        if ("serviceComposer".equalsIgnoreCase(monitorRuleCdcModel.getActionType())) {
            initLocale();
            return scwokerClient.processService(monitorRuleCdcModel.getActionId(), monitorRuleCdcModel.getTenantId(), eocDto, monitorData);
        } else if ("task".equalsIgnoreCase(monitorRuleCdcModel.getActionType())) {
            initLocale();
            return taskEngineClient.createProject(monitorRuleCdcModel.getActionId(), eocDto, monitorData);
        } else {
            // 构造执行服务的参数
            Map<String, Object> param = MonitorHelper.buildCdcExecutionParam(monitorRuleCdcModel, eocDto, monitorData);

            // Any action type other than the two above, including null, ends up here.
            return executionClient.callExecution(param, true);
        }
    }

    /**
     * Fills a missing or blank locale header on the current service context with the IAM default,
     * writing it back so later calls in the same request see it.
     */
    private void initLocale() {
        String locale = (String) DWServiceContext.getContext().getRequestHeader().get("locale");
        if (StringUtil.isBlank(locale)) {
            locale = this.iamClient.getDefaultLocale();
            DWServiceContext.getContext().getRequestHeader().put("locale", locale);
        }
    }


    /**
     * A record with neither tenant field, or with a sid IAM cannot resolve, is logged and answered
     * as success with an empty payload; only a routing failure yields a fail result.
     */
    @Override
    public ResultDto executeDeliver(JSONObject recordJsonObject) {
        // 解析对应的tsid
        JSONObject after = ObjectUtils.isEmpty(recordJsonObject.getJSONObject("after")) ? recordJsonObject.getJSONObject("before") : recordJsonObject.getJSONObject("after");
        // Tenant fields are read from the after image, or from the before image when after is
        // absent or empty.
        String tenantId = after.getString("tenant_id");
        String tenantSid = after.getString("tenantsid");
        if (StringUtils.isEmpty(tenantId) && StringUtils.isEmpty(tenantSid)) {
            LOGGER.error("接收CDC的转发消息中没有tenantId或者tenantSid，该变化的数据无法处理");
            return ResultHelper.generateSuccessResult("");
        }

        // 当没有tenantId，但是有tenantSid的时候才去要通过调用IAM的接口获取tenantId
        if (StringUtils.isEmpty(tenantId)) {
            LOGGER.info("接收CDC的转发消息中有tenantSid:{}", tenantSid);
            // 先查缓存，没有时调用对应的iam的接口，根据tenantSid查询到对应的tenant相关信息
            String redisKey = MonitorHelper.buildCdcTsid(tenantSid);
            // The cache maps a key derived from the tenant sid to the tenant id, so IAM is queried
            // only on a miss.
            if (redisService.hasKey(redisKey)) {
                tenantId = (String) redisService.get(redisKey);
            } else {
                JSONObject tenantJsonObject = iamClient.getTenantId(tenantSid);
                // A null IAM response and a response without tenantId are treated alike and
                // nothing is cached, so the next record with that sid queries IAM again.
                if (Objects.isNull(tenantJsonObject) || StringUtils.isEmpty(tenantJsonObject.getString("tenantId"))) {
                    LOGGER.error("根据tenantSid从IAM获取不到租户信息，tenantSid={}", tenantSid);
                    return ResultHelper.generateSuccessResult("");
                }
                tenantId = tenantJsonObject.getString("tenantId");
                // The resolved id is cached for FieldConstant.CDCTSID_EXPIRE, converted to int for
                // the set call.
                redisService.set(redisKey, tenantId, FieldConstant.CDCTSID_EXPIRE.intValue());
            }
        } else {
            LOGGER.info("接收CDC的转发消息中有tenantId:{}", tenantId);
        }

        // The tenant context must be built before routing; if either step throws anything,
        // including an Error, a fail result is returned.
        try {
            // 根据租户构建对应的上下文
            this.contextService.constructContext(tenantId);

            // 调用路由进行分发
            routerClient.deliver(JSON.toJSONString(recordJsonObject), tenantId);
        } catch (Throwable e) {
            LOGGER.error("处理消息构建上下文失败，tenantId={}，异常:[{}]", tenantId, e);
            return ResultHelper.generateFailResult("执行路由分发失败");
        }
        // Reached only when building the context and routing both completed without throwing.
        return ResultHelper.generateSuccessResult("");
    }
}
