/*
 * Client for the abt service that hands a history export request to its download endpoint on
 * behalf of the current user. The base URI comes from abt.uri and is empty when that property is
 * unset; the path constant is appended to it.
 */
package com.drarenor.athena.atmc.http.restful.abt.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.constant.AbtApiConstant;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AbtServiceImpl {

    @Value("${abt.uri:}")
    private String abtUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 历史项目/任务导出交给下载服务，记入用户的导出记录
     */
    public Boolean historyStartDownload(Map<String, Object> downloadParams) {
        HttpHeaders headers = new HttpHeaders();
        // Forwards the caller's token from the auth context, so this must run on a thread where an
        // authored user is set.
        headers.add("token", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        BaseResultDTO<Boolean> result = restTemplate.exchange(abtUri + AbtApiConstant.HISTORY_START_DOWNLOAD, HttpMethod.POST,
                new HttpEntity<>(downloadParams, headers), new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
                }).getBody();
        // A missing body gives null; otherwise the result is unwrapped by
        // getResponseWithException, with a message that names the path.
        return result == null ? null : result.getResponseWithException("调用abt异常:" + AbtApiConstant.HISTORY_START_DOWNLOAD);
    }

}
