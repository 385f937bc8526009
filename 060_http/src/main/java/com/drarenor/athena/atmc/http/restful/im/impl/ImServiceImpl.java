/*
 * Calls the IM service with a list of user ids and returns IM account records pairing each user id
 * with an accid. It authenticates with the current context's token in a plain token header and
 * unwraps a BaseResultDTO.
 */
package com.drarenor.athena.atmc.http.restful.im.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.constant.ImApiConstant;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.im.model.ImNeteaseUserDTO;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * IM服务的调用：ImService中在ImApiConstant有路径的方法，应答为BaseResultDTO的response
 */
@Service
public class ImServiceImpl {

    /**
     * Supplies the IM base URL, read again on every call.
     */
    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 批量获取网易云用户信息：请求体为userId列表，应答为IM认识的用户的{userId, accid}
     */
    public List<ImNeteaseUserDTO> queryNeteaseUsers(List<String> accids) {
        HttpHeaders headers = new HttpHeaders();
        // Needs an authenticated context; this service takes the token under the header name
        // token, not the middleware auth header used elsewhere.
        headers.add("token", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        // removeEnd strips one trailing slash from the configured base, e.g. a base ending in im/
        // becomes im before the constant path is appended.
        String url = StringUtils.removeEnd(envProperties.getImUri(), "/") + ImApiConstant.USER_GET_USER_INFO_BY_USER_IDS;
        // The id list itself is the JSON array body.
        BaseResultDTO<List<ImNeteaseUserDTO>> result = restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(accids, headers),
                new ParameterizedTypeReference<BaseResultDTO<List<ImNeteaseUserDTO>>>() {
                }).getBody();
        // A missing body gives null; otherwise the response is taken through
        // getResponseWithException, which is given a message naming the endpoint path.
        return result == null ? null : result.getResponseWithException("调用im异常:" + ImApiConstant.USER_GET_USER_INFO_BY_USER_IDS);
    }

}
