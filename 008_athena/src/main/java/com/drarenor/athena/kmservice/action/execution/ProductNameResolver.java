/*
 * Resolves which cloud product name a tenant's service belongs to, by querying a remote metadata
 * endpoint over HTTP and falling back to stored tenant configuration and a configured priority
 * list. Three fetchers post to the endpoint and return untyped bodies, and parsing methods flatten
 * those bodies into name lists or maps. Each WithRetry wrapper recurses with a decremented
 * counter, posting an alarm on every failure and sleeping before the next attempt. When several
 * candidates come back, getProductName and getProductNameMap pick one with the same precedence:
 * stored config, then the priority list, otherwise a business exception. The batchSet methods walk
 * nested maps and lists, collect ESP actions that lack a productName, and fill them with one
 * deduplicated batch lookup.
 */
package com.drarenor.athena.kmservice.action.execution;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.kg.monitorRule.TenantServiceConfig;
import com.drarenor.athena.kmservice.povo.productOperation.ProductOperationResult;
import com.drarenor.athena.kmservice.service.KmTenantService;
import com.drarenor.athena.kmservice.utils.GsonUtils;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.kmservice.utils.KmHttpUtil;
import com.google.gson.reflect.TypeToken;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarmMessage;
import com.galritor.agile.framework.core.dapper.alarm.JaNotify;
import com.galritor.agile.framework.core.dapper.alarm.adapter.qywx.JaQyWxAlarm;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class ProductNameResolver {

    private static Logger LOGGER = LoggerFactory.getLogger(ProductNameResolver.class);
    /**
     * Supplies per-tenant service configs and the priority list, and is written to by
     * setProductNames.
     */
    @Autowired
    KmTenantService kmTenantService;
    /**
     * Spring bean qualified as commonRestTemplate; every POST to the metadata endpoint in this
     * class goes through it.
     */
    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;
    /**
     * One alarm client, built in the static initializer and shared across instances; the retry
     * wrappers and tenantProductOperationList post failure messages through it before deciding
     * whether to retry or rethrow.
     */
    private static final JaQyWxAlarm jaQyWxAlarm ;

    static{
        jaQyWxAlarm = new JaQyWxAlarm("Mdc");
        jaQyWxAlarm.setUrl("https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=YOUR_WEBHOOK_KEY");
    }

    /**
     * 获取产品优先级
     * @return
     */
    public String[] getPrioritizedProductList(String serviceName) {
        // The lookup uses the service name only, not the tenant. The productName field holds a
        // comma-separated priority list, so "A,B" becomes ["A","B"], and commons-lang3 split drops
        // empty tokens. Null is returned when there is no config or the field is empty, and
        // callers read that as having no priority.
        TenantServiceConfig serviceConfig = kmTenantService.getTenantServiceConfigByServiceName(serviceName);
        return (serviceConfig != null && !StringUtils.isEmpty(serviceConfig.getProductName())) ? StringUtils.split(serviceConfig.getProductName(), ",") : null;
    }

    /**
     * Returns the earliest priority entry that is present among the candidates, so the priority
     * order decides and candidate order does not. Example: candidates [X,B,A] with priority "A,B"
     * give A. Returns null for empty candidates, no priority list, or no overlap.
     */
    private String getMatchedSystemProduct(List<String> tenantProductList, String serviceName) {
        if (CollectionUtils.isEmpty(tenantProductList)) {
            return null;
        }
        String[] prioritizedProductList = getPrioritizedProductList(serviceName);
        if (prioritizedProductList == null) {
            return null;
        }
        for (int i = 0; i < prioritizedProductList.length; i++) {
            if (tenantProductList.contains(prioritizedProductList[i])) {
                return prioritizedProductList[i];
            }
        }
        return null;
    }

    /**
     * Calls TenantProductList without api_name and collects every data.gateway[].product[].name in
     * response order, keeping duplicates. The fastjson round trip turns the untyped body into a
     * JSONObject. A missing data or gateway key throws a NullPointerException, which is not an
     * IOException, so it reaches the retry wrapper.
     */
    public List<String> getCloudProductNames(String tenantId) throws Exception {
        LOGGER.info("getCloudProductNames  tenantId:{}", tenantId);
        List<String> productNameList = new ArrayList<>();
        try {
            JSONObject response = JSON.parseObject(JSON.toJSONString(tenantProductList(tenantId, null)), JSONObject.class);
            LOGGER.info("tenantProductOperationList response:{}", response);
            JSONArray gateways = response.getJSONObject("data").getJSONArray("gateway");
            boolean found = false;
            for (Object gateway : gateways) {
                JSONArray products = ((JSONObject) gateway).getJSONArray("product");
                for (Object product : products) {
                    productNameList.add(((JSONObject) product).getString("name"));
                }
            }
        } catch (IOException e) {
            LOGGER.error("getCloudProductNames error:{}", e);
        }
        return productNameList;
    }

    /**
     * Retries by recursion, so maxRetry 2 allows three attempts in total. Trace with maxRetry=1:
     * the first call fails, an alarm is posted, the method sleeps 50 ms and recurses with 0. The
     * second failure posts an alarm and throws a DWException with code P.MDC.500.9999, carrying
     * the localized message, the cause's message and the cause.
     */
    public List<String> getCloudProductNamesWithRetry(String tenantId, int maxRetry) throws Exception {
        List<String> cloudProductNames = null;
        try {
            cloudProductNames = getCloudProductNames(tenantId);
        } catch (Exception e) {
            String message = JaAlarmMessage.getCommonMessage();
            message+="getCloudProductNamesWithRetry2,Retry="+maxRetry;
            message+=JaNotify.escapeJson(e.toString());
            jaQyWxAlarm.alarm(message);
            // The check comes after the alarm, so the final failing attempt is also reported
            // before the exception is thrown.
            if (maxRetry <= 0) {
                LOGGER.error("getCloudProductNamesWithRetryError:{}", e);
                throw new DWException("P.MDC.500.9999", I18nUtils.getValue("knowledgegraph.knowledgegraphError") + e.getMessage(), e);
            }

            // An interruption during this pause propagates as InterruptedException through the
            // throws clause instead of retrying.
            TimeUnit.MILLISECONDS.sleep(50);
            LOGGER.info("getCloudProductNamesWithRetry error, begin retry max retry:{} , time:{}", maxRetry, LocalDateTime.now());
            maxRetry--;
            cloudProductNames = getCloudProductNamesWithRetry(tenantId, maxRetry);
        }
        return cloudProductNames;
    }

    /**
     * Reads prod_eoc_mapping from TenantProductOperationList and keeps each prod_name once, in
     * first-seen order. The set gives fast duplicate checks while the list preserves order. A
     * response without the array yields an empty list rather than an error.
     */
    public List<String> getCloudProductNamesAfterEocSet(String tenantId) throws Exception {
        LOGGER.info("getCloudProductNamesAfterEocSet  tenantId:{}", tenantId);
        List<String> productNameList = new ArrayList<>();
        try {
            JSONObject response = JSON.parseObject(JSON.toJSONString(tenantProductOperationList(tenantId)), JSONObject.class);
            LOGGER.info("tenantProductOperationList response:{}", response);
            JSONArray gateways = response.getJSONArray("prod_eoc_mapping");
            if (gateways == null) {
                return productNameList;
            }
            Set<String> prodcutSet = new HashSet<>();
            for (Object gateway : gateways) {
                String product = ((JSONObject) gateway).getString("prod_name");
                if(prodcutSet.contains(product))
                    continue;
                productNameList.add(product);
                prodcutSet.add(product);
            }
        } catch (IOException e) {
            LOGGER.error("TenantProductOperationListError:{}", e);
        }
        return productNameList;
    }

    /**
     * Posts tenant_id to TenantProductList and adds api_name only when serviceName is non-empty;
     * otherwise the filter key is left out entirely. Exceptions from the exchange are not caught
     * here. The raw body is returned untyped, and callers re-serialize it to parse it.
     */
    public Object tenantProductList(String tenantId, String serviceName) throws Exception {
        LOGGER.info("tenantProductList  tenantId:{}", tenantId);
        String apiMetadataUrl = ESPConfiguration.getEspMdcUrl() + "/restful/standard/mdc/TenantProductList/Get";
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        // Headers from KmHttpUtil are added to the same HttpHeaders object, next to the JSON
        // content type.
        KmHttpUtil.requiredHeaders(headers);
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("tenant_id", tenantId);
        if (StringUtils.isNotEmpty(serviceName)) {
            requestMap.put("api_name", serviceName);
        }
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(apiMetadataUrl, HttpMethod.POST, requestEntity, Object.class);
        Object body = resEntity.getBody();
        LOGGER.info("tenantProductListResponse  tenantId:{}, response:{}", tenantId, body);
        return body;
    }

    /**
     * 批量查询云服务时的微服务产品信息
     *
     * @param tenantId     租户id
     * @param serviceNames 微服务名集合
     * @return
     * @throws Exception
     */
    public Object batchTenantProductList(String tenantId, List<String> serviceNames) throws Exception {
        // getProductNameMap checks the same two conditions before calling, and slices only
        // non-empty sublists, so calls from there never reach this null return.
        if (StringUtils.isEmpty(tenantId) || CollectionUtils.isEmpty(serviceNames)) {
            return null;
        }

        LOGGER.info("batchTenantProductList tenantId:{}，serviceNames.size:{}", tenantId, serviceNames.size());
        // The batch endpoint takes camelCase keys (tenantId, apiNames), unlike the snake_case keys
        // of the single-service endpoint.
        String apiMetadataUrl = ESPConfiguration.getEspMdcUrl() + "/restful/standard/mdc/TenantApiProduct" +
                "/batch/get";
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        KmHttpUtil.requiredHeaders(headers);
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("tenantId", tenantId);
        // The guard at the top already ensures the list is non-empty, so apiNames is included on
        // every request that gets this far.
        if (CollectionUtils.isNotEmpty(serviceNames)) {
            requestMap.put("apiNames", serviceNames);
        }
        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(requestMap, headers);
        ResponseEntity<Object> resEntity = restTemplate.exchange(apiMetadataUrl, HttpMethod.POST, requestEntity,
                Object.class);
        Object body = resEntity.getBody();
        LOGGER.info("batchTenantProductList Response tenantId:{}, response:{}", tenantId, body);
        return body;
    }

    /**
     * Same request pattern as tenantProductList, without the optional filter and without retry. On
     * any exception it posts an alarm and rethrows the original exception. The wrapper around
     * getCloudProductNamesAfterEocSet therefore alarms twice for a single failed call.
     */
    public Object tenantProductOperationList(String tenantId) throws Exception {
        try {
            LOGGER.info("tenantProductOperationList  tenantId:{}", tenantId);
            String apiMetadataUrl = ESPConfiguration.getEspMdcUrl() + "/restful/standard/mdc" +
                    "/TenantProductOperationList/Get";
            HttpHeaders headers = new HttpHeaders();
            KmHttpUtil.requiredHeaders(headers);
            headers.add("Content-Type", "application/json");
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("tenant_id", tenantId);
            HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);
            ResponseEntity<Object> resEntity = restTemplate.exchange(apiMetadataUrl, HttpMethod.POST, requestEntity, Object.class);
            Object body = resEntity.getBody();
            LOGGER.info("tenantProductOperationListResponse  tenantId:{}, response:{}", tenantId, body);
            return body;

        }catch (Exception e){
            String message = JaAlarmMessage.getCommonMessage();
            message+="tenantProductOperationList,Retry=1";
            message+=JaNotify.escapeJson(e.toString());
            jaQyWxAlarm.alarm(message);
            throw e;
        }

    }

    /**
     * Mirrors getCloudProductNamesWithRetry with a 50 ms pause. When the attempts run out, it
     * throws a plain Exception that carries only the localized message and the cause. Only non-IO
     * failures get here, because the inner method handles IOException itself and returns the list
     * it has built so far.
     */
    public List<String> getCloudProductNamesWithRetryAfterEocSet(String tenantId, int maxRetry) throws Exception {
        List<String> cloudProductNames = null;
        try {
            cloudProductNames = getCloudProductNamesAfterEocSet(tenantId);
        } catch (Exception e) {
            String message = JaAlarmMessage.getCommonMessage();
            message+="getCloudProductNamesWithRetryAfterEocSet2,Retry="+maxRetry;
            message+=JaNotify.escapeJson(e.toString());
            jaQyWxAlarm.alarm(message);
            if (maxRetry <= 0) {
                LOGGER.error("getCloudProductNamesWithRetryAfterEocSet:{}", e);
                throw new Exception(I18nUtils.getValue("knowledgegraph.knowledgegraphError"), e);
            }

            TimeUnit.MILLISECONDS.sleep(50);
            LOGGER.info("getCloudProductNamesWithRetryAfterEocSet error, begin retry max retry:{} , time:{}", maxRetry, LocalDateTime.now());
            maxRetry--;
            cloudProductNames = getCloudProductNamesWithRetryAfterEocSet(tenantId, maxRetry);
        }
        return cloudProductNames;
    }

    /**
     * * 根据通用查询接口，批量查询云服务名称
     *
     * @param tenantId     租户
     * @param serviceNames 云服务微服务名集合
     * @param maxRetry     最大重试次数
     * @return
     * @throws Exception
     */
    public Map<String, List<Map<String, String>>> batchGetCloudProductNamesWithRetry(String tenantId, List<String> serviceNames, int maxRetry) throws Exception {
        // Starts empty, so a response with no data object returns an empty map rather than
        // failing.
        Map<String, List<Map<String, String>>> serviceProductMap = new HashMap<>();
        LOGGER.info("batchGetCloudProductNamesWithRetry serviceNames:{}, tenantId:{}, maxRetry:{}", JSON.toJSONString(serviceNames), tenantId, maxRetry);
        try {
            // 通用查询组件批量查询
            JSONObject response = JSON.parseObject(JSON.toJSONString(batchTenantProductList(tenantId,
                    serviceNames)), JSONObject.class);
            // Every exception in this block, parsing included, goes through the same
            // alarm-and-retry path below.
            LOGGER.info("batchGetCloudProductNamesWithRetry response:{}", response);
            JSONObject data = response.getJSONObject("data");
            if (data != null) {
                // If data exists but has no serviceProductMap, the toJSONString call on null
                // fails, and the failure is retried like a network error.
                JSONObject serviceProductMapJson = data.getJSONObject("serviceProductMap");
                // Gson uses the TypeToken to keep the generic shape: serviceName maps to a list of
                // product entries, and getProductNameMap later reads each entry by its "name" key.
                serviceProductMap = GsonUtils.fromJson(serviceProductMapJson.toJSONString(),
                        new TypeToken<Map<String, List<Map<String, String>>>>() {
                        });
            }
        } catch (Exception e) {
            String message = JaAlarmMessage.getCommonMessage();
            message+="batchGetCloudProductNamesWithRetry3,Retry="+maxRetry;
            message+=JaNotify.escapeJson(e.toString());
            jaQyWxAlarm.alarm(message);
            // When maxRetry reaches zero, the failure surfaces as DWBusinessException
            // P.KG.503.0002 with the cause attached.
            if (maxRetry <= 0) {
                LOGGER.error("batchGetCloudProductNamesWithRetry:{}", e.toString());
                throw new DWBusinessException("P.KG.503.0002", I18nUtils.getValue("knowledgegraph.knowledgegraphError"), e);
            }
            // Batch retries wait 1000 ms, compared with 50 ms in the tenant-wide wrappers.
            TimeUnit.MILLISECONDS.sleep(1000);
            LOGGER.info("batchGetCloudProductNamesWithRetry error, begin retry max retry:{} , time:{}", maxRetry, LocalDateTime.now());
            maxRetry--;
            // The recursive result replaces the empty map, so a later successful attempt
            // determines the return value.
            serviceProductMap = batchGetCloudProductNamesWithRetry(tenantId, serviceNames, maxRetry);
        }
        return serviceProductMap;
    }

    /**
     * Per-service variant: it passes api_name and, unlike the tenant-only overload, returns an
     * empty list when data or gateway is missing. It catches nothing, so
     * getCloudProductNamesWithRetry does all retrying.
     */
    public List<String> getCloudProductNames(String serviceName, String tenantId) throws Exception {
        LOGGER.info("getCloudProductNames serviceName:{}, tenantId:{}", serviceName, tenantId);
        JSONObject response = JSON.parseObject(JSON.toJSONString(tenantProductList(tenantId, serviceName)), JSONObject.class);
        LOGGER.info("getCloudProductNamesReponse serviceName:{}, tenantId:{} response:{}", serviceName, tenantId, response);
        List<String> productNameList = new ArrayList<>();
        JSONObject data = response.getJSONObject("data");
        if (data == null) {
            return productNameList;
        }

        JSONArray gateways = data.getJSONArray("gateway");
        if (gateways == null) {
            return productNameList;
        }
        boolean found = false;
        for (Object gateway : gateways) {
            JSONArray products = ((JSONObject) gateway).getJSONArray("product");
            for (Object product : products) {
                productNameList.add(((JSONObject) product).getString("name"));
            }
        }
        return productNameList;
    }

    /**
     * Same recursive scheme with a 1000 ms pause. getProductName passes 2, giving up to three
     * calls before P.KG.503.0002 is thrown.
     */
    public List<String> getCloudProductNamesWithRetry(String serviceName, String tenantId, int maxRetry) throws Exception {
        List<String> cloudProductNames = null;
        try {
            cloudProductNames = getCloudProductNames(serviceName, tenantId);
        } catch (Exception e) {
            String message = JaAlarmMessage.getCommonMessage();
            message+="getCloudProductNamesWithRetry3,Retry="+maxRetry;
            message+=JaNotify.escapeJson(e.toString());
            jaQyWxAlarm.alarm(message);
            if (maxRetry <= 0) {
                LOGGER.error("getCloudProductNamesWithRetryError:{}", e);
                throw new DWBusinessException("P.KG.503.0002", I18nUtils.getValue("knowledgegraph.knowledgegraphError"), e);
            }
            TimeUnit.MILLISECONDS.sleep(1000);
            LOGGER.info("getCloudProductNamesWithRetry error, begin retry max retry:{} , time:{}", maxRetry, LocalDateTime.now());
            maxRetry--;
            cloudProductNames = getCloudProductNamesWithRetry(serviceName, tenantId, maxRetry);
        }
        return cloudProductNames;
    }

    /**
     * 批量设置data(MAP类型)下所有对应的action下的productName属性
     * @param data
     * @param tenantId
     */
    private void batchSetProductInfo(Map<String, Object> data, String tenantId) throws Exception {
        // Spring's CollectionUtils is used here because data is a Map; the commons version used
        // elsewhere takes collections.
        if(org.springframework.util.CollectionUtils.isEmpty(data)){
            return;
        }
        // Holds references to the caller's own nested maps, so the later productName writes change
        // the original structure in place.
        List<Map<String,Object>> actionMap = new ArrayList<>();
        batchMapSetActionMap(data, tenantId, actionMap);
        batchSetDataActionProductInfo(actionMap,tenantId);
    }

    /**
     * 有序数据结构List批量设置productName
     * @param data
     * @param tenantId
     */
    public void batchSetProductInfoForList(List<Map<String,Object>> data, String tenantId) throws Exception {
        // No null check is needed here, because batchListSetActionMap returns immediately for a
        // null or empty list.
        List<Map<String,Object>> actionMap = new ArrayList<>();
        batchListSetActionMap(data,tenantId,actionMap);
        batchSetDataActionProductInfo(actionMap,tenantId);
    }

    /**
     * 提取所有所需设置productName的action属性
     * @param data
     * @param tenantId
     * @param actionMap
     */
    private void batchMapSetActionMap(Map<String, Object> data, String tenantId,List<Map<String, Object>> actionMap) {
        // Adds the map itself before descending, so every map at every depth becomes a candidate
        // in pre-order. Example: {type:ESP, serviceName:s, x:{...}} contributes itself and then x.
        // Filtering happens later, in batchSetDataActionProductInfo.
        if(org.springframework.util.CollectionUtils.isEmpty(data)){
            return;
        }
        actionMap.add(data);
        for(Map.Entry<String,Object> item : data.entrySet()){
            Object value = item.getValue();
            if (value instanceof Map){
                batchMapSetActionMap((Map<String, Object>) value,tenantId,actionMap);
            }else if (value instanceof List) {
                batchListSetActionMap((List)value,tenantId,actionMap);
            }
        }
    }

    /**
     * 提取所有所需设置productName的action属性
     * @param data
     * @param tenantId
     * @param actionMap
     */
    private void batchListSetActionMap(List data, String tenantId,
                                                List<Map<String, Object>> actionMap) {
        // Nested lists are flattened, and values that are neither maps nor lists are ignored.
        if(org.springframework.util.CollectionUtils.isEmpty(data)){
            return;
        }
        for (Object item : data) {
            if(item instanceof Map){
                batchMapSetActionMap((Map<String,Object>) item, tenantId,actionMap);
            }else if(item instanceof List){
                batchListSetActionMap((List)item, tenantId,actionMap);
            }
        }
    }

    /**
     * 批量查询云服务的产品名并设置productName属性
     * @param actions
     * @param tenantId
     * @throws Exception
     */
    private void batchSetDataActionProductInfo(List<Map<String, Object>> actions, String tenantId) throws Exception {
        // The filter keeps maps whose productName is empty (ObjectUtils.isEmpty treats null and ""
        // as empty), whose type is ESP ignoring case, and whose serviceName renders as a non-empty
        // string. A map without type renders as "null" and is dropped.
        if(org.springframework.util.CollectionUtils.isEmpty(actions)){
            return;
        }
        // 过滤ESP action 且serviceName 不为空的数据，且productName为空，等待进行设置
        actions = actions.stream().filter(action -> ObjectUtils.isEmpty(action.get("productName"))
                && "ESP".equalsIgnoreCase(String.valueOf(action.get("type")))
                && StringUtils.isNotEmpty(String.valueOf(action.get("serviceName")))).collect(Collectors.toList());
        if(org.springframework.util.CollectionUtils.isEmpty(actions)){
            return;
        }
        //serviceName相同的action，productName应该是一致，所以将serviceName去重，减少通用查询组件的调用次数
        List<String> serviceNames = actions.stream().map(action -> String.valueOf(action.get("serviceName"))).
                distinct().collect(Collectors.toList());
        // This lookup can throw P.KG.500.0025 for an ambiguous service. Because it finishes before
        // the loop runs, such a failure leaves every action unwritten.
        Map<String,String> serviceNameMap = getProductNameMap(tenantId, serviceNames);
        // 批量设置actions 的productName
        for (Map<String,Object> action : actions) {
            // A service with no key in the result map gets null written as its productName.
            action.put("productName",serviceNameMap.get(String.valueOf(action.get("serviceName"))));
        }
    }

    /**
     * 根据serivceNames列表返回对应的productName映射
     * @param tenantId
     * @param serviceNames
     * @return
     * @throws Exception
     */
    public Map<String,String> getProductNameMap(String tenantId,List<String> serviceNames) throws Exception {
        if (StringUtils.isEmpty(tenantId) || CollectionUtils.isEmpty(serviceNames)) {
            return Collections.emptyMap();
        }
        Map<String,String> serviceNameMap = new HashMap<>();
        // Each batch gets up to three attempts (maxRetry 2), with 1000 ms between them.
        int maxRetry  = 2;
        int batchCount = 200;
        // 批量调用通用查询组件
        Map<String,List<Map<String,String>>> serviceProductMap = new HashMap<>();
        // Paging starts only above 200 names; exactly 200 go in a single request.
        if(serviceNames.size() > batchCount){//分页批量查询
            // Ceiling division: 450 names give 450/200=2 plus 1 for the remainder of 50, so 3
            // pages: [0,200), [200,400), [400,450).
            int page = serviceNames.size() / batchCount + (serviceNames.size() % batchCount == 0 ? 0 : 1);
            for (int i = 0; i < page; i++) {
                int startJ = i * batchCount;
                int endJ = Math.min((i + 1) * batchCount, serviceNames.size());
                // putAll merges the pages, so a key returned by several pages keeps the value from
                // the later page.
                serviceProductMap.putAll(batchGetCloudProductNamesWithRetry(tenantId,serviceNames.subList(startJ, endJ), maxRetry));
            }
        } else {
            serviceProductMap = batchGetCloudProductNamesWithRetry(tenantId, serviceNames,maxRetry);
        }
        // Map<serviceName, productName>
        for (Map.Entry<String, List<Map<String, String>>> entry : serviceProductMap.entrySet()) {
            String k = entry.getKey();
            List<Map<String, String>> v = entry.getValue();
            // With exactly one candidate, its name is used directly and no configuration is
            // consulted.
            if(v.size() == 1){
                serviceNameMap.put(k,v.get(0).get("name"));
            } else if(v.size() > 1){
                List<String> cloudProductNames =
                        v.stream().map(item -> item.get("name")).collect(Collectors.toList());
                // With several candidates, the tenant's stored config wins if its productName is
                // among them. Next comes the first priority-list match. Otherwise the whole method
                // throws P.KG.500.0025 naming the tenant, the service and the candidates.
                TenantServiceConfig tenantServiceConfig = kmTenantService.findTenantServiceConfig(tenantId,
                        k);
                if (tenantServiceConfig != null) {
                    Optional<String> result =
                            cloudProductNames.stream().filter(str -> str.equals(tenantServiceConfig.getProductName())).findFirst();
                    if (result.isPresent()) {
                        serviceNameMap.put(k,result.get());
                        continue;
                    }
                }
                String matchedSystemProduct = getMatchedSystemProduct(cloudProductNames, k);
                if (StringUtils.isNotEmpty(matchedSystemProduct)) {
                    serviceNameMap.put(k,matchedSystemProduct);
                } else {
                    throw new DWBusinessException("P.KG.500.0025",
                            I18nUtils.getValue("knowledgegraph.multipleProduct", tenantId, k,
                                    cloudProductNames));
                }
            } else {
                // An empty candidate list maps the service to "" rather than leaving it absent,
                // and logs a warning.
                serviceNameMap.put(k,"");
                LOGGER.warn("serviceProductMap 存在产品名称为null的问题数据 tenantId：{}， serviceName：{}",tenantId,k);
            }
        }
        return serviceNameMap;
    }

    /**
     * Single-service resolution. An empty or null candidate list gives "", and a single candidate
     * is returned without consulting configuration. With several, the same precedence as
     * getProductNameMap applies: a stored config match first, then the priority list, else
     * P.KG.500.0025.
     */
    public String getProductName(String serviceName, String tenantId) throws Exception {
        List<String> cloudProductNames = getCloudProductNamesWithRetry(serviceName, tenantId, 2);
        if (CollectionUtils.isEmpty(cloudProductNames)) {
            return "";
        }
        if (cloudProductNames.size() == 1) {
            return cloudProductNames.get(0);
        }
        // The config is looked up by tenant and service, while getMatchedSystemProduct looks up
        // its priority list by service name alone.
        TenantServiceConfig tenantServiceConfig = kmTenantService.findTenantServiceConfig(tenantId, serviceName);
        // 1. 按产品优先级匹配云服务返回的产品名称
        String matchedSystemProduct = getMatchedSystemProduct(cloudProductNames, serviceName);
        // 2. 判断产品名称结果（一个或以上）
        if(tenantServiceConfig == null){ // 判断是否从知识图谱得到对应产品
            if (StringUtils.isEmpty(matchedSystemProduct)) {
                // 返回结果为多个，知识图谱中没有数据且没有按优先级匹配到产品，报错
                throw new DWBusinessException("P.KG.500.0025",
                        I18nUtils.getValue("knowledgegraph.multipleProduct", tenantId, serviceName,
                                cloudProductNames));
            }else {
                // 返回结果为多个，判断知识图谱中是否有数据，没有数据返回对应的产品优先级最高的产品
                return matchedSystemProduct;
            }
        }
        // equals is called on each candidate, so a config whose productName is null matches
        // nothing and falls through to the priority list.
        Optional<String> result = cloudProductNames.stream().filter(str -> str.equals(tenantServiceConfig.getProductName())).findFirst();
        if(result.isPresent()){
            return result.get();
        }
        if (StringUtils.isEmpty(matchedSystemProduct)) {
            throw new DWBusinessException("P.KG.500.0025",
                    I18nUtils.getValue("knowledgegraph.multipleProduct", tenantId, serviceName, cloudProductNames));
        }
        return matchedSystemProduct;
    }

    /**
     * 设置ProductName命名
     *
     * @param serviceName
     * @param tenantId
     * @param productName
     * @throws Exception
     */
    public void setProductNames(String serviceName, String tenantId, String productName) throws Exception {
        // 判断知识图谱中是否有相关数据
        boolean changed = false;
        // Upsert: adds the config when it is absent. When the stored name differs, it removes and
        // then re-adds, so the config is briefly absent between the two calls. A name equal under
        // the null-safe StringUtils.equals writes nothing.
        TenantServiceConfig tenantServiceConfig = kmTenantService.findTenantServiceConfig(tenantId, serviceName);
        if (tenantServiceConfig == null) {
            changed = true;
            kmTenantService.addTenantServiceConfig(tenantId, serviceName, productName); // 添加数据
        } else if (!StringUtils.equals(productName, tenantServiceConfig.getProductName())) { // 知识图谱中有存在相关数据 且不是一致的
            //添加不等于的数据
            changed = true;
            kmTenantService.removeTenantServiceConfig(tenantId, serviceName);
            kmTenantService.addTenantServiceConfig(tenantId, serviceName, productName);
        }
        if (changed) {
            String s = "knowledgegraph:SYSTEM:SYSTEM:zh_CN:ProductName$" + tenantId;
        }
    }

    /**
     * Maps the raw TenantProductOperationList body onto ProductOperationResult through a fastjson
     * round trip. There is no retry here: a failure propagates after tenantProductOperationList
     * posts its alarm.
     */
    public ProductOperationResult getProductEoc(String tenantId) throws Exception {
        LOGGER.info("getCloudProductNamesAfterEocSet  tenantId:{}", tenantId);
        JSONObject response = JSON.parseObject(JSON.toJSONString(tenantProductOperationList(tenantId)), JSONObject.class);
        LOGGER.info("tenantProductList response:{}", response);
        ProductOperationResult productOperationResult = JSON.parseObject(JSON.toJSONString(response), ProductOperationResult.class);
        return productOperationResult;
    }

    /**
     * 批量设置 taskview的 产品信息
     * @param tenantId
     * @param taskView
     */
    public void batchSetProductInfoForTaskView(String tenantId, Map<String, Object> taskView) {
        // The temporary map holds only dataSources, pages and getDateAction, so the walk visits
        // just those subtrees. The values are the same objects found in taskView, so product names
        // land in taskView itself. The temporary map also becomes a candidate, but it has no type,
        // so the filter drops it.
        Map<String,Object> tmp = new HashMap<>();
        try {
            Map<String,Object> dataSources = (Map)taskView.get("dataSources");
            Map<String,Object> pages = (Map)taskView.get("pages");
            tmp.put("dataSources",dataSources);
            tmp.put("pages",pages);
            Object expectedDurationObj = taskView.get("expectedDuration");
            if(null != expectedDurationObj){
                Map<String,Object> expectedDuration = null;
                // A non-Map expectedDuration is converted into a fastjson map and stored back into
                // taskView. The getDateAction edited later therefore belongs to the object that
                // taskView keeps.
                if(expectedDurationObj instanceof Map){
                    expectedDuration = (Map)expectedDurationObj;
                }else{
                    expectedDuration = JSON.parseObject(JSON.toJSONString(expectedDurationObj));
                    taskView.put("expectedDuration",expectedDuration);
                }
                Map<String, Object> dueDateRule = (Map<String, Object>)expectedDuration.get("dueDateRule");
                if(null != dueDateRule){
                    Map<String, Object> getDateAction = (Map<String, Object>)dueDateRule.get("getDateAction");
                    tmp.put("getDateAction",getDateAction);
                }
            }
            this.batchSetProductInfo(tmp, tenantId);
        }catch (Exception e){
            LOGGER.error("batchSetProductInfoForTaskView error",e);
        }
    }
}
