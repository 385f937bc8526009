/*
 * Contract for looking up a tenant's knowledge assistants as a list of assistant DTOs.
 */
package com.drarenor.athena.semc.proxy.ania.service;

import com.drarenor.athena.semc.proxy.ania.service.model.KnowledgeAssistantDTO;

import java.util.List;

public interface AniaService {

    /**
     * 查询助理列表
     */
    List<KnowledgeAssistantDTO> getKnowledgeAssistants(String tenantId);

}
