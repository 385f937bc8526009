/*
 * Adapts the many post overloads of the execute interface into one InputParamModule that the
 * execution facade runs. Each overload maps its arguments onto action id, tenant, param, paras,
 * sysParam and eocMap through input. Overloads that receive a token instead take the tenant from
 * the routerKey request header. Two overloads pass the result through
 * TranCovertUtils.runTransByRecast, using recast steps built from conditions and transFields or
 * from microBody. postQueryMetric fills the dynamic schema and calls the facade's query, while
 * both postExport overloads hand an ExportInput to the export facade and do not execute the
 * action.
 */
package com.drarenor.athena.executionengine.provider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.dto.ExportDataDto;
import com.drarenor.athena.executionengine.model.DataDescription;
import com.drarenor.athena.executionengine.model.Metric;
import com.drarenor.athena.executionengine.model.input.ExportInput;
import com.drarenor.athena.executionengine.model.input.InputParamModule;
import com.drarenor.athena.executionengine.service.facade.execution.IExecutionFacade;
import com.drarenor.athena.executionengine.service.facade.export.IExportFacade;
import com.drarenor.athena.executionengine.util.TranCovertUtils;
import com.drarenor.athena.executionengine.vo.MetricResultVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;

/**
 * Served at /restful/service/ExecutionEngine/execute: runs the action "url" of the execution rule
 * with the given parameters. requestParam is the business input (param), a list of them is paras,
 * extendParamMap the system parameters, temp the EOC map; conditions and microBody are recast
 * steps applied to the action's result.
 */
@Service
public class ExecuteService implements IExecuteService {

    /**
     * Runs the built inputs, through execute for the post overloads and through query for
     * postQueryMetric.
     */
    private final IExecutionFacade executionFacade;

    /**
     * Receives the export requests that export builds.
     */
    private final IExportFacade exportFacade;

    public ExecuteService(IExecutionFacade executionFacade, IExportFacade exportFacade) {
        this.executionFacade = executionFacade;
        this.exportFacade = exportFacade;
    }

    @Override
    public Object post(String url, String tenantId, List<Map<String, Object>> requestBodyList) {
        // A list body alone becomes paras; param, sysParam and eocMap stay null.
        return execute(input(url, tenantId, null, requestBodyList, null, null));
    }

    @Override
    public Object post(String url, String tenantId, Map<String, Object> requestParam) {
        // A single map becomes param, and every other input part stays null.
        return execute(input(url, tenantId, requestParam, null, null, null));
    }

    @Override
    public Object post(String url, String tenantId, List<Map<String, Object>> requestBodyList, Map<String, Object> requestParam) {
        // Sets param and paras together on the same input.
        return execute(input(url, tenantId, requestParam, requestBodyList, null, null));
    }

    @Override
    public Object post(String url, String tenantId, Map<String, Object> requestParam, Map<String, Object> extendParamMap) {
        // extendParamMap is used unchanged as sysParam.
        return execute(input(url, tenantId, requestParam, null, extendParamMap, null));
    }

    @Override
    public Object post(String url, String token, Map<String, Object> requestBody, Map<String, Object> temp, Map<String, Object> extendParamMap) {
        // The tenant comes from the routerKey header, and temp becomes the EOC map.
        return execute(input(url, tenant(), requestBody, null, extendParamMap, temp));
    }

    @Override
    public Object post(String url, String token, Map<String, Object> requestParam, List<Map<String, Object>> conditions, List<String> transFields,
                       Map<String, Object> extendParamMap, DataDescription dataDescription) {
        // The tenant is read from the routerKey header, not from the token.
        InputParamModule input = input(url, tenant(), requestParam, null, extendParamMap, null);
        input.setDataDescription(dataDescription);
        // Copied, so appending the choose step never changes the caller's conditions list.
        List<Map<String, Object>> recasts = conditions == null ? new ArrayList<>() : new ArrayList<>(conditions);
        // A non-empty transFields adds a final step named choose that carries those fields; for
        // example, conditions [a] and transFields [x, y] give recasts [a, {name: choose, fields:
        // [x, y]}].
        if (CollectionUtils.isNotEmpty(transFields)) {
            Map<String, Object> choose = new HashMap<>();
            choose.put("name", "choose");
            choose.put("fields", transFields);
            recasts.add(choose);
        }
        // recast returns the result unchanged when there are no recast steps.
        return recast(execute(input), recasts, input.getTenantId());
    }

