/*
 * Declares adding questions to a fusion assistant, listing them as view objects for a query, and
 * deleting a single question item; each takes its own request DTO and the writes return nothing.
 */
package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.dto.assistant.FusionAssistantQuestionVo;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionAddDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionDeleteDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionQueryDto;

import java.util.List;

public interface FusionAssistantQuestionService {

    void add(FusionAssistantQuestionAddDto fusionAssistantQuestionAddDto);

    List<FusionAssistantQuestionVo> findByAssistantId(FusionAssistantQuestionQueryDto fusionAssistantQuestionQueryDto);

    void deleteQuestionItemById(FusionAssistantQuestionDeleteDto fusionAssistantQuestionDeleteDto);
}
