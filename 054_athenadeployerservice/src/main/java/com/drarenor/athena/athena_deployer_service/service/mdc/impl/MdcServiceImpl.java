/*
 * Fetches the list of ESP standard APIs, and the metadata of one API, from MDC by posting JSON to
 * paths under the configured MDC domain. Both go through post, which throws when the reply does
 * not parse into a JSON object.
 */
package com.drarenor.athena.athena_deployer_service.service.mdc.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.action.ApiInfoDTO;
import com.drarenor.athena.athena_deployer_service.domain.action.ApiMetadataDataDTO;
import com.drarenor.athena.athena_deployer_service.service.mdc.MdcService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.ArrayList;
import java.util.List;

import jakarta.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * MDC 中 ESP 标准 api 的清单与元数据
 */
@Service
public class MdcServiceImpl implements MdcService {

    private static final String STD_API_LIST = "/restful/standard/mdc/StdApiList/Get";

    private static final String STD_API_METADATA = "/restful/standard/mdc/StdApiMetadata/Get";

    @Autowired
    private ModuleConfig moduleConfig;

    @Resource(name = "mdcRestTemplate")
    private RestTemplate mdcRestTemplate;

    @Override
    public List<ApiInfoDTO> getEspApiList() {
        JSONObject res = post(STD_API_LIST, new JSONObject());
        Object data = res.get("data");
        // data is serialized again and parsed as a list of ApiInfoDTO; a reply without data gives
        // an empty list, not null.
        return data == null ? new ArrayList<>() : JSON.parseArray(JSON.toJSONString(data), ApiInfoDTO.class);
    }

    @Override
    public ApiMetadataDataDTO getEspApiMetadata(String api) {
        JSONObject param = new JSONObject();
        param.put("api_name", api);
        // Looks up one API by api_name and returns null when the reply has no data object.
        JSONObject data = post(STD_API_METADATA, param).getJSONObject("data");
        return data == null ? null : data.toJavaObject(ApiMetadataDataDTO.class);
    }

    private JSONObject post(String path, JSONObject param) {
        String response = mdcRestTemplate.postForObject(moduleConfig.getMdc().getDomain() + path, param, String.class);
        JSONObject res = JSON.parseObject(response);
        if (res == null) {
            throw new BusinessException("调用mdc " + path + " 无响应");
        }
        return res;
    }
}
