/*
 * Strategy contract: an implementation reports the assistant subtype it serves and indexes a
 * message log for a given assistant.
 */
package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.mongo.domain.Assistant;

public interface MessageEnterSearchService {
    Integer getAssistantSubType();

    void enter(ImMessageLog imMessageLog, Assistant assistant);

}
