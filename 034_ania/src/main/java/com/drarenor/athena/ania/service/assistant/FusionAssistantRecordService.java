package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.mongo.domain.FusionAssistantEventRecord;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;

public interface FusionAssistantRecordService {

    /**
     * Records a publish request for an assistant.
     */
    void save(FusionAssistantPublishDto req);

    void save(FusionAssistantEventRecord record);

    /**
     * The user who owns the assistant's SKC skill: the publisher of the event, or of the latest
     * recorded publication.
     */
    String getSkcAppOwnerUserId(String assistantId, String userId);
}
