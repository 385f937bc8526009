/*
 * Calls the ADE analysis service over HTTP. getAnalysisData posts the form data with the caller's
 * token, unwraps the "response" field of the reply and converts it to
 * AgileDataEngineAnalysisModel. getFileDownUrl throws UnsupportedOperationException.
 */
package com.drarenor.athena.agiledataecho.proxy.ade.impl;

import com.drarenor.athena.agiledataecho.proxy.ade.AgileDataEngineService;
import com.drarenor.athena.agiledataecho.proxy.ade.model.AgileDataEngineAnalysisModel;
import com.drarenor.athena.agiledataecho.proxy.ade.model.AgileDataEngineFileDownModel;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * ADE(敏捷数据引擎)代理：只实现本服务调用的取值逻辑分析
 */
@Service
public class AgileDataEngineServiceImpl implements AgileDataEngineService {

    private static final String ANALYSIS_DATA = "/api/ade/v1/analysis/data";

    @Value("${ade.uri}")
    private String adeUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * dataUrl 为完整地址时直接调用，否则调用 ade.uri 的分析接口
     */
    @Override
    public AgileDataEngineAnalysisModel getAnalysisData(AuthoredUser user, Map<String, Object> formData, String dataUrl) {
        // StringUtils.startsWith is null-safe, so a null or relative dataUrl falls back to adeUri
        // plus ANALYSIS_DATA. Any value beginning with "http" is used as the whole URL, and adeUri
        // is then ignored.
        String url = StringUtils.startsWith(dataUrl, "http") ? dataUrl : adeUri + ANALYSIS_DATA;
        HttpHeaders headers = new HttpHeaders();
        // A null user sends no auth headers; otherwise the same token goes out under two header
        // names.
        if (user != null) {
            headers.add("digi-middleware-auth-user", user.getToken());
            headers.add("token", user.getToken());
        }
        ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(formData, headers), Map.class);
        Object result = MapUtils.getObject(response.getBody(), "response");
        // A null body or a missing "response" gives null. Otherwise the value is written to JSON
        // and read back, so the untyped map becomes the model.
        return result == null ? null : JsonUtils.jsonToObject(JsonUtils.objectToString(result), AgileDataEngineAnalysisModel.class);
    }

    @Override
    public AgileDataEngineFileDownModel getFileDownUrl(AuthoredUser user, Map<String, Object> formData, String dataUrl) {
        throw new UnsupportedOperationException("getFileDownUrl");
    }
}
