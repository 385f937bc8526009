/*
 * Sends a request to a given path on the agiledata platform, with the caller's iam token and the
 * configured app token as headers, for any HTTP method. The request string is parsed as JSON into
 * a map. For GET the map fills URI template variables in the path, and for other methods it
 * becomes the request body. It returns the whole reply body only when that body is non-empty and
 * its code is 200, and null otherwise.
 */
package com.drarenor.athena.agiledataquery.synonym.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class OperatePlatformApiServiceHelper {
    private static final Logger log= LoggerFactory.getLogger(OperatePlatformApiServiceHelper.class);

    @Value("${rest-url.agiledata}")
    private String agiledataUrl;

    @Value("${iamApToken}")
    private String appToken;

    @Autowired
    private RestTemplate restTemplate;

    public JSONObject apiInvoke(HttpMethod method, String request, String path, String iamToken) {
        //请求路径
        String url = agiledataUrl + path;
        //请求头
        HttpHeaders headers=new HttpHeaders();
        //设置头部参数
        headers.add("iamToken",iamToken);
        headers.add("appToken",appToken);
        //入参
        Map<String,Object> requestMap = JSONObject.parseObject(request,Map.class);
        ResponseEntity<JSONObject> exchange;
        // On GET, values in the map reach the server only through matching {name} placeholders in
        // the path, because the map is used only to expand the URI.
        if(method.matches("GET")){
            HttpEntity<Map> requestEntity=new HttpEntity<>(headers);
            exchange = restTemplate.exchange(url, method, requestEntity, JSONObject.class,requestMap);
        }else {
            HttpEntity<Map> requestEntity=new HttpEntity<>(requestMap,headers);
            exchange = restTemplate.exchange(url, method, requestEntity, JSONObject.class);
        }
        JSONObject body = exchange.getBody();
        if(Objects.nonNull(body) && (!body.isEmpty()) && body.getInteger("code") == 200){
            return  body;
        }
        log.info("调敏捷数据运营平台接口失败");
        return null;
    }
}
