/*
 * Mutable holder of per-event parameters for a server-sent event stream. It adds to
 * AbstractSseEventParam the chat question, agent chat info, assistant, fusion assistant, intent
 * result, message strings and scene lists, and Lombok generates all of its accessors.
 */
package com.drarenor.athena.ania.knowledge.server.dto;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.agent.server.dto.AgentChatDto;
import com.drarenor.athena.ania.dto.AbstractSseEventParam;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class SseEventParams extends AbstractSseEventParam {
    private HisAssistantChatDto question;
    private AgentChatDto agentChatInfo;
    private Assistant assistant;
    private FusionAssistantVo fusionAssistant;
    JSONObject intentResult;
    private String aiMsg;
    private String combinationMsg;
    private List<AssistantScene> identifyAllScenes; //所有场景
    private List<AssistantScene> identifyScenes; //识别的场景
    private ActionScene actionScene;

    @Data
    public static class ActionScene implements Serializable {
        private Integer type;
        private List<AssistantScene> actionScenes;
        private Object sceneData;
    }
}
