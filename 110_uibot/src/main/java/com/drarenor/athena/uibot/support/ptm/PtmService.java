/*
 * Thin client for the PTM service. It posts a parameter map to the task-retrieve check endpoint
 * under the configured PTM URI and returns the unwrapped Long result.
 */
package com.drarenor.athena.uibot.support.ptm;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.uibot.env.EnvProperties;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 任务引擎(PTM)接口
 */
@Service
public class PtmService {

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 任务是否可撤回
     */
    public Long ifTaskCanRetrive(Map<String, Object> param) {
        String url = envProperties.getPtmUri() + "/api/project/task/retrieve/check";
        // The parameter map is the POST body. The anonymous ParameterizedTypeReference keeps the
        // generic BaseResultDTO<Long> type, so the body is read with a Long payload.
        ResponseEntity<BaseResultDTO<Long>> responseEntity = restTemplate.exchange(url, HttpMethod.POST,
                new HttpEntity<>(param), new ParameterizedTypeReference<BaseResultDTO<Long>>() {
                });
        // The Long is taken through getResponseWithException, with an empty message argument.
        return responseEntity.getBody().getResponseWithException("");
    }
}
