/*
 * Authorizes each scene of a composite assistant by its numeric type against the set of authorized
 * app ids, and appends the scenes that pass to the caller's list in input order. A type 2 scene
 * needs KCF when its knowledge base type is private, otherwise the scene's intent. A type 1 scene
 * needs the application named in its data metric, a type 3 scene needs the scene's assistant code,
 * and any other type passes.
 */
package com.drarenor.athena.ania.service.impl.bnaProcessor;

import com.drarenor.athena.ania.common.enums.AssistantSubTypeEnum;
import com.drarenor.athena.ania.dto.AssistantConfig;
import com.drarenor.athena.ania.dto.LanguageTemplateBO;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Component;

/**
 * Scenes of a composite assistant: a knowledge scene needs its application (a private knowledge base
 * needs KCF), a data scene the application of its metric, a business scene the assistant's own.
 */
@Component
public class CompositeBnaProcessor implements BnaProcessor {

    @Override
    public Integer getAssistantSubType() {
        return AssistantSubTypeEnum.COMPOSITE.getType();
    }

    @Override
    public void filterAuthScene(List<LanguageTemplateBO> filterAssistantScenes, AssistantConfig assistantConfig,
                                List<LanguageTemplateBO> assistantScenes, Map<String, Map> authAppIdMapList, Set<String> authAppIds) {
        for (LanguageTemplateBO scene : assistantScenes) {
            boolean auth;
            if (Objects.equals(2, scene.getType())) {
                // Example: a type 2 scene with a private knowledge base is kept whenever KCF is
                // authorized, whatever its intent; a null knowledge base counts as not private.
                auth = "private".equals(MapUtils.getString(scene.getKnowledgeBase(), "type"))
                        ? authAppIds.contains("KCF") : authAppIds.contains(scene.getIntent());
            } else if (Objects.equals(1, scene.getType())) {
                // A type 1 scene without a data metric is dropped.
                auth = scene.getDataMetric() != null && authAppIds.contains(scene.getDataMetric().getString("application"));
            } else if (Objects.equals(3, scene.getType())) {
                auth = authAppIds.contains(scene.getAssistantCode());
            } else {
                // Scenes of any other type, or with a null type, are always kept.
                auth = true;
            }
            if (auth) {
                filterAssistantScenes.add(scene);
            }
        }
    }
}
