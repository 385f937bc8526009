/*
 * Reads metadata from an ESP metadata cache over HTTP. Both methods POST a small JSON body with a
 * UTF-8 JSON content type to a path under the configured ESP domain. One lists the distinct
 * product names for a tenant. The other fetches one API's metadata, checks its execution code, and
 * maps the success-response schema and multilingual description into an EspResponse.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.esp.EspResponse;
import com.drarenor.athena.athenadeployer.domain.esp.EspResponseSuccess;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import com.drarenor.athena.athenadeployer.service.ESPService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Log4j2
public class ESPServiceImpl implements ESPService {
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private ModuleConfig moduleConfig;

    @Override
    public List<String> getCloudProductNames(String tenantId) {
        String apiMetadataUrl = moduleConfig.getEsp().getDomain() + "/ESP/MetadataCache/TenantProductOperationList/Get";

        HttpHeaders httpHeaders = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        httpHeaders.setContentType(type);
        JSONObject body = new JSONObject();
        body.put("tenant_id", tenantId);
        HttpEntity<JSONObject> httpEntity = new HttpEntity<>(body, httpHeaders);
        log.info("tenantProductList request:{}", httpEntity);
        JSONObject response = restTemplate.postForObject(apiMetadataUrl, httpEntity, JSONObject.class);
        log.info("tenantProductList response:{}", response);
        JSONArray prodEocMappings = Objects.requireNonNull(response).getJSONArray("prod_eoc_mapping");
        List<String> productNameList = new ArrayList<>();
        // The set gives fast duplicate checks, and the list keeps the order of the response.
        Set<String> productSet = new HashSet<>();
        for (Object prodEocMapping : prodEocMappings) {
            String product = ((JSONObject) prodEocMapping).getString("prod_name");
            if (productSet.contains(product)) {
                continue;
            }
            productNameList.add(product);
            productSet.add(product);
        }
        return productNameList;
    }

    @Override
    public EspResponse getApiInfoById(String apiName) {

        String apiMetadataUrl = moduleConfig.getEsp().getDomain() + "/ESP/MetadataCache/ApiMetadata/Get";

        HttpHeaders httpHeaders = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        httpHeaders.setContentType(type);
        JSONObject body = new JSONObject();
        body.put("api_name", apiName);
        HttpEntity<JSONObject> httpEntity = new HttpEntity<>(body, httpHeaders);
        JSONObject response = restTemplate.postForObject(apiMetadataUrl, httpEntity, JSONObject.class);

        // Each step of the chain assumes its key is present; a missing execution, data,
        // data_metadata, response_success or description object makes the next call throw.
        JSONObject execution = response.getJSONObject("execution");
        String code = execution.getString("code");
        if(!"000".equals(code)){
            throw new BusinessException(String.format(execution.getString("description")+":%s", apiName));
        }

        // 获取数据
        JSONObject data = response.getJSONObject("data");
        // 获取返回值列表
        JSONObject dataMetadata = data.getJSONObject("data_metadata");
        // 获取返回值
        JSONObject responseSuccess = dataMetadata.getJSONObject("response_success");
        // Maps the JSON fields of the success-response schema onto EspResponseSuccess by name.
        EspResponseSuccess espResponseSuccess = responseSuccess.toJavaObject(EspResponseSuccess.class);
        // 获取描述
        JSONObject description = data.getJSONObject("description");
        Multilingual descriptionMultilingual = description.toJavaObject(Multilingual.class);

        // The fluent setters return the same EspResponse, so both values are set in one chain.
        EspResponse espResponse = new EspResponse().setEspResponseSuccess(espResponseSuccess).setDescription(descriptionMultilingual);


        return espResponse;
    }
}
