/*
 * Sends template publish and disable requests to the SD service over HTTP and turns a reported
 * failure into a BusinessException. All six methods follow the same path: build the URL from the
 * SD domain in ModuleConfig plus a fixed endpoint path, set a JSON content type and the caller's
 * token as headers, add the configured router key when required, and put the tenant or tenant list
 * with the template (or only its id) in a map body. They then POST the body as JSON through
 * Hutool, log the URL, body and response, and check the reply's status. The V2 methods differ only
 * by endpoint and an extra isCustom field. No state is shared between calls beyond the injected
 * configuration.
 */
package com.drarenor.athena.athena_deployer_service.service.sd.impl;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.athena_deployer_service.domain.template.AdTemplate;
import com.drarenor.athena.athena_deployer_service.service.sd.SmartDataService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
public class SmartDataServiceImpl implements SmartDataService {

    @Autowired
    @Qualifier("sdRestTemplate")
    RestTemplate restTemplate;

    @Autowired
    ModuleConfig moduleConfig;

    /**
     * Read from the adTemplate.routerKey property; the batch methods always send it as a header,
     * the single-tenant publish methods only when asked to.
     */
    @Value("${adTemplate.routerKey}")
    private String routerKey;

    /**
     * Publishes one template for one tenant; needRouterKey set to null or false leaves the
     * routerKey header out, so only Boolean.TRUE adds it.
     */
    @Override
    public void publish(String token, Boolean needRouterKey, String tenantId, AdTemplate adTemplate) {

        // The endpoint path is appended to the configured domain as it stands, so a domain that
        // ends in a slash yields a double slash in the URL.
        String url = moduleConfig.getSd().getDomain() + "/restful/standard/scdispatcher/template/publish";

        // 请求头
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        httpHeaders.put("token", token);
        if (needRouterKey != null && needRouterKey) {
            httpHeaders.put("routerKey", routerKey);
        }

        // 请求体
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", tenantId);
        // The whole AdTemplate goes in as dsl and is serialised by fastjson together with the rest
        // of the body.
        body.put("dsl", adTemplate);

        log.info("publishScDispatcherTemplate url:{}", url);
        log.info("publishScDispatcherTemplate body:{}", body);

        // 请求服务编排接口
        String response = HttpUtil.createPost(url).addHeaders(httpHeaders)
                .body(JSON.toJSONString(body, SerializerFeature.WriteMapNullValue)).execute().body();
        // The body was written with WriteMapNullValue, so null entries such as a null tenantId are
        // sent as JSON null rather than dropped; the raw reply text is parsed here into a
        // JSONObject.
        JSONObject responseObj = JSON.parseObject(response);

        log.info("publishScDispatcherTemplate response:{}", responseObj);


        // Only a status field equal to 500 counts as failure; a missing status or any other value,
        // 4xx included, returns normally with no further check.
        Integer status = responseObj.getInteger("status");
        if ((status != null) && (status == 500)) {
            log.error("服务编排发布失败：" + response);
            // The exception message is the reply's errorMessage field, which fastjson returns as
            // null when the reply has no such key.
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
    }

    /**
     * Batch form of publish: the tenant list goes under tenantIds, and the routerKey header is
     * always added, with no flag to leave it out.
     */
    @Override
    public void batchPublish(String token, List<String> tenantIds, AdTemplate adTemplate) {

        String url = moduleConfig.getSd().getDomain() + "/restful/standard/scdispatcher/template/batchPublish";

        // 请求头
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        httpHeaders.put("token", token);
        httpHeaders.put("routerKey", routerKey);

        // 请求体
        Map<String, Object> body = new HashMap<>();
        body.put("tenantIds", tenantIds);
        body.put("dsl", adTemplate);

        log.info("batch publishScDispatcherTemplate url:{}", url);
        log.info("batch publishScDispatcherTemplate body:{}", body);

        // 请求服务编排接口
        String response = HttpUtil.createPost(url).addHeaders(httpHeaders)
                .body(JSON.toJSONString(body, SerializerFeature.WriteMapNullValue)).execute().body();
        JSONObject responseObj = JSON.parseObject(response);

        log.info("batch publishScDispatcherTemplate response:{}", responseObj);


        Integer status = responseObj.getInteger("status");
        if ((status != null) && (status == 500)) {
            log.error("服务编排发布失败：" + response);
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
    }

    /**
     * Disables all versions of a template for the listed tenants; only adTemplate.getId() is sent,
     * not the full dsl, so adTemplate must be non-null but its other fields play no part.
     */
    @Override
    public void batchDisable(String token, List<String> tenantIds, AdTemplate adTemplate) {

        String url = moduleConfig.getSd().getDomain() + "/restful/standard/scdispatcher/template/batchDisableTemplateAllVersion";

        // 请求头
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        httpHeaders.put("token", token);
        httpHeaders.put("routerKey", routerKey);

        // 请求体
        Map<String, Object> body = new HashMap<>();
        body.put("tenantIds", tenantIds);
        body.put("templateId", adTemplate.getId());

        log.info("batch disableTemplateAllVersion url:{}", url);
        log.info("batch disableTemplateAllVersion body:{}", body);

        // 请求服务编排接口
        String response = HttpUtil.createPost(url).addHeaders(httpHeaders)
                .body(JSON.toJSONString(body, SerializerFeature.WriteMapNullValue)).execute().body();
        JSONObject responseObj = JSON.parseObject(response);

        log.info("batch disableTemplateAllVersion response:{}", responseObj);


        // Same rule as publish: only status 500 raises, carrying the reply's errorMessage.
        Integer status = responseObj.getInteger("status");
        if ((status != null) && (status == 500)) {
            log.error("服务编排 删除租户级 失败：" + response);
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
    }

    /**
     * Same as publish but against the publishV2 endpoint, with isCustom added to the body; a null
     * isCustom is still sent, as JSON null, because of WriteMapNullValue.
     */
    @Override
    public void publishV2(String token, Boolean needRouterKey, String tenantId, AdTemplate adTemplate, Integer isCustom) {

        String url = moduleConfig.getSd().getDomain() + "/restful/standard/scdispatcher/template/publishV2";

        // 请求头
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        httpHeaders.put("token", token);
        if (needRouterKey != null && needRouterKey) {
            httpHeaders.put("routerKey", routerKey);
        }

        // 请求体
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", tenantId);
        body.put("dsl", adTemplate);
        body.put("isCustom", isCustom);

        // These log lines use the same text as publish, so the two are told apart in the log only
        // by the URL logged here.
        log.info("publishScDispatcherTemplate url:{}", url);
        log.info("publishScDispatcherTemplate body:{}", body);

        // 请求服务编排接口
        String response = HttpUtil.createPost(url).addHeaders(httpHeaders)
                .body(JSON.toJSONString(body, SerializerFeature.WriteMapNullValue)).execute().body();
        JSONObject responseObj = JSON.parseObject(response);

        log.info("publishScDispatcherTemplate response:{}", responseObj);


        Integer status = responseObj.getInteger("status");
        if ((status != null) && (status == 500)) {
            log.error("服务编排发布失败：" + response);
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
    }

    /**
     * V2 of batchPublish: routerKey is always sent, and isCustom is added beside tenantIds and
     * dsl.
     */
    @Override
    public void batchPublishV2(String token, List<String> tenantIds, AdTemplate adTemplate, Integer isCustom) {

        String url = moduleConfig.getSd().getDomain() + "/restful/standard/scdispatcher/template/batchPublishV2";

        // 请求头
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        httpHeaders.put("token", token);
        httpHeaders.put("routerKey", routerKey);

        // 请求体
        Map<String, Object> body = new HashMap<>();
        body.put("tenantIds", tenantIds);
        body.put("dsl", adTemplate);
        body.put("isCustom", isCustom);

        log.info("batch publishScDispatcherTemplate url:{}", url);
        log.info("batch publishScDispatcherTemplate body:{}", body);

        // 请求服务编排接口
        String response = HttpUtil.createPost(url).addHeaders(httpHeaders)
                .body(JSON.toJSONString(body, SerializerFeature.WriteMapNullValue)).execute().body();
        JSONObject responseObj = JSON.parseObject(response);

        log.info("batch publishScDispatcherTemplate response:{}", responseObj);


        Integer status = responseObj.getInteger("status");
        if ((status != null) && (status == 500)) {
            log.error("服务编排发布失败：" + response);
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
    }

    /**
     * V2 of batchDisable: the body holds tenantIds, templateId and isCustom and is posted to the
     * V2 disable-all-versions endpoint.
     */
    @Override
    public void batchDisableV2(String token, List<String> tenantIds, AdTemplate adTemplate, Integer isCustom) {

        String url = moduleConfig.getSd().getDomain() + "/restful/standard/scdispatcher/template/batchDisableTemplateAllVersionV2";

        // 请求头
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", MediaType.APPLICATION_JSON_VALUE);
        httpHeaders.put("token", token);
        httpHeaders.put("routerKey", routerKey);

        // 请求体
        Map<String, Object> body = new HashMap<>();
        body.put("tenantIds", tenantIds);
        body.put("templateId", adTemplate.getId());
        body.put("isCustom", isCustom);

        // Shares its log text with batchDisable, so the URL line is what separates the two in the
        // log.
        log.info("batch disableTemplateAllVersion url:{}", url);
        log.info("batch disableTemplateAllVersion body:{}", body);

        // 请求服务编排接口
        String response = HttpUtil.createPost(url).addHeaders(httpHeaders)
                .body(JSON.toJSONString(body, SerializerFeature.WriteMapNullValue)).execute().body();
        JSONObject responseObj = JSON.parseObject(response);

        log.info("batch disableTemplateAllVersion response:{}", responseObj);


        Integer status = responseObj.getInteger("status");
        if ((status != null) && (status == 500)) {
            log.error("服务编排 删除租户级 失败：" + response);
            throw new BusinessException(responseObj.getString("errorMessage"));
        }
    }

}
