/*
 * Holds one call to a named service and product, with its headers and parameters. `of` fills the
 * service name, product name, params and headers. `jsonBody` wraps the params under
 * std_data.parameter and returns them as a JSON string.
 */
package com.drarenor.athena.kmservice.povo;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class EspRequest {
    private String serviceName;
    //微服务名称
    private String productName;
    private String token;
    private String tenantId;
    private String locale;
    private String routerKey;
    /**
     * Defaults to Athena unless a caller sets it.
     */
    private String hostProd = "Athena";
    //环境
    private String hostId;
    //环境id
    private Map<String, String> headers;
    //头部请求
    private Map<String, Object> params;
    //请求参数
    private Map<String, String> eocMap;

    /**
     * 组装参数请求
     */
    public static EspRequest of(String sn, String pn, Map<String, Object> pms, Map<String, String> headers){
        EspRequest request = new EspRequest();
        request.setServiceName(sn);
        request.setProductName(pn);
        request.setParams(pms);
        request.setHeaders(headers);
        return request;
    }


    /**
     * 注册到esp的数据格式
     */
    public String jsonBody() {
        // A null params map is replaced and kept on the object, so the body carries an empty
        // parameter object rather than null.
        if (null == this.params) {
            this.params = new HashMap<>();
        }
        Map<String, Object> body = new HashMap<>();
        Map<String, Object> std_data = new HashMap<>();
        body.put("std_data", std_data);
        std_data.put("parameter", params);
        return JSON.toJSONString(body);
    }
}
