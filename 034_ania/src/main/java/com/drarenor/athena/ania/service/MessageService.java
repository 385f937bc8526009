/*
 * Contract for the message entry points. It covers sending a command from a parameter map for a
 * user and sending an Atz message for a tenant and user. It also covers listing recent and
 * searched messages, fetching logs by message id, and querying the latest session messages between
 * a sender and receiver up to a limit.
 */
package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.AtzMessageDto;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.entity.im.ImSessionMsgLog;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

public interface MessageService {

	/**
	 * 指令入口
	 */
    public ResultBean sendMessage(Map parma, AuthoredUser authoredUser);


	public List<ImMessageLog> latelyMessage(Map parma, AuthoredUser authoredUser);

	List<ImMessageLog> queryMessageById(List<String> msgIdList);

    ResultBean sendMessageForAtz(AtzMessageDto atzMessageDto,String tenantId,String userId);
	public ResultBean searchMessage(Map parma, AuthoredUser authoredUser);

	/**
	 * 根据参数查询最新的消息
	 * @param from
	 * @param to
	 * @param limit
	 * @return
	 */
	List<ImSessionMsgLog> queryLatestMsg(String from, String to, Integer limit);
}
