/*
 * Forwards PTM backlog and project messages to the asa service as JSON posts. Both public methods
 * share post, which builds the URL from EnvProperties on each call. post logs any failure and
 * swallows it, so callers never see an error and get no response back.
 */
package com.drarenor.athena.atmc.http.restful.asa;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.asa.model.AsaBacklogDTO;
import com.drarenor.athena.atmc.http.restful.asa.model.AsaProjectDTO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * AsaRService
 */
@Service
public class AsaRService {
    private static final Logger log = LoggerFactory.getLogger(AsaRService.class);

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    public void ptmMqMessageReceiveAsa(AsaBacklogDTO asaBacklogDTO) {
        post("/api/asa/v1/ptm/backlog/message", asaBacklogDTO, null);
    }

    public void ptmMqProjectMessageReceiveAsa(AsaProjectDTO asaProjectDTO, AuthoredUser user) {
        post("/api/asa/v1/ptm/project/message", asaProjectDTO, user);
    }

    private void post(String path, Object body, AuthoredUser user) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Backlog messages pass no user, so only project messages carry the user's token in the
        // digi-middleware-auth-user header.
        if (user != null) {
            headers.add("digi-middleware-auth-user", user.getToken());
        }
        try {
            restTemplate.postForEntity(envProperties.getAsaUri() + path, new HttpEntity<>(body, headers), Object.class);
        } catch (Exception ex) {
            // Only the exception message is logged, not its stack trace.
            log.error("转发asa失败，path: {}, error: {}.", path, ex.getMessage());
        }
    }
}
