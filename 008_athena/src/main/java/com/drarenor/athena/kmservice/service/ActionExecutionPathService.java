/*
 * Builds the execution path for one action and tenant, then cleans and enriches it before
 * returning it. postQueryExecutionPath gets the tenant version, may replace a METRIC_ action id
 * with its quoted metric code, strips the "$." prefix from the caller's action and system params,
 * and passes their union to the path generator. It then drops duplicate params within each action
 * and attaches recast info and a standard parameter mapping when they exist. Each action then gets
 * a product name or locale, and params known only as system params are retyped as SYSPARAM.
 * Success or failure is logged, and any exception is rethrown wrapped.
 */
package com.drarenor.athena.kmservice.service;

import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.domain.monitorRule.secondCalculate.ActionRecast;
import com.drarenor.athena.kmservice.action.execution.KmDataPullingPathGenerator;
import com.drarenor.athena.kmservice.action.execution.ProductNameResolver;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionPathDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionParamTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.ESPActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.MultiPathActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.PullingActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.StartDataEventActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.StartProcessActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.StartServiceComposerActionExecutionDTO;
import com.drarenor.athena.appcore.domain.log.LogDataDto;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.service.impl.KmDBCommonServiceImpl;
import com.drarenor.athena.kmservice.utils.IAMUtils;
import com.drarenor.athena.repository.neo4j.ActionRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * @description 知识图谱查询行动执行路径
 */
@Lang
@Service
public class ActionExecutionPathService {

    private final static Logger log = LoggerFactory.getLogger(ActionExecutionPathService.class);

    @Autowired
    private KmTenantService kmTenantService;

    @Autowired
    private KmDBCommonServiceImpl kmDBCommonService;

    @Autowired(required = false)
    ActionRepository actionRepository;

    @Autowired
    IAMUtils iamUtils;

    @Autowired
    ProductNameResolver productNameResolver;

    /**
     * Fetches the generator bean from the Spring context on every call instead of holding an
     * injected reference.
     */
    public KmDataPullingPathGenerator getDataPullingPathGenerator(){
        KmDataPullingPathGenerator bean = SpringUtil.getBean(KmDataPullingPathGenerator.class);
        return bean;
    }

    /**
     * 查询行动对应的参数提取路径以及步骤
     * @param actionId
     * @param tenantId
     * @param existingActionParams
     * @param existingSysParams
     * @return
     * @throws Exception
     */
    public Object postQueryExecutionPath(String actionId, String tenantId, List<String> existingActionParams, List<String> existingSysParams) throws Exception {
        try {
            // The tenant version is read first because the metric lookup, the generator and the
            // parameter-mapping query all take it.
            String tenantVersion = kmTenantService.getTenantVersion(tenantId);
            // Only ids starting with METRIC_ are remapped, and only when a matching action exists;
            // the first match's quote metric code then replaces actionId for every later step,
            // including recast lookup and logging.
            if(StringUtils.isNotEmpty(actionId) && actionId.startsWith("METRIC_")){
                List<Action> actionList = actionRepository.findByActionIdAndVersion(actionId,tenantVersion);
                if(!CollectionUtils.isEmpty(actionList)){
                    actionId = actionList.get(0).getQuoteMetricCode();
                }
            }
            //去除参数值前的$.
            List<String> existingActionParamsWithoutRoot = removeActionParamRoot(existingActionParams);
            List<String> existingSysParamsWithoutRoot = removeActionParamRoot(existingSysParams);
            // Example: action ["$.a"] and sys ["a","b"] become ["a"] and ["a","b"], so subtract
            // gives ["b"] (system-only params) and union gives ["a","b"] for the generator.
            List<String> subtractSysParams = (List<String>) CollectionUtils.subtract(existingSysParamsWithoutRoot, existingActionParamsWithoutRoot);
            List<String> existingAllParams = (List<String>) CollectionUtils.union(existingActionParamsWithoutRoot,existingSysParamsWithoutRoot);
            // The generator receives param names without the "$." root, matching the stripped
            // lists above.
            ActionExecutionPathDTO pathDTO = getDataPullingPathGenerator().Generate(actionId, tenantId, existingAllParams, tenantVersion);
            // 名称、类型、值和来源都相同的参数只保留第一个，去除掉相同的其他参数
            handleDistinctActions(pathDTO.getActions());
            // The lookup takes a list of ids, but only the first recast returned is attached.
            List<ActionRecast> actionRecast = kmDBCommonService.getActionRecastListByActionIds(Collections.singletonList(actionId));
            if(!CollectionUtils.isEmpty(actionRecast)){
                pathDTO.setRecast(actionRecast.get(0).getRecast());
            }
            // Only the "parameterMapping" sub-object of the stored mapping is set on the path, and
            // only when the mapping is non-empty.
            JSONObject actionParamMapping = kmDBCommonService.getAgiledataParameterPappingByCodeAndVersion(actionId, tenantVersion);
            if(!ObjectUtils.isEmpty(actionParamMapping)){
                pathDTO.setStandardParameterMapping(actionParamMapping.getJSONObject("parameterMapping"));
            }
            //处理一下返回参数
            postActionExecutionProcessor(pathDTO.getActions(), tenantId, subtractSysParams);
            logTrace(actionId,true,null);
            return pathDTO;
        } catch (Exception e) {
            // Any failure from the lookups, the generator or post-processing is logged with its
            // message and rethrown with the original as its cause.
            logTrace(actionId,false,e.getMessage());
            throw new Exception(e);
        }
    }

