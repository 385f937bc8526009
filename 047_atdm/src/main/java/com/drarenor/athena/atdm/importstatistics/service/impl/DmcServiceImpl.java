/*
 * Talks to the DMC file service. refreshToken logs in with the configured user and stores the
 * returned user token in the shared DMCTokenBean, and getExportFileInputStream downloads a file
 * from the configured bucket using that token. The download logs in first only when no token has
 * been stored yet. Both requests also send the configured app token in an app-auth header.
 */
package com.drarenor.athena.atdm.importstatistics.service.impl;

import com.drarenor.athena.atdm.importstatistics.configuration.DMCConfig;
import com.drarenor.athena.atdm.importstatistics.entity.DMCTokenBean;
import com.drarenor.athena.atdm.importstatistics.service.DmcService;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件服务(DMC): 以配置的账号登录取token，下载导出文件
 */
@Slf4j
@Service
public class DmcServiceImpl implements DmcService {

    @Autowired
    private DMCConfig dmcConfig;

    @Autowired
    private DMCTokenBean dmcTokenBean;

    @Autowired
    private RestTemplate restTemplate;

    @Value("${rest-url.dmc}")
    private String dmcUrl;

    @Value("${rest-url.appToken}")
    private String appToken;

    @Override
    public void refreshToken() {
        Map<String, Object> body = new HashMap<>();
        body.put("username", dmcConfig.getUsername());
        // The configured password value is sent unchanged under the pwdhash field.
        body.put("pwdhash", dmcConfig.getPassword());
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-app", appToken);
        try {
            ResponseEntity<Map> resp = restTemplate.exchange(dmcUrl + "/api/dmc/v1/auth/login", HttpMethod.POST, new HttpEntity<>(body, headers), Map.class);
            // The token is replaced only when the reply holds a userToken; otherwise the previous
            // value, possibly null, stays.
            if (resp.getBody() != null && resp.getBody().get("userToken") != null) {
                dmcTokenBean.setToken(String.valueOf(resp.getBody().get("userToken")));
            }
        } catch (Exception e) {
            // Login failures are logged, not thrown, so callers cannot assume a token exists
            // afterwards.
            log.error("refresh dmc token failed: {}", e.getMessage());
        }
    }

    @Override
    public InputStream getExportFileInputStream(String fileUrl) {
        // Only a missing token triggers a login here; an existing token is reused as is.
        if (dmcTokenBean.getToken() == null) {
            refreshToken();
        }
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", dmcTokenBean.getToken());
        headers.add("digi-middleware-auth-app", appToken);
        // fileUrl is appended unencoded after /download/ under the configured bucket.
        String url = dmcUrl + "/api/dmc/v2/file/" + dmcConfig.getBucket() + "/download/" + fileUrl;
        ResponseEntity<byte[]> resp = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
        // An empty body yields an empty stream rather than null, and the whole file is held in
        // memory.
        return new ByteArrayInputStream(resp.getBody() == null ? new byte[0] : resp.getBody());
    }
}
