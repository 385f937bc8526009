/*
 * Fetches the knowledge assistants for one configured code from the ania service on behalf of a
 * given tenant and maps each entry to KnowledgeAssistantDTO. The request carries the code as a
 * query parameter and only routerKey as a header. The result list is read from the response field
 * of the answer, and an HTTP failure is not caught, so it reaches the caller.
 */
package com.drarenor.athena.semc.proxy.ania.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.ania.service.AniaService;
import com.drarenor.athena.semc.proxy.ania.service.model.KnowledgeAssistantDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import lombok.RequiredArgsConstructor;

/**
 * The knowledge assistant scenes of ania (rest-url.aniaUrl) for the assistant of setting
 * ania.knowledgeAssistantCode, asked in the tenant's route.
 */
@Service
@RequiredArgsConstructor
public class AniaServiceImpl implements AniaService {

    private static final String KNOWLEDGE_ASSISTANTS = "/ania/api/assistant/getKnowledgeAssistants";

    private final EnvProperties envProperties;

    private final RestTemplate restTemplate;

    /**
     * The trailing colon supplies a default, so startup does not fail when the property key is
     * absent.
     */
    @Value("${ania.knowledgeAssistantCode:}")
    private String knowledgeAssistantCode;

    @Override
    public List<KnowledgeAssistantDTO> getKnowledgeAssistants(String tenantId) {
        String url = UriComponentsBuilder.fromHttpUrl(envProperties.getAniaUrl() + KNOWLEDGE_ASSISTANTS)
                .queryParam("code", knowledgeAssistantCode).toUriString();
        HttpHeaders headers = new HttpHeaders();
        // The tenant passed in picks the route. Nothing is taken from the request context here.
        headers.set("routerKey", tenantId);
        JSONObject resp = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), JSONObject.class).getBody();
        // A missing body or a missing response array gives a new empty list, never null.
        if (resp == null || resp.getJSONArray("response") == null) {
            return new ArrayList<>();
        }
        return resp.getJSONArray("response").toJavaList(KnowledgeAssistantDTO.class);
    }
}