    /**
     * Null or empty input yields an empty list; only a leading "$." is cut, so "$.order.id"
     * becomes "order.id" and "order.id" stays as is, and order is kept.
     */
    private List<String> removeActionParamRoot(List<String> existsActionParams) {
        List<String> actionParamsWithoutRoot = new ArrayList<>();
        if(!CollectionUtils.isEmpty(existsActionParams)){
            existsActionParams.forEach(e -> {
                if(e.startsWith("$.")){
                    actionParamsWithoutRoot.add(e.substring(2));
                } else {
                    actionParamsWithoutRoot.add(e);
                }
            });
        }
        return actionParamsWithoutRoot;
    }

    /**
     * 对参数去重
     * @param actions
     */
    private void handleDistinctActions(List<ActionExecutionDTO> actions) {
        // Duplicates are removed per action, keeping the first occurrence and the original order;
        // pulling params also compare their source, others do not.
        if(!CollectionUtils.isEmpty(actions)){
            actions.forEach(action -> {
                List<ActionExecutionParamDTO> params = action.getParams();
                List<ActionExecutionParamDTO> uniqueParams = new ArrayList<>();
                Set<String> distinctParams = new HashSet<>();
                for (ActionExecutionParamDTO param : params) {
                    if(param instanceof PullingActionExecutionParamDTO){
                        PullingActionExecutionParamDTO pullingParam = (PullingActionExecutionParamDTO) param;
                        String key = createKey(pullingParam.getName(), pullingParam.getType().toString(), pullingParam.getValue(),pullingParam.getSource());
                        if (!distinctParams.contains(key)) {
                            uniqueParams.add(param);
                            distinctParams.add(key);
                        }
                    } else {
                        String key = createKey(param.getName(), param.getType().toString(), param.getValue(), null);
                        if (!distinctParams.contains(key)) {
                            uniqueParams.add(param);
                            distinctParams.add(key);
                        }
                    }
                }
                // The action's param list is replaced by the filtered list, not edited in place.
                action.setParams(uniqueParams);
            });
        }
    }

    private String createKey(String name, String type, String value, String source) {
        // Fields are joined with no separator; a null name, type string or value becomes "null",
        // and a null source adds nothing.
        return name + type + value + (source != null ? source : "");
    }

    private void logTrace(String actionId, boolean success, String errorMsg) {
        // The log entry always carries one data item naming the action id; success logs at info,
        // failure at error with the message appended.
        LogDataDto logDataDto = new LogDataDto(actionId, "行动actionId", "config", "actionId");
        String message = success ? "知识图谱求取行动逻辑图谱成功" : "知识图谱求取行动逻辑图谱失败,失败信息:" + errorMsg;
        LogDto logDto = new LogDto(message, Arrays.asList(logDataDto));
        if (success) {
            log.info(logDto.toString());
        } else {
            log.error(logDto.toString());
        }
    }

    /**
     * 处理Action参数类型
     */
    private void postActionExecutionProcessor(List<ActionExecutionDTO> actionExecutions, String tenantId, List<String> existsSysParamsWithoutRoot)
            throws Exception {
        // Each action first gets type-specific enrichment, then its params are checked for
        // system-param typing.
        for (ActionExecutionDTO e : actionExecutions) {
            if (e instanceof ESPActionExecutionDTO) {
                // 注入ESP action产品名称
                String productName = productNameResolver.getProductName(((ESPActionExecutionDTO) e).getServiceName(), tenantId);
                ((ESPActionExecutionDTO) e).setProductName(productName);
            } else if (e instanceof StartProcessActionExecutionDTO){
                // The locale comes from the request's "token" header; with no headers the token
                // passed is null.
                Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
                String token = headers == null ? null : (String) headers.get("token");
                ((StartProcessActionExecutionDTO) e).setLocale(iamUtils.getTenantLocale(token));
            } else if (e instanceof StartDataEventActionExecutionDTO){
                // Same token-to-locale step as for start-process actions.
                Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
                String token = headers == null ? null : (String) headers.get("token");
                ((StartDataEventActionExecutionDTO) e).setLocale(iamUtils.getTenantLocale(token));
            } else if (e instanceof StartServiceComposerActionExecutionDTO){
                // Same token-to-locale step as for start-process actions.
                Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
                String token = headers == null ? null : (String) headers.get("token");
                ((StartServiceComposerActionExecutionDTO) e).setLocale(iamUtils.getTenantLocale(token));
            }
            // 判断提取参数的类型
            if(CollectionUtils.isNotEmpty(existsSysParamsWithoutRoot)){
                List<ActionExecutionParamDTO> params = e.getParams();
                if(CollectionUtils.isNotEmpty(params)){
                    for (ActionExecutionParamDTO executionParamDTO : params) {
                        // Multi-path values are compared as they are; others lose a leading "$."
                        // so "$.b" becomes "b" and matches the system-only list ["b"], turning
                        // that param into SYSPARAM; params with no match keep their type.
                        String value = executionParamDTO instanceof MultiPathActionExecutionParamDTO
                                ? executionParamDTO.getValue()
                                : executionParamDTO.getValue().startsWith("$.")
                                    ? executionParamDTO.getValue().substring(2)
                                    : executionParamDTO.getValue();
                        if(existsSysParamsWithoutRoot.contains(value)){
                            executionParamDTO.setType(ActionParamTypeEnum.SYSPARAM);
                        }
                    }
                }
            }
        }
    }

}
