package com.drarenor.athena.ania.service.impl.bnaProcessor;

import com.drarenor.athena.ania.dto.AssistantConfig;
import com.drarenor.athena.ania.dto.LanguageTemplateBO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the scenes of an assistant of its sub type that the tenant's applications cover.
 */
public interface BnaProcessor {

    /**
     * This is the sub type this processor serves. filterAuthScene only appends to
     * filterAssistantScenes, in the order of assistantScenes.
     */
    Integer getAssistantSubType();

    /**
     * Adds to filterAssistantScenes the scenes of assistantScenes that are authorized.
     */
    void filterAuthScene(List<LanguageTemplateBO> filterAssistantScenes, AssistantConfig assistantConfig,
                         List<LanguageTemplateBO> assistantScenes, Map<String, Map> authAppIdMapList, Set<String> authAppIds);
}
