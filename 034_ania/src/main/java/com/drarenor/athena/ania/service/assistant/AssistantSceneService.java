/*
 * Declares fetching skill language templates for given assistant and scene codes, and filtering a
 * template list against an assistant config, an authorization map and scene codes.
 */
package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.dto.AssistantConfig;
import com.drarenor.athena.ania.dto.LanguageTemplateBO;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AssistantSceneService {
    List<LanguageTemplateBO> querySkillsByAssistantCode(List<String> assistantCodes, Set<String> sceneCodes, String token, Integer channelType);

    List<LanguageTemplateBO> filterAuthScene(AssistantConfig config, List<LanguageTemplateBO> datas, Map<String, Map> authmap, Set<String> sceneCodes);
}
