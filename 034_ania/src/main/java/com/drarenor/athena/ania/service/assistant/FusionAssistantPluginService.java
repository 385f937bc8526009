/*
 * Declares storage and lookup of fusion assistant plugins: bulk insert, per-version replacement,
 * and reading plugins as maps for one assistant or several within a tenant.
 */
package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.dto.dialogue.AssistantPluginSaveDto;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantPlugin;

import java.util.List;
import java.util.Map;

public interface FusionAssistantPluginService {
    void insertAll(List<FusionAssistantPlugin> plugins);

    /**
     * Replaces the plugins of each assistant version given.
     */
    void batchSave(AssistantPluginSaveDto dto);

    List<Map> findPlugins(String assistantId, String tenantId);

    Map<String, List<Map>> findPlugins(List<String> assistantIds, String tenantId);
}
