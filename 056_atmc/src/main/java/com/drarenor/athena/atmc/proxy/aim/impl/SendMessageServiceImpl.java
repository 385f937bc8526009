/*
 * Passes message saving and client reminders through to AimService. The one-argument
 * saveNewMessage takes the user from the auth context bound to the current thread. The batch save
 * hands the user list over as it is. Both reminder methods end in the same AimService call.
 */
package com.drarenor.athena.atmc.proxy.aim.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import java.util.List;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SendMessageServiceImpl {

    @Autowired
    private AimService aimService;

    public void saveNewMessage(MessageDO messageDO) {
        // Reads the user from this thread's auth context, so work run on another thread needs that
        // context installed first, for example through SupplierEntity.supply.
        saveNewMessage(AppAuthContextHolder.getContext().getAuthoredUser(), messageDO);
    }

    public void saveNewMessage(AuthoredUser authoredUser, MessageDO messageDO) {
        aimService.message(authoredUser, messageDO);
    }

    public void saveNewMessageBatch(AuthoredUser authoredUser, List<MessageBatchUserDTO> messageBatchUserDTOS) {
        aimService.saveNewMessage(authoredUser, messageBatchUserDTOS);
    }

    public void sendMessageRemindToClient(String token, String tenantId, String id, AppMessageDTO appMessageDTO) {
        // Only delegates, so both reminder methods behave the same.
        sendMsgRemindToClient(token, tenantId, id, appMessageDTO);
    }

    public void sendMsgRemindToClient(String token, String tenantId, String id, AppMessageDTO appMessageDTO) {
        aimService.sendMsgRemindToClient(token, tenantId, id, appMessageDTO);
    }

}
