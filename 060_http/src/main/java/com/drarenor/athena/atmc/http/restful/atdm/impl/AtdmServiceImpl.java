package com.drarenor.athena.atmc.http.restful.atdm.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.constant.AtdmApiConstant;
import com.drarenor.athena.atmc.http.domain.action.MergeSubmitActionDTO;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AtdmServiceImpl {

    @Value("${atdm.uri:}")
    private String atdmUri;

    @Autowired
    private RestTemplate restTemplate;

    public void clearCache(Long tenantSid) {
        restTemplate.getForObject(atdmUri + AtdmApiConstant.CACHE_RESET, String.class, tenantSid);
    }

    public Map submitTask(SubmitActionDTO submitActionVO) {
        BaseResultDTO<Map> body = restTemplate.exchange(atdmUri + AtdmApiConstant.ACTION_SUBMIT_TASK, HttpMethod.POST, new HttpEntity<>(submitActionVO),
                new ParameterizedTypeReference<BaseResultDTO<Map>>() {
                }).getBody();
        return body == null ? null : body.getResponse();
    }

    public List<Map> mergeTaskRetry(MergeSubmitActionDTO mergeSubmitActionDTO) {
        BaseResultDTO<List<Map>> body = restTemplate.exchange(atdmUri + AtdmApiConstant.ACTION_SUBMIT_MERGE_TASK_RETRY, HttpMethod.POST,
                new HttpEntity<>(mergeSubmitActionDTO), new ParameterizedTypeReference<BaseResultDTO<List<Map>>>() {
                }).getBody();
        return body == null ? null : body.getResponse();
    }

}
