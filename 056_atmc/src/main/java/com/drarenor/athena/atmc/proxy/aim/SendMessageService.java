/*
 * Contract for saving new messages for a given user, for the current user, or in batch. It also
 * sends a message reminder to a client, given its token, tenant and id. The two reminder methods
 * share one signature.
 */
package com.drarenor.athena.atmc.proxy.aim;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;

import java.util.List;

/**
 * SendMessageService
 */
public interface SendMessageService {
    void saveNewMessage(MessageDO messageDO);
    void saveNewMessage(AuthoredUser authoredUser, MessageDO messageDO);
    void saveNewMessageBatch(AuthoredUser authoredUser, List<MessageBatchUserDTO> messageBatchUserDTOS);
    void sendMessageRemindToClient(String token, String tenantId, String id, AppMessageDTO appMessageDTO);
    void sendMsgRemindToClient(String token, String tenantId, String id, AppMessageDTO appMessageDTO);
}
