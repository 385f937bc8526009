/*
 * Lombok request holder for a named service and product call: of() fills the service name, product
 * name, params and headers, and jsonBody() serializes params with fastjson into a nested body.
 */
package com.drarenor.athena.kmservice.povo;

import com.alibaba.fastjson.JSON;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class EspRequest {

    private String serviceName;

    private String productName;

    private String token;

    private String tenantId;

    private String locale;

    private String routerKey;

    /**
     * Defaults to Athena unless the setter overrides it.
     */
    private String hostProd = "Athena";

    private String hostId;

    private Map<String,String> headers;

    private Map<String,Object> params;

    private Map<String,String> eocMap;

    public static EspRequest of(String sn, String pn, Map<String,Object> pms, Map<String,String> headers){
        EspRequest request = new EspRequest();
        request.setServiceName(sn);
        request.setProductName(pn);
        request.setParams(pms);
        request.setHeaders(headers);
        return request;
    }

    public String jsonBody(){  // params wrapped as {"std_data":{"parameter":params}}
        // A null params is replaced in place, so the body becomes {"std_data":{"parameter":{}}}
        // and later getParams() returns that map.
        if(null == params){
            params = new HashMap<>();
        }
        Map<String,Object> body = new HashMap<>();
        Map<String,Object> std_data = new HashMap<>();
        body.put("std_data",std_data);
        std_data.put("parameter",params);
        return JSON.toJSONString(body);
    }
}
