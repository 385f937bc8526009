/*
 * Sends a message for an application code to one destination client.
 */
package com.drarenor.athena.semc.service.mq;

import com.drarenor.athena.semc.dto.mq.MessageDO;

public interface MessageSendService {

    /**
     * 发送消息到客户端
     */
    void sendToClient(String appCode, MessageDO message,String dstClientId);

}
