/*
 * Adapts plain-text SSE chunks from a private knowledge base into KnowledgeAssistantEvent objects
 * published on the Spring ApplicationContext. Unlike the JSON handler, the raw data becomes the
 * message, and the status is inferred from the event name. The application context, uniId and
 * assistant code have to be set before messages arrive.
 */
package com.drarenor.athena.ania.knowledge.client;

import com.drarenor.athena.ania.knowledge.client.dto.KnowledgeAssistantResponse;
import com.drarenor.athena.ania.knowledge.client.sse.SSEMsgHandler;
import com.drarenor.athena.ania.knowledge.server.KnowledgeAssistantEvent;

import lombok.Data;

import org.springframework.context.ApplicationContext;

@Data
public class PrivateKnowledgeBaseSseHandler implements SSEMsgHandler {

    private ApplicationContext applicationContext;

    private String uniId;

    private String assistantCode;

    @Override
    public void handleMsg(String data, String event) {
        // Null data is dropped without publishing anything.
        if(data!=null) {
            KnowledgeAssistantResponse knowledgeAssistantResponse = new KnowledgeAssistantResponse();
            knowledgeAssistantResponse.setMsg(data);
            knowledgeAssistantResponse.setAssistantCode(assistantCode);
            knowledgeAssistantResponse.setEvent(event);
            // derive the response status from the SSE event type
            if("status".equals(event) && "success".equals(data) ) {
                // A status event whose data is exactly success ends the stream, and its message is
                // blanked.
                knowledgeAssistantResponse.setStatus("success");
                knowledgeAssistantResponse.setMsg("");
            }else if("file".equals(event)){
                // File events are reported as running with an empty message, so their data is
                // discarded.
                knowledgeAssistantResponse.setStatus("running");
                knowledgeAssistantResponse.setMsg("");
            } else if ("answer".equals(event)) {
                // Answer events keep the raw data as message text and stay running.
                knowledgeAssistantResponse.setStatus("running");
            }else{
                // Any other event, including a status event whose data is not success, is marked
                // failed and keeps the raw data as its message.
                knowledgeAssistantResponse.setStatus("failed");
            }

            KnowledgeAssistantEvent knowledgeAssistantEvent = new KnowledgeAssistantEvent(this, uniId, knowledgeAssistantResponse);
            // None of the branches above sets done, so only the success branch marks the event
            // complete.
            if("done".equals(knowledgeAssistantResponse.getStatus())  || "success".equals(knowledgeAssistantResponse.getStatus())){
                knowledgeAssistantEvent.setComplete(true);
            }

            applicationContext.publishEvent(knowledgeAssistantEvent);
        }
    }
}