    /**
     * The dynamic measures, dimensions and filter become the data description's dynamic schema.
     */
    @Override
    public MetricResultVo postQueryMetric(String url, String tenantId, Map<String, Object> requestHeader, List<Map<String, Object>> dynamicMeasure,
                                          List<String> dynamicDimensions, Map<String, Object> dynamicFilter, DataDescription dataDescription) {
        // requestHeader is passed as both param and sysParam.
        InputParamModule input = input(url, tenantId, requestHeader, null, requestHeader, null);
        // A missing description or dynamic schema is replaced by a new one, so the puts below
        // never hit null; a description the caller passes in is changed in place.
        DataDescription description = dataDescription == null ? new DataDescription() : dataDescription;
        JSONObject dynamicSchema = description.getDynamicSchema() == null ? new JSONObject() : description.getDynamicSchema();
        // Each part is set only when it is non-empty, so an empty argument keeps any value already
        // in the schema; for example, empty dynamicDimensions leaves an existing groupBy
        // untouched.
        if (CollectionUtils.isNotEmpty(dynamicMeasure)) {
            dynamicSchema.put("measure", dynamicMeasure);
        }
        if (CollectionUtils.isNotEmpty(dynamicDimensions)) {
            dynamicSchema.put("groupBy", dynamicDimensions);
        }
        if (MapUtils.isNotEmpty(dynamicFilter)) {
            dynamicSchema.put("filter", dynamicFilter);
        }
        description.setDynamicSchema(dynamicSchema);
        input.setDataDescription(description);
        // Unlike the other overloads, this calls query and returns a MetricResultVo.
        return executionFacade.query(input);
    }

