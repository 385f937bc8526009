/*
 * Publishes an application to a mobile service. publish posts the given MobileSyncInfoDto through
 * the injected RestTemplate to a fixed path under the mobile domain from ModuleConfig. Any reply
 * whose code is not "0" is treated as a failure.
 */
package com.drarenor.athena.athena_deployer_service.http.mobile;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.athena_deployer_service.http.iam.DeployerServiceIamApiHelper;
import com.drarenor.athena.athena_deployer_service.http.mobile.dto.MobileSyncInfoDto;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Component
public class MobileApiHelper {

    private RestTemplate restTemplate;

    private ModuleConfig moduleConfig;

    private DeployerServiceIamApiHelper iamApiHelper;

    @Autowired
    public void setIamApiHelper(DeployerServiceIamApiHelper iamApiHelper) {
        this.iamApiHelper = iamApiHelper;
    }

    @Autowired
    public void setModuleConfig(ModuleConfig moduleConfig) {
        this.moduleConfig = moduleConfig;
    }

    @Autowired
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public void publish(MobileSyncInfoDto mobileSyncInfoDto) {
        String url = moduleConfig.getMobile().getDomain() + "/mobile/v1/openapi/designer/application/publish";
        HttpHeaders httpHeaders = new HttpHeaders();
        // The headers are empty, so no token or content type is set explicitly here.
        HttpEntity<MobileSyncInfoDto> httpEntity = new HttpEntity<>(mobileSyncInfoDto, httpHeaders);
        try {
            ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
            JSONObject jsonObject = JSONObject.parseObject(response.getBody());
            // The code is compared as text. getString renders a numeric 0 as "0", so a number or a
            // string both pass.
            if (!"0".equals(jsonObject.getString("code"))) {
                log.error("/mobile/v1/openapi/designer/application/publish,请求异常:" + jsonObject.getString("msg"));
                throw new RuntimeException(jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            log.error("/mobile/v1/openapi/designer/application/publish,请求异常：" + e.getMessage(), e);
            throw new RuntimeException("/mobile/v1/openapi/designer/application/publish,请求异常：" + e.getMessage());
        }
    }
}
