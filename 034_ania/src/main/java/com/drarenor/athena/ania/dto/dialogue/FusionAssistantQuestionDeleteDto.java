/*
 * Picks saved questions of an assistant to delete, either by a list of ids or by question text.
 */
package com.drarenor.athena.ania.dto.dialogue;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FusionAssistantQuestionDeleteDto {

    private String assistantId;

    private List<String> ids;

    private String question;
}