    @Override
    public Object post(String url, String tenantId, List<Map<String, Object>> tempList, Map<String, Object> temp, Map<String, Object> extendParamMap) {
        // tempList becomes paras and temp becomes the EOC map.
        return execute(input(url, tenantId, null, tempList, extendParamMap, temp));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object post(Object requestBody, String url, String tenantId) {
        // A List body becomes paras and a Map becomes param; any other type, null included, runs
        // with neither.
        if (requestBody instanceof List) {
            return execute(input(url, tenantId, null, (List<Map<String, Object>>) requestBody, null, null));
        }
        return execute(input(url, tenantId, requestBody instanceof Map ? (Map<String, Object>) requestBody : null, null, null, null));
    }

    @Override
    public Object post(String url, String token, Map<String, Object> requestBody, Map<String, Object> temp, Map<String, Object> extendParamMap,
                       Map<String, Object> config) {
        // Merges config first and extendParamMap second, so on a shared key the extendParamMap
        // value wins; for example, config {a:1} and extendParamMap {a:2} give sysParam {a:2}.
        Map<String, Object> sysParam = new HashMap<>();
        if (config != null) {
            sysParam.putAll(config);
        }
        if (extendParamMap != null) {
            sysParam.putAll(extendParamMap);
        }
        return execute(input(url, tenant(), requestBody, null, sysParam, temp));
    }

    @Override
    public List<ExportDataDto> postExport(String url, List<Map<String, Object>> requestBodyParams, Map<String, Object> requestParams,
                                          JSONArray actionCondition, Map<String, Object> extendParamMap) {
        // A null extendParamMap becomes an empty JSON object, because export reads keys from it
        // directly.
        return export(requestBodyParams, requestParams, extendParamMap == null ? new JSONObject() : new JSONObject(extendParamMap));
    }

    @Override
    public Object post(String url, List<Map<String, Object>> requestParamConfig, Map<String, Object> requestParamMap, JSONArray microBody,
                       Map<String, Object> extendParamMap) {
        // requestParamConfig becomes paras and requestParamMap becomes param; the tenant comes
        // from the routerKey header.
        InputParamModule input = input(url, tenant(), requestParamMap, requestParamConfig, extendParamMap, null);
        // Round-trips microBody through JSON to get a typed list of maps; a null microBody leaves
        // the result unrecast.
        List<Map<String, Object>> recasts = microBody == null ? null : JSON.parseObject(microBody.toJSONString(), new TypeReference<List<Map<String, Object>>>() {
        });
        return recast(execute(input), recasts, input.getTenantId());
    }

    @Override
    public List<ExportDataDto> postExport(String url, List<Map<String, Object>> requestBodyParams, Map<String, Object> requestParams,
                                          JSONArray actionCondition, JSONObject extendParam) {
        // A null extendParam becomes an empty object, as in the map overload.
        return export(requestBodyParams, requestParams, extendParam == null ? new JSONObject() : extendParam);
    }

    @Override
    public Object post(String url, List<Map<String, Object>> requestParamConfig, Map<String, Object> requestParamMap, JSONArray microBody,
                       JSONObject extendParamMap) {
        // JSONObject implements Map<String, Object>, so this cast selects the map overload and
        // both overloads share its behaviour.
        return post(url, requestParamConfig, requestParamMap, microBody, (Map<String, Object>) extendParamMap);
    }

    /**
     * The url argument becomes the action id; inputParam, roles and dataDescription are left unset
     * for callers to fill.
     */
    private InputParamModule input(String actionId, String tenantId, Map<String, Object> param, List<Map<String, Object>> paras,
                                   Map<String, Object> sysParam, Map<String, Object> eocMap) {
        InputParamModule input = new InputParamModule();
        input.setActionId(actionId);
        input.setTenantId(tenantId);
        input.setParam(param);
        input.setParas(paras);
        input.setSysParam(sysParam);
        input.setEocMap(eocMap);
        return input;
    }

    /**
     * The tenant of the caller, for the overloads that take a token instead.
     */
    private String tenant() {
        // Reads routerKey from the current request's headers: null when the header is absent,
        // otherwise its string form.
        Object routerKey = DWServiceContext.getContext().getRequestHeader().get("routerKey");
        return routerKey == null ? null : String.valueOf(routerKey);
    }

    private Object execute(InputParamModule input) {
        return executionFacade.execute(input);
    }

    private Object recast(Object result, List<Map<String, Object>> recasts, String tenantId) {
        // With null or empty recasts the result is returned as is; otherwise the steps run over it
        // for the tenant.
        return CollectionUtils.isEmpty(recasts) ? result : TranCovertUtils.runTransByRecast(recasts, result, tenantId);
    }

    private List<ExportDataDto> export(List<Map<String, Object>> requestBodyParams, Map<String, Object> requestParams, JSONObject extendParam) {
        ExportInput exportInput = new ExportInput();
        // Converts the body maps to Metric objects through a JSON round trip; a null body gives an
        // empty metric list.
        exportInput.setMetrics(requestBodyParams == null ? new ArrayList<>() : JSON.parseArray(JSON.toJSONString(requestBodyParams), Metric.class));
        // tenantId, userId and datasource come from the request params; missing keys or null
        // params leave them null.
        JSONObject params = requestParams == null ? new JSONObject() : new JSONObject(requestParams);
        exportInput.setTenantId(params.getString("tenantId"));
        exportInput.setUserId(params.getString("userId"));
        exportInput.setDatasource(params.getString("datasource"));
        // permissions and eocMaps come from the extend parameter; a missing eocMaps key leaves
        // eocMaps null.
        exportInput.setPermissions(extendParam.getJSONObject("permissions"));
        exportInput.setEocMaps(extendParam.getJSONArray("eocMaps") == null ? null
                : JSON.parseObject(extendParam.getJSONArray("eocMaps").toJSONString(), new TypeReference<List<Map<String, Object>>>() {
        }));
        return exportFacade.exportData(exportInput);
    }
}
