/*
 * Declares assistant lookups by id, by id with tenant and user, by account id with a token, and in
 * bulk by codes within one tenant, plus account and scene queries.
 */
package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;

import java.util.List;

public interface AssistantService {

    Assistant getAssistant(String id);
    String getAssistantAccount(String id);

    List<AssistantScene> getAssistantSceneByAssistant(String assistantId, String sceneCode);
    Assistant getAssistant(String assistantId, String tenantId, String userId);

    List<Assistant> batchGetCacheAssistant(List<String> assistantCodes, String tenantId);

    Assistant getAssistant(String accountId, String token);
}
