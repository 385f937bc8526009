/*
 * Talks to the DMC file service through a dedicated RestTemplate: it logs in to get a user token,
 * uploads files as multipart and downloads them as bytes. All calls share the token in a volatile
 * field. authHeaders logs in lazily while the token is still null, and refreshToken replaces the
 * token each time it is called. Upload and download send both the user token and the app token as
 * headers on every request.
 */
package com.drarenor.athena.athena_deployer_service.service.dmc.impl;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.dmc.FileInfo;
import com.drarenor.athena.athena_deployer_service.service.dmc.DmcService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.DMCConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * DMC 文件服务：用户 token 由 DmcSchedule 定时刷新
 */
@Slf4j
@Service
public class DmcServiceImpl implements DmcService {

    @Resource(name = "dmcRestTemplate")
    private RestTemplate dmcRestTemplate;

    @Autowired
    private DMCConfig dmcConfig;

    /**
     * Null until the first login; volatile so a token set on one thread is seen by requests on
     * other threads.
     */
    private volatile String token;

    @Override
    public void refreshToken() {
        HttpHeaders header = new HttpHeaders();
        header.setContentType(MediaType.APPLICATION_JSON);
        header.set("digi-middleware-auth-app", dmcConfig.getAppToken());
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("username", dmcConfig.getUserName());
        reqMap.put("pwdhash", dmcConfig.getPassword());
        // A null response, or a userToken that is missing or empty, ends in BusinessException and
        // leaves the previous token in place.
        Map<?, ?> res = dmcRestTemplate.postForObject(dmcConfig.getUrl() + "/api/dmc/v1/auth/login",
                new HttpEntity<>(reqMap, header), Map.class);
        String userToken = res == null ? null : (String) res.get("userToken");
        if (StringUtils.isEmpty(userToken)) {
            throw new BusinessException("Failed to obtain token");
        }
        this.token = userToken;
    }

    @Override
    public String upload(File file, String tenantId, FileInfo fileInfo) {
        HttpHeaders header = authHeaders();
        header.setContentType(MediaType.MULTIPART_FORM_DATA);
        // The tenant id travels in the routerKey header.
        header.add("routerKey", tenantId);
        HttpHeaders fileHeader = new HttpHeaders();
        fileHeader.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        fileHeader.setContentDispositionFormData("file", file.getName());
        HttpHeaders fileInfoHeader = new HttpHeaders();
        fileInfoHeader.setContentType(MediaType.APPLICATION_JSON);
        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<>();
        // The whole file is read into memory and sent as the file part; fileInfo goes in a
        // separate JSON part, and each part has its own content type.
        multiValueMap.add("file", new HttpEntity<>(new ByteArrayResource(FileUtil.readBytes(file)), fileHeader));
        multiValueMap.add("fileInfo", new HttpEntity<>(fileInfo, fileInfoHeader));
        String url = dmcConfig.getUrl() + "/api/dmc/v2/file/" + dmcConfig.getBucket() + "/upload";
        String response = dmcRestTemplate.postForObject(url, new HttpEntity<>(multiValueMap, header), String.class);
        JSONObject res = JSONObject.parseObject(response);
        // Any reply without success true, including an empty one that parses to null, logs the raw
        // response and throws; otherwise data.id is the new file id.
        if (res == null || !Boolean.TRUE.equals(res.getBoolean("success"))) {
            log.error("调用DMC上传文件失败:{}", response);
            throw new BusinessException("Failed to call the upload API");
        }
        return res.getJSONObject("data").getString("id");
    }

    @Override
    public InputStream download(String fileId) {
        String url = dmcConfig.getUrl() + "/api/dmc/v2/file/" + dmcConfig.getBucket() + "/download/" + fileId;
        byte[] body = dmcRestTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(authHeaders()), byte[].class).getBody();
        // An empty body becomes an empty stream rather than null.
        return new ByteArrayInputStream(body == null ? new byte[0] : body);
    }

    /**
     * A null token triggers a login first, so the first request pays for it; if the login fails,
     * the request is never sent.
     */
    private HttpHeaders authHeaders() {
        if (token == null) {
            refreshToken();
        }
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", dmcConfig.getAppToken());
        return headers;
    }
}
