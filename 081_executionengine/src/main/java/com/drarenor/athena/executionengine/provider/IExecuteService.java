/*
 * Declares the engine's outbound call contract as a platform service. Most methods are post
 * overloads that send a request to a url for a tenant or a token. Alongside them, postQueryMetric
 * returns a typed MetricResultVo and two postExport variants return ExportDataDto lists. Overloads
 * are told apart only by parameter count and types, so the shapes of a caller's arguments decide
 * which one runs.
 */
package com.drarenor.athena.executionengine.provider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.executionengine.dto.ExportDataDto;
import com.drarenor.athena.executionengine.model.DataDescription;
import com.drarenor.athena.executionengine.vo.MetricResultVo;

import java.util.List;
import java.util.Map;

public interface IExecuteService extends DWService {

    Object post(String url, String tenantId, List<Map<String, Object>> requestBodyList);


    Object post(String url, String tenantId, Map<String, Object> requestParam);

    Object post(String url, String tenantId, List<Map<String, Object>> requestBodyList, Map<String, Object> requestParam);

    Object post(String url, String tenantId, Map<String, Object> requestParam, Map<String, Object> extendParamMap);

    Object post(String url, String token, Map<String, Object> requestBody, Map<String, Object> temp, Map<String, Object> extendParamMap);

    /**
     * The widest post form: besides the request parameters it takes conditions, a list of field
     * names and a DataDescription, the same descriptor type that postQueryMetric takes.
     */
    Object post(String url, String token, Map<String, Object> requestParam, List<Map<String, Object>> conditions, List<String> transFields, Map<String, Object> extendParamMap, DataDescription dataDescription);

    MetricResultVo postQueryMetric(String url, String tenantId, Map<String, Object> requestHeader, List<Map<String, Object>> dynamicMeasure, List<String> dynamicDimensions, Map<String, Object> dynamicFilter, DataDescription dataDescription);

    Object post(String url, String tenantId, List<Map<String, Object>> tempList, Map<String, Object> temp, Map<String, Object> extendParamMap);

    Object post(Object requestBody, String url, String tenantId);

    Object post(String url, String token, Map<String, Object> requestBody, Map<String, Object> temp, Map<String, Object> extendParamMap, Map<String, Object> config);

    List<ExportDataDto> postExport(String url,List<Map<String,Object>> requestBodyParams, Map<String,Object> requestParams, JSONArray actionCondition, Map<String, Object> extendParamMap);

    Object post(String url, List<Map<String, Object>> requestParamConfig, Map<String, Object> requestParamMap, JSONArray microBody, Map<String, Object> extendParamMap);

    /**
     * Differs from the postExport above only in the last parameter; since fastjson's JSONObject
     * implements Map<String,Object>, passing a JSONObject or a null literal selects this more
     * specific overload.
     */
    List<ExportDataDto> postExport(String url,List<Map<String,Object>> requestBodyParams, Map<String,Object> requestParams, JSONArray actionCondition, JSONObject extendParam);

    /**
     * Same pairing as with the Map form of this signature: a JSONObject or null last argument
     * binds here rather than there.
     */
    Object post(String url, List<Map<String, Object>> requestParamConfig, Map<String, Object> requestParamMap, JSONArray microBody, JSONObject extendParamMap);
}
