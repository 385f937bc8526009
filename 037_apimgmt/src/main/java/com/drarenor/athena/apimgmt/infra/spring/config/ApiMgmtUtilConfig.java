/*
 * Hands Spring-managed beans to static utility holders so code without injection can reach the
 * HTTP client, JSON serializer and service context. Spring fills the three fields, then calls
 * afterPropertiesSet once to publish them.
 */
package com.drarenor.athena.apimgmt.infra.spring.config;

import com.drarenor.athena.apimgmt.common.json.JsonSerializer;
import com.drarenor.athena.apimgmt.common.util.JsonUtil;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.context.IApiMgmtServiceContext;
import com.drarenor.athena.apimgmt.infra.http.ApiMgmtHttpClientWrapper;
import com.drarenor.athena.apimgmt.infra.util.HttpUtil;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <h1>ApiMgmt 工具类配置</h1>
 * 将注入的 Bean 设置到静态工具类中。
 */
public class ApiMgmtUtilConfig implements InitializingBean {

    /**
     * Autowired fields are required by default, so startup fails if any of these beans is missing.
     */
    @Autowired
    private ApiMgmtHttpClientWrapper httpClientWrapper;
    @Autowired
    private JsonSerializer jsonSerializer;
    @Autowired
    private IApiMgmtServiceContext serviceContext;

    /**
     * Runs after field injection, so each setter receives an injected bean.
     */
    @Override
    public void afterPropertiesSet() {
        // 设置 HttpClientWrapper
        HttpUtil.setHttpClient(httpClientWrapper);
        // 设置 JsonSerializer
        JsonUtil.setJsonSerializer(jsonSerializer);
        // 设置服务上下文
        ApiMgmtServiceContextHolder.setServiceContext(serviceContext);
    }
}
