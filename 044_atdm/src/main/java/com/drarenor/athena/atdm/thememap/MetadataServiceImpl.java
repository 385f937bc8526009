package com.drarenor.athena.atdm.thememap;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.datasource.datasource.proxy.MetadataService;
import com.drarenor.athena.atdm.datasource.domain.ApiMetadata;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * 动作(API)元数据，按语系取自知识图谱
 */
@Service
public class MetadataServiceImpl implements MetadataService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 调用方传入(语系, 动作id)
     */
    @Override
    public ApiMetadata getMetadata(String locale, String actionId) {
        String url = envProperties.getWebThemeMapUri() + "knowledgegraph/Action/Metadata?actionId={actionId}";
        Map<String, Object> params = new HashMap<>();
        params.put("actionId", actionId);
        HttpHeaders headers = new HttpHeaders();
        if (locale != null) {
            headers.add("locale", locale);
        }
        BaseResultDTO<ApiMetadata> result = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers),
                new ParameterizedTypeReference<BaseResultDTO<ApiMetadata>>() {
                }, params).getBody();
        return result == null ? null : result.getResponseWithException("获取元数据异常:" + actionId);
    }
}
