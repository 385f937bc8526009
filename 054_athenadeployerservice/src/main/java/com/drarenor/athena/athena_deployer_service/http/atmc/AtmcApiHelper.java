/*
 * Asks the ATMC service to reset its cache through a GET request and raises a BusinessException
 * when the reply does not report success.
 */
package com.drarenor.athena.athena_deployer_service.http.atmc;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class AtmcApiHelper {

    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * 清缓存
     */
    public void cacheReset(){
        String url = moduleConfig.getAtmc().getDomain() + "/api/atmc/v1/cache/reset";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        String response = HttpUtil.createGet(url).addHeaders(headers)
                .execute().body();
        log.info("atmc cache reset response:{}", response);
        JSONObject responseObj = JSON.parseObject(response);
        // Success is judged by the status field of the JSON body, not by the HTTP status; any
        // value other than 200 fails, and the raw response goes into the message.
        if(responseObj.getInteger("status")!=200){
            throw new BusinessException("调用/api/atmc/v1/cache/reset接口清缓存失败！返回信息："+response);
        }
    }
}
