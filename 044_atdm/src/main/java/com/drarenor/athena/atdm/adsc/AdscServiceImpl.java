/*
 * Calls the ADSC data service over REST. query posts the action, execution context, parameters,
 * paging, sort and search together as one AdscDataQueryDTO body, while queryConditions posts the
 * context, a list of API names and the user's search input. Both attach a locale header taken from
 * the execution context, and both unwrap the reply through the shared post helper.
 */
package com.drarenor.athena.atdm.adsc;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.adsc.dto.AdscDataConditionQueryDto;
import com.drarenor.athena.atdm.adsc.dto.AdscDataQueryDTO;
import com.drarenor.athena.atdm.datasource.datasource.proxy.AdscService;
import com.drarenor.athena.atdm.datasource.domain.Action;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据中心(ADSC)查询
 */
@Service
public class AdscServiceImpl implements AdscService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public HashMap<String, Object> query(ExecuteContext executeContext, Action action, Map<String, Object> parameter,
                                         PageInfo page, List<Map> sort, List<Map> search) {
        AdscDataQueryDTO body = new AdscDataQueryDTO();
        body.setAction(action);
        body.setExecuteContext(executeContext);
        body.setParameter(parameter);
        body.setPageInfo(page);
        body.setSortInfo(sort);
        body.setSearchInfo(search);
        // The payload arrives as a HashMap of whatever keys the service returns; it is null when
        // the HTTP reply has no body.
        return post("/api/adsc/v1/data/query", body, headers(executeContext), new ParameterizedTypeReference<BaseResultDTO<HashMap<String, Object>>>() {
        });
    }

    @Override
    public Map<String, List<Map>> queryConditions(ExecuteContext executeContext, List<String> apiNameList, List<Map> userInput) {
        AdscDataConditionQueryDto body = new AdscDataConditionQueryDto();
        body.setExecuteContext(executeContext);
        body.setConditionFileds(apiNameList);
        body.setSearchInfo(userInput);
        // Returns a map from string keys to lists of maps, unwrapped the same way as query.
        return post("/api/adsc/v1/data/conditions", body, headers(executeContext), new ParameterizedTypeReference<BaseResultDTO<Map<String, List<Map>>>>() {
        });
    }

    /**
     * Adds the locale header only when both the context and its locale are non-null, so a missing
     * context sends no locale header rather than throwing.
     */
    private HttpHeaders headers(ExecuteContext executeContext) {
        HttpHeaders headers = new HttpHeaders();
        if (executeContext != null && executeContext.getLocale() != null) {
            headers.add("locale", executeContext.getLocale());
        }
        return headers;
    }

    /**
     * Posts the body with the given headers to the ADSC base URI plus an absolute path. A reply
     * without a body gives null; otherwise the result comes from getResponseWithException, with a
     * message naming the path.
     */
    private <T> T post(String path, Object body, HttpHeaders headers, ParameterizedTypeReference<BaseResultDTO<T>> type) {
        BaseResultDTO<T> result = restTemplate.exchange(envProperties.getAdscUri() + path, HttpMethod.POST, new HttpEntity<>(body, headers), type).getBody();
        return result == null ? null : result.getResponseWithException("调用adsc异常:" + path);
    }
}
