/*
 * Calls a remote execution and data-comparison service over HTTP with the injected RestTemplate,
 * each URL being the configured base URI followed by a fixed path. The two execute overloads and
 * executeWithParas build their JSON bodies and post inline. The other methods hand a body to the
 * private post helper, the clear methods first building it with comparisonBody. Each call expects
 * a reply map carrying a status, returns its response entry when the status parses to 200, and
 * otherwise ends in a BusinessException.
 */
package com.drarenor.athena.atdm.smartdata;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.DataUtils;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.datasource.datasource.proxy.SmartDataService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.sd.RetractCompareReqDTO;
import com.drarenor.athena.atdm.datasource.domain.Action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SmartDataServiceImpl implements SmartDataService {
    /**
     * Supplies the base URI; paths are appended with no separator added, so the configured value
     * has to end in a slash.
     */
    @Autowired
    private RemoteProperties envProperties;

    /**
     * One template serves every request here, so its converters decide how the map bodies are
     * written and how replies are read into a HashMap.
     */
    @Autowired
    private RestTemplate restTemplate;


    /**
     * Runs an action through the execution endpoint, sending its id, merged parameters and
     * business unit, and returns the response entry cast to a map.
     */
    @Override
    public HashMap<String, Object> execute(String tenantId, Action action) {
        String actionUrl = "ExecutionEngine/execute";
        String url = envProperties.getWebSmartDataUri()+actionUrl;

        HashMap<String,Object> paras = new HashMap<>();
        paras.put("tenantId", tenantId);
        paras.put("actionId", action.getActionId());
        // If mergeMap gives an empty Optional, get() throws NoSuchElementException here, outside
        // the try block, so it reaches the caller unwrapped.
        Optional<Map<String, Object>> optionalStringObjectMap = DataUtils.mergeMap(action.getParas());
        paras.put("param", optionalStringObjectMap.get());
        paras.put("eocMap", action.getBusinessUnit());

        HttpHeaders headerMap = new HttpHeaders();
        // Declares JSON so RestTemplate serializes the map as a JSON object.
        headerMap.add("Content-Type", "application/json;charset=UTF-8");
        HttpEntity httpEntity = new HttpEntity(paras,headerMap);

        try {
            ResponseEntity<HashMap> responseEntity = restTemplate.postForEntity(url, httpEntity, HashMap.class);
            HashMap result = responseEntity.getBody();
            // Success needs both keys and a status whose string form parses to 200, so 200 and
            // "200" both pass; a null body, a non-numeric status or a non-map response fails with
            // an exception that the catch below wraps.
            if (result.containsKey("status") && result.containsKey("response")
                    && 200 == Integer.parseInt(result.get("status").toString())) {

                return (HashMap<String, Object>) result.get("response");
            } else {
                // The catch below also catches this exception, so the caller gets a second
                // BusinessException whose message embeds this one.
                throw new BusinessException(String.format("执行流程报错，actionid：%s,错误信息：%s",action.getActionId(),responseEntity.getBody().toString()));
            }
        }catch (Exception e){
            throw new BusinessException(String.format("执行流程报错，actionid：%s,错误信息：%s",action.getActionId(),e.getMessage()));
        }
    }

    /**
     * Same endpoint as the overload above, but the caller supplies the parameter map, the eoc map
     * and the proxy strategy directly; parameters go under param.
     */
    @Override
    public HashMap<String, Object> execute(String tenantId, String actionId, Map<String, Object> paras, Map eoc, Map proxyStrategy) {
        String actionUrl = "ExecutionEngine/execute";
        String url = envProperties.getWebSmartDataUri()+actionUrl;

        HashMap<String,Object> requestBody = new HashMap<>();
        requestBody.put("tenantId", tenantId);
        requestBody.put("actionId", actionId);
        requestBody.put("param", paras);
        requestBody.put("eocMap",eoc);
        requestBody.put("proxyStrategy", proxyStrategy);

        HttpHeaders headerMap = new HttpHeaders();
        headerMap.add("Content-Type", "application/json;charset=UTF-8");
        HttpEntity httpEntity = new HttpEntity(requestBody,headerMap);

        try {
            ResponseEntity<HashMap> responseEntity = restTemplate.postForEntity(url, httpEntity, HashMap.class);
            HashMap result = responseEntity.getBody();
            if (result.containsKey("status") && result.containsKey("response")
                    && 200 == Integer.parseInt(result.get("status").toString())) {

                Object response = result.get("response");
                // a list response yields its first entry, or an empty map when there is none
                if(response instanceof List){
                    List respList = (List) response;
                    if(CollectionUtils.isNotEmpty(respList)){
                        // Example: a response of [{a=1}, {b=2}] returns {a=1}; later entries are
                        // dropped, and an entry that is not a HashMap raises ClassCastException,
                        // which is wrapped below.
                        return (HashMap) respList.get(0);
                    }
                    return new HashMap<>();
                }else {
                    return (HashMap<String, Object>) response;
                }
            } else {
                throw new BusinessException(String.format("执行流程报错，actionid：%s,错误信息：%s",actionId,responseEntity.getBody().toString()));
            }
        }catch (Exception e){
            throw new BusinessException(String.format("执行流程报错，actionid：%s,错误信息：%s",actionId,e.getMessage()));
        }
    }

    /**
     * Sends an array of parameter maps under paras rather than param and returns the response
     * entry untouched, so lists and maps both pass through; a null body fails on containsKey and
     * is wrapped.
     */
    @Override
    public Object executeWithParas(String tenantId, String actionId, Map[] paras, Map eoc, Map proxyStrategy) {
        String actionUrl = "ExecutionEngine/execute";
        String url = envProperties.getWebSmartDataUri()+actionUrl;

        HashMap<String,Object> requestBody = new HashMap<>();
        requestBody.put("tenantId", tenantId);
        requestBody.put("actionId", actionId);
        requestBody.put("paras", paras);
        requestBody.put("eocMap",eoc);
        requestBody.put("proxyStrategy", proxyStrategy);

        HttpHeaders headerMap = new HttpHeaders();
        headerMap.add("Content-Type", "application/json;charset=UTF-8");
        HttpEntity httpEntity = new HttpEntity(requestBody,headerMap);

        try {
            ResponseEntity<HashMap> responseEntity = restTemplate.postForEntity(url, httpEntity, HashMap.class);
            HashMap result = responseEntity.getBody();
            if (result.containsKey("status") && result.containsKey("response")
                    && 200 == Integer.parseInt(result.get("status").toString())) {

                return result.get("response");
            } else {
                throw new BusinessException(String.format("执行流程报错，actionid：%s,错误信息：%s",actionId,responseEntity.getBody().toString()));
            }
        }catch (Exception e){
            throw new BusinessException(String.format("执行流程报错，actionid：%s,错误信息：%s",actionId,e.getMessage()));
        }
    }
    /**
     * Posts to the same execution endpoint with extendedFields instead of proxyStrategy, going
     * through post, which accepts a reply without a response key and then returns null.
     */
    @Override
    public Object executeForManualProject(String tenantId, String actionId, Map[] paras, Map eoc, Map extendedFields) {
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("tenantId", tenantId);
        requestBody.put("actionId", actionId);
        requestBody.put("paras", paras);
        requestBody.put("eocMap", eoc);
        requestBody.put("extendedFields", extendedFields);
        return post("ExecutionEngine/execute", requestBody);
    }

    /**
     * Both clear methods send the same body from comparisonBody and differ only in endpoint path.
     */
    @Override
    public Object clearFootprintData(AuthoredUser user, String callbackActivity, String activityUniqueId, String activityStep,
                                     Map<String, String> threadGroups, List<Map> toPostData) {
        return post("DataFootprint/clear", comparisonBody(user, callbackActivity, activityUniqueId, activityStep, threadGroups, toPostData));
    }

    @Override
    public Object clearComparisonData(AuthoredUser user, String callbackActivity, String activityUniqueId, String activityStep,
                                      Map<String, String> threadGroups, List<Map> toPostData) {
        return post("DataComparison/clear", comparisonBody(user, callbackActivity, activityUniqueId, activityStep, threadGroups, toPostData));
    }

    /**
     * The reply is discarded; only a failed status or a transport error is visible, as a
     * BusinessException from post.
     */
    @Override
    public void retractComparisonData(RetractCompareReqDTO paramsDTO) {
        post("DataComparison/retract", paramsDTO);
    }

    @Override
    public Object recoverComparisonData(Map<String, Object> parameter) {
        return post("DataComparison/recover", parameter);
    }

    @Override
    public Object giveupComparisonData(Map<String, Object> parameter) {
        return post("DataComparison/giveup", parameter);
    }

    @Override
    public boolean existsComparison(Map<String, Object> parameter) {
        // True only when the response's string form equals true ignoring case: Boolean.TRUE or
        // "TRUE" give true, while null, "yes" or 1 give false.
        Object exists = post("DataComparison/exists", parameter);
        return exists != null && Boolean.parseBoolean(exists.toString());
    }

    @Override
    public Object batchGiveupComparisonData(Map<String, Object> parameter) {
        return post("DataComparison/batchGiveup", parameter);
    }

    /**
     * Builds the body shared by both clear calls; a null user sends a null tenantId instead of
     * throwing, and the other arguments go in as given, with toPostData under data.
     */
    private Map<String, Object> comparisonBody(AuthoredUser user, String callbackActivity, String activityUniqueId, String activityStep,
                                               Map<String, String> threadGroups, List<Map> toPostData) {
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", user == null ? null : user.getTenantId());
        body.put("callbackActivity", callbackActivity);
        body.put("activityUniqueId", activityUniqueId);
        body.put("activityStep", activityStep);
        body.put("threadGroups", threadGroups);
        body.put("data", toPostData);
        return body;
    }

    /**
     * 调用smartdata，返回体 {status, response}，status非200即失败
     */
    private Object post(String path, Object body) {
        // Shared by every method below executeWithParas; each caller passes only the path relative
        // to the base URI.
        String url = envProperties.getWebSmartDataUri() + path;
        HttpHeaders headerMap = new HttpHeaders();
        headerMap.add("Content-Type", "application/json;charset=UTF-8");
        try {
            ResponseEntity<HashMap> responseEntity = restTemplate.postForEntity(url, new HttpEntity<>(body, headerMap), HashMap.class);
            HashMap result = responseEntity.getBody();
            // Unlike the execute methods, this checks for a null body and treats the response key
            // as optional, so a 200 reply without it returns null.
            if (result != null && result.containsKey("status") && 200 == Integer.parseInt(result.get("status").toString())) {
                return result.get("response");
            }
            throw new BusinessException(String.format("调用smartdata报错，%s,错误信息：%s", path, result));
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            // Covers transport errors from RestTemplate and a non-numeric status, reporting the
            // path and the original message.
            throw new BusinessException(String.format("调用smartdata报错，%s,错误信息：%s", path, e.getMessage()));
        }
    }
}
