/*
 * Contract for syncing published fusion assistants, their chat sessions and their command sets
 * with SKC. Publishing and channel updates decide whether an assistant is reachable through SKC.
 * Session methods mirror conversations started or answered there. Command methods manage command
 * sets for the current user.
 */
package com.drarenor.athena.ania.service.assistant;

import com.drarenor.athena.ania.dto.dialogue.PublishSkcDto;
import com.alibaba.fastjson2.JSONObject;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.dto.nna.CreateCommandDto;
import com.drarenor.athena.ania.dto.nna.DeleteCommandDto;
import com.drarenor.athena.ania.dto.nna.ListCommandDto;
import com.drarenor.athena.ania.dto.nna.UseCommandDto;
import com.drarenor.athena.ania.helper.dto.skc.command.CreateCommandSetsBrushDto;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;

import java.util.List;

public interface SkcService {
    void skcPublish(List<String> skcAssistantIds, List<FusionAssistantSub> fusionAssistantSubs, FusionAssistantPublishDto dto);

    /**
     * A null channel clears the stored channel, which is how assistants are withdrawn from SKC.
     */
    void updateAccessChannel(String assistantId, String accessChannel);

    void createSkcConversation(SseEventParams sseEventParam, Conversation conversation);

    void sessionUpdate(SseEventParams sseEventParams, ConversationMessage message);

    void createCommand(CreateCommandDto dto);

    void deleteCommand(DeleteCommandDto dto);

    /**
     * Returns the raw SKC response, whose records array deleteCommand inspects.
     */
    JSONObject listCommand(ListCommandDto dto);

    void use(UseCommandDto dto);

    /**
     * The implementation returns true unconditionally.
     */
    Boolean getNnaAuth();

    void createCommandBrush(CreateCommandSetsBrushDto dto);

    /**
     * Publishes one version of a fusion assistant to SKC, whatever the channel setting.
     */
    Boolean publishToSkc(PublishSkcDto dto);
}
