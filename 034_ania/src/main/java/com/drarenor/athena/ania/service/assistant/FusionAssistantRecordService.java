package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;

public interface FusionAssistantRecordService {

    /**
     * Records a publish request for an assistant.
     */
    void save(FusionAssistantPublishDto req);
}
