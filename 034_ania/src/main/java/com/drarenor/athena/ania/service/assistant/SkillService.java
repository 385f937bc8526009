/*
 * Declares querying an assistant account's skills for a scene with a login token and tenant, and
 * filtering skill lists by tenant, account and used scenes.
 */
package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.dto.AssistantSkillDto;

import java.util.List;

public interface SkillService {
    
    List<AssistantSkillDto> querySkillsByAssistantCode(String assistantAccountId, String sceneCode,String loginToken,String tenantId);
    
    List<AssistantSkillDto> filterNoAuthScene(String tenantId, List<AssistantSkillDto> schemes, String accountId, List<String> usedSceneList);
    
    
}
