/*
 * Reacts to project-change events on a Guava event bus by pushing a "Project" message, with the
 * project card as JSON, to the person in charge. If EocService reports a proxy for that person,
 * the proxy gets the same message as well. Handle logs the event and calls processEvent, logging
 * rather than rethrowing any exception. processEvent sets the event's authored user in the shared
 * auth context, serializes the card, builds one MessageDO and sends it through AimService once or
 * twice. The tenant always comes from the authored user, not from the card.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendMessageOnTaskChangedSubscriber {

	private static final Logger log = LoggerFactory.getLogger(SendMessageOnTaskChangedSubscriber.class);

	@Autowired
	private SendMessageService sendMessageService;

	@Autowired
	private UserService userService;

	@Autowired
	private AimService aimService;

	@Autowired
	private EocService eocService;

	/**
	 * Two separate try blocks mean a logging failure does not skip processing, and a processing
	 * failure is only logged.
	 */
	@Subscribe
	public void Handle(TaskEvent event) {
		try {
			log.info("项目变化消息：{}", JsonUtils.objectToString(event));
		} catch (Exception ex) {
			log.warn(ex.getMessage(), ex);
		}

		try {
			processEvent(event);
		} catch (Exception ex) {
			log.warn(ex.getMessage(), ex);
		}

	}

	/**
	 * 处理通知
	 *
	 * @param event
	 */
	private void processEvent(TaskEvent event) {
		TaskEventDTO eventDTO = event.getContent();
		ProjectCardDTO task = eventDTO.getProjectCardDTO();
		// An event without a project card produces no message.
		if (task == null) {
			return;
		}
		AuthoredUser authoredUser = event.getAuthoredUser();

		// 	设置authUser()
		AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

		String payload = null;
		try {
			// A JSON failure becomes the ATMC_JSON_PROCESSING_EX business exception, which Handle
			// catches and logs.
			payload = JsonUtils.createObjectMapper().writeValueAsString(task);
		} catch (JsonProcessingException jpe) {
			throw ErrorCodeEnum.ATMC_JSON_PROCESSING_EX.getBusinessException();
		}
		MessageDO messageDO = new MessageDO();
		messageDO.setJsonContent(payload);
		messageDO.setCategory(event.getOperatorType());
		messageDO.setSendDate(LocalDateTime.now());
		messageDO.setGid(UUID.randomUUID().toString());
		// Both the message's tenant and the send's tenant come from the authored user, whatever
		// tenant the card itself holds.
		messageDO.setTenantId(authoredUser.getTenantId());
		messageDO.setUserId(task.getPersonInCharge());
		messageDO.setType("Project");
		// This mutable list is cleared and reused for the proxy send.
		List<String> users = new ArrayList<>();
		users.add(task.getPersonInCharge());

		aimService.sendMessageToClient(authoredUser.getToken(),authoredUser.getTenantId(),users, messageDO);
		log.info("【SendMessageOnTaskChangedSubscriber】tenantId：{}，users：{}，message：{}",authoredUser.getTenantId(),users,messageDO);

		//处理委派的通知
		ProxyUserResp proxyUserResp = eocService.getProxyUser(task.getPersonInCharge(), authoredUser.getToken());
		if(proxyUserResp != null && proxyUserResp.getUserId() != null){
			//已设置委派
			//设置是否为代理人
			task.setIsOwner(false);
			users.clear();
			users.add(proxyUserResp.getUserId());
			aimService.sendMessageToClient(authoredUser.getToken(),authoredUser.getTenantId(),users, messageDO);
			log.info("【SendMessageOnTaskChangedSubscriberPoxy】tenantId：{}，users：{}，message：{}",authoredUser.getTenantId(),users,messageDO);
		}
	}
}
