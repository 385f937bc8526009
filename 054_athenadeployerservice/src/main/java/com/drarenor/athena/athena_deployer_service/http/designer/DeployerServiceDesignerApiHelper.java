/*
 * Calls the designer service at the configured designer.domain, passing the caller's token in the
 * digi-middleware-auth-user header. Each reply is unwrapped from a code/msg/data envelope in which
 * code 0 means success. Any other code raises a RuntimeException carrying the endpoint path and
 * msg. newModulePublish posts a JSON payload and returns the raw data value, while
 * queryCompiledDataList GETs one application's compile records as a list.
 */
package com.drarenor.athena.athena_deployer_service.http.designer;

import com.alibaba.fastjson.JSONObject;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class DeployerServiceDesignerApiHelper {

    @Value("${designer.domain}")
    private String designerDomain;

    /**
     * The bean named httpRestTemplate is injected specifically, not the default RestTemplate.
     */
    @Resource(name = "httpRestTemplate")
    private RestTemplate restTemplate;

    /**
     * 发布模块(算子)与设计器交互
     */
    public Object newModulePublish(JSONObject jsonObject , String token){
        String url = designerDomain + "/athena-designer/deploy/modulePublish";
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("digi-middleware-auth-user",token);
        HttpEntity<JSONObject> mapHttpEntity = new HttpEntity<>(jsonObject,httpHeaders);
        ResponseEntity<String> response = restTemplate.postForEntity(url,mapHttpEntity,String.class);
        JSONObject res = JSONObject.parseObject(response.getBody());
        // The code is unboxed from an Integer, so a reply without a code field fails with a
        // NullPointerException instead of this RuntimeException.
        if(res.getInteger("code") != 0){
            throw new RuntimeException("/athena-designer/deploy/modulePublish " + res.getString("msg"));
        }
        // data is returned untyped, so it may be an object, an array or a scalar, depending on the
        // designer's reply.
        return res.get("data");
    }

    /**
     * 查询应用的编译记录
     */
    public List<JSONObject> queryCompiledDataList(String application, String token) {
        // RestTemplate fills {application} from the trailing exchange argument and URI-encodes it,
        // so a name containing spaces or & stays a single query value.
        String url = designerDomain + "/athena-designer/compile/queryCompiledDataList?application={application}";
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("digi-middleware-auth-user", token);
        JSONObject res = JSONObject.parseObject(restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(httpHeaders), String.class, application).getBody());
        if (res.getInteger("code") != 0) {
            throw new RuntimeException("/athena-designer/compile/queryCompiledDataList " + res.getString("msg"));
        }
        // Each array element is converted to a JSONObject.
        return res.getJSONArray("data").toJavaList(JSONObject.class);
    }
}
