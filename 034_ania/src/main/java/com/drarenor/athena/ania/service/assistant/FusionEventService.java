/*
 * Contract for handling a fusion assistant publish request as an event.
 */
package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;

public interface FusionEventService {
    void event(FusionAssistantPublishDto req);
}
