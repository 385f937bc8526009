/*
 * Carries an assistant's code, scene code, event, status and message as strings, with Lombok
 * accessors and a no-argument constructor.
 */
package com.drarenor.athena.ania.knowledge.client.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class KnowledgeAssistantResponse {

    private String assistantCode;

    private String assistantSceneCode;

    private String event;

    private String status;

    private String msg;
}
