/*
 * Turns each server-sent event from the knowledge base into a KnowledgeAssistantEvent and
 * publishes it through the Spring ApplicationContext. The payload is parsed as JSON, and its
 * message and status fields are copied along with the event name and the configured scene code.
 * The three fields have to be set through the Lombok setters before messages arrive, because
 * handleMsg uses applicationContext without a null check.
 */
package com.drarenor.athena.ania.knowledge.client;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.knowledge.client.dto.KnowledgeAssistantResponse;
import com.drarenor.athena.ania.knowledge.client.sse.SSEMsgHandler;
import com.drarenor.athena.ania.knowledge.server.KnowledgeAssistantEvent;

import lombok.Data;

import org.springframework.context.ApplicationContext;

@Data
public class KnowledgeBaseSseHandler implements SSEMsgHandler {

    private ApplicationContext applicationContext;

    private String assistantSceneCode;

    private String uniId;

    @Override
    public void handleMsg(String data, String event) {
        // Null data is dropped without publishing anything.
        if(data!=null) {
            JSONObject knowledgeBaseAnswer = JSONObject.parseObject(data);
            KnowledgeAssistantResponse knowledgeAssistantResponse = new KnowledgeAssistantResponse();
            knowledgeAssistantResponse.setMsg(knowledgeBaseAnswer.getString("message"));
            knowledgeAssistantResponse.setStatus(knowledgeBaseAnswer.getString("status"));
            knowledgeAssistantResponse.setEvent(event);
            knowledgeAssistantResponse.setAssistantSceneCode(assistantSceneCode);
            KnowledgeAssistantEvent knowledgeAssistantEvent = new KnowledgeAssistantEvent(this, uniId, knowledgeAssistantResponse);
            // Only the status values done and success mark the event complete, while any other or
            // missing status leaves it incomplete.
            if("done".equals(knowledgeAssistantResponse.getStatus()) || "success".equals(knowledgeAssistantResponse.getStatus()) ){
                knowledgeAssistantEvent.setComplete(true);
            }
            applicationContext.publishEvent(knowledgeAssistantEvent);
        }
    }
}
