/*
 * Chainable publish body holding a list of events, each naming an assistant id and its base URL.
 */
package com.drarenor.athena.athena_deployer_service.http.assistant.dto;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 助理发布参数
 */
@Data
@Accessors(chain = true)
public class AssistantPublishParam {

    private List<Event> event;

    @Data
    public static class Event {

        private String assistantId;

        private String baseURL;
    }
}
