/*
 * Declares the calls this module makes to the remote aim service: storing messages, deleting a
 * tenant's messages, sending urge events, looking up a user's online clients, pushing messages and
 * reminders to clients, and resetting demo data.
 */
package com.drarenor.athena.atmc.http.restful.aim;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.message.AimEventDO;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.model.OnlineClient;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public interface AimService {
    /**
     * The implementation fills in a missing state or mobile-notice flag on each given entry before
     * sending the list.
     */
    void saveNewMessage(AuthoredUser authoredUser, List<MessageBatchUserDTO> messageList);

    /**
     * The implementation returns a map holding a "code" of 200 or 500, or an empty map when
     * tenantId is empty.
     */
    Map<String, Integer> deleteByTenant(AuthoredUser authoredUser, String tenantId);

    void sendUrageDealNotice(AuthoredUser authoredUser, AimEventDO aimEventDO);

    void message(AuthoredUser authoredUser, MessageDO message);

    /**
     * 读取指定租户下用户的在线客户端
     *
     * @param tenantId
     * @param userId
     * @return 在线客户端列表
     */
    List<OnlineClient> queryByUserId(String tenantId, String userId);

    /**
     * 主动推送消息给客户端
     *
     * @param token
     * @param tenantId
     * @param userIdLIst
     * @param message
     */
    void sendMessageToClient(String token, String tenantId, List<String> userIdLIst, MessageDO message);

    /**
     * The implementation stamps the message content with a creation time before sending it.
     */
    void sendMsgRemindToClient(String token, String tenantId, String userId, AppMessageDTO appMessageDTO);

    void batchSendMessageRemindToClient(String token, String tenantId, List<AppMessageDTO> appMessageList);

    /**
     * The implementation returns null when the reset request throws.
     */
    ResponseEntity<Map>  resetAIMData();
}
