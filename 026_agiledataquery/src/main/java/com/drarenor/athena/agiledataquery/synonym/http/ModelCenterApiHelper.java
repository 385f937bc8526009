/*
 * Posts a model schema to the model center playground endpoint and returns the data object of the
 * reply. The headers carry the token, the tenant sid as text, a locally flag set to true, and the
 * user email as userId. A non-200 status, a null body or a null data is logged together with the
 * whole response and returns an empty JSONObject instead of null.
 */
package com.drarenor.athena.agiledataquery.synonym.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class ModelCenterApiHelper {
    private static final Logger log= LoggerFactory.getLogger(ModelCenterApiHelper.class);
    /**
     * The base address comes from the property rest-url.bmd.
     */
    @Value("${rest-url.bmd}")
    private String modelCenterUrl;

    @Autowired
    private RestTemplate restTemplate;

    public JSONObject getDataByModel(JSONObject schema, String token,Long tenantSid, String userEmail) {
        String url = modelCenterUrl + "/server/semantic/api/v1/public/common/model/playground";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token",token);
        // The Long is turned into header text by string concatenation, so 1001 is sent as "1001".
        headers.add("dccTenantSid", tenantSid + "");
        headers.add("locally","true");
        headers.add("userId", userEmail);

        HttpEntity httpEntity = new HttpEntity(schema, headers);
        log.info("调模型中心获取数据地址为："+url);
        ResponseEntity<JSONObject> result= restTemplate.postForEntity(url,httpEntity, JSONObject.class);
        int statusCodeValue = result.getStatusCodeValue();
        if(statusCodeValue != 200) {
            log.info("调模型中心获取数据失败:{}",result);
            return new JSONObject();
        }
        JSONObject body = result.getBody();
        if(Objects.isNull(body)){
            log.info("调模型中心没获取到数据:{}",result);
            return new JSONObject();
        }
        JSONObject data = body.getJSONObject("data");
        if(Objects.isNull(data)){
            log.info("调模型中心data为空:{}",result);
            return new JSONObject();
        }
        return data;
    }
}
