/*
 * Posts to the knowledge-graph service and unwraps its BaseResultDTO replies. Most methods build a
 * body map and call the private exchange, which always POSTs to a full URL. The pattern lookup
 * alone issues a GET with a URI variable. Every call returns null when the response body is null.
 */
package com.drarenor.athena.atdm.thememap;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.datasource.datasource.proxy.ThemeMapService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.BaseItemDto;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.SuggestPlanItemsDTO;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.TmAppDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识图谱(ThemeMap/KM)接口
 */
@Service
public class ThemeMapServiceImpl implements ThemeMapService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public HashMap<String, Object> executeFormula(String formulaName) {
        Map<String, Object> body = new HashMap<>();
        body.put("formulaName", formulaName);
        // The formula path is relative to the theme-map base URI, which post prefixes.
        return post("knowledgegraph/formula/execute", body);
    }

    @Override
    public HashMap<String, Object> post(String path, Map data) {
        // The base URI and path are concatenated as they are, so the path must carry whatever
        // separator the base lacks.
        return exchange(envProperties.getWebThemeMapUri() + path, data, new ParameterizedTypeReference<BaseResultDTO<HashMap<String, Object>>>() {
        });
    }

    /**
     * 动作上配置的服务地址是相对知识图谱的路径
     */
    @Override
    public HashMap<String, Object> postByRelativeUri(String path, Map data) {
        String base = envProperties.getWebThemeMapUri();
        // One slash is dropped only when both sides have one; for example, base ending in a slash
        // plus "/a/b" becomes base + "a/b". Any other combination is joined as given.
        String url = base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path;
        return exchange(url, data, new ParameterizedTypeReference<BaseResultDTO<HashMap<String, Object>>>() {
        });
    }

    @Override
    public List<SuggestPlanItemsDTO> getSuggestPlan(String bKey, String planKey, List<Map<String, Object>> activities) {
        Map<String, Object> body = new HashMap<>();
        body.put("bKey", bKey);
        body.put("planKey", planKey);
        body.put("activities", activities);
        // bKey, planKey and activities are sent as one JSON body; the reply is a list of suggested
        // plan items.
        return exchange(envProperties.getWebThemeMapUri() + "knowledgegraph/suggestPlan", body, new ParameterizedTypeReference<BaseResultDTO<List<SuggestPlanItemsDTO>>>() {
        });
    }

    @Override
    public List<BaseItemDto> getActivitiesByPattern(String subsidy) {
        String url = envProperties.getWebThemeMapUri() + "knowledgegraph/task/activitiesByPattern?pattern={pattern}";
        // subsidy fills the {pattern} variable positionally; the null entity means the GET carries
        // no body and no custom headers.
        BaseResultDTO<List<BaseItemDto>> result = restTemplate.exchange(url, HttpMethod.GET, null, new ParameterizedTypeReference<BaseResultDTO<List<BaseItemDto>>>() {
        }, subsidy).getBody();
        return result == null ? null : result.getResponseWithException("调用知识图谱异常:" + url);
    }

    @Override
    public List<TmAppDTO> getAppInfoByCodeAndType(String subsidyCode, List<String> taskTypes) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", subsidyCode);
        body.put("codes", taskTypes);
        // The type field takes subsidyCode and codes takes taskTypes.
        return exchange(envProperties.getWebThemeMapUri() + "knowledgegraph/App/ApplicationsByTypeAndCodes", body, new ParameterizedTypeReference<BaseResultDTO<List<TmAppDTO>>>() {
        });
    }

    /**
     * Shared POST helper: it wraps the body without custom headers, and its error message includes
     * the full URL for tracing.
     */
    private <T> T exchange(String url, Object body, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        BaseResultDTO<T> result = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(body), type).getBody();
        return result == null ? null : result.getResponseWithException("调用知识图谱异常:" + url);
    }
}
