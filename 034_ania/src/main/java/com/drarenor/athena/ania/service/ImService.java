/*
 * Contract for receiving single-chat IM conversation messages, which may throw IOException, and
 * for handling an Atz message for a tenant and user.
 */
package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.dto.AtzMessageDto;
import com.drarenor.athena.ania.dto.ImConversationMsgDto;

import java.io.IOException;

public interface ImService {

	/**
	 * 单聊
	 */
	void singleChatReceive(ImConversationMsgDto vo) throws IOException;

    void handlerAtzMessage(AtzMessageDto atzMessageDto,String tenantId,String userId);
}
