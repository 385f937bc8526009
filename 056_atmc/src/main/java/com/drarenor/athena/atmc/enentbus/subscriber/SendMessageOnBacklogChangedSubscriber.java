/*
 * Reacts to backlog-change events posted on a Guava event bus by pushing a "Task" message to the
 * task owner, with the task card as JSON, and also to that owner's proxy user when one is
 * registered. The public subscriber logs the event and delegates to processEvent, logging every
 * exception as a warning instead of letting it reach the bus. processEvent puts the event's
 * authored user into the shared auth context, builds one MessageDO and sends it through
 * AimService. It then asks EocService for a proxy and, if one exists, resends the same message to
 * it.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.enentbus.BacklogMqttEvent;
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

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 任务中心消息订阅
 */
@Component
public class SendMessageOnBacklogChangedSubscriber {

	private static final Logger log = LoggerFactory.getLogger(SendMessageOnBacklogChangedSubscriber.class);

	@Autowired
	private SendMessageService sendMessageService;

	@Autowired
	private UserService userService;

	@Autowired
	private AimService aimService;

	@Autowired
	private EocService eocService;

	/**
	 * Failures in logging or in processing are only logged, so whoever posts on the bus never sees
	 * an exception from this handler.
	 */
	@Subscribe
	public void activityStartedHandle(BacklogMqttEvent event) {
		// Rendering the event for the log has its own guard, so a serialization failure here still
		// lets processing run.
		try {
			log.info("待办变化消息：{}", JsonUtils.objectToString(event));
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
	private void processEvent(BacklogMqttEvent event) {
		BacklogEventDTO eventDTO = event.getContent();
		TaskCardDTO task = eventDTO.getTaskCardDTO();
		// An event without a task card produces no message at all.
		if (task == null) {
			return;
		}
		// This is set before serialization, so the JSON payload always reports app permission as
		// true.
		task.setHasAppPermission(true);
		AuthoredUser authoredUser = event.getAuthoredUser();

		// The event's user is placed in the shared auth context before any remote call, and it is
		// not cleared when the method returns.
		try{
			// 	设置authUser()
			AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

			// Only JSON failures in this block become the business exception below, which the
			// public handler then catches and logs.
			String payload = JsonUtils.createObjectMapper().writeValueAsString(task);
			//有目标租户时使用目标租户
			String tenantId = StringUtils.isNotEmpty(task.getTargetTenantId()) ? task.getTargetTenantId() : task.getTenantId();
			MessageDO messageDO = new MessageDO();
			messageDO.setJsonContent(payload);
			messageDO.setCategory(event.getOperatorType());
			messageDO.setSendDate(LocalDateTime.now());
			messageDO.setGid(UUID.randomUUID().toString());
			messageDO.setTenantId(tenantId);
			messageDO.setUserId(task.getOwnerUserId());
			messageDO.setType("Task");
			// The subtype is the activity definition's tm activity id, or null when the event
			// carries no activity definition.
			messageDO.setSubType(eventDTO.getActivityDefine()!=null?eventDTO.getActivityDefine().getTmActivityId():null);

			// The same list object is cleared and refilled for the proxy send further down.
			List<String> users = new ArrayList<>();
			users.add(task.getOwnerUserId());
			aimService.sendMessageToClient(authoredUser.getToken(),tenantId,users, messageDO);
			log.info("【SendMessageOnBacklogChangedSubscriber】tenantId：{}，users：{}，message：{}",tenantId,users,messageDO);

			//处理委派的通知
			ProxyUserResp proxyUserResp = eocService.getProxyUser(task.getOwnerUserId(), authoredUser.getToken());
			// A null response, or one without a user id, ends processing after the owner send;
			// otherwise the proxy gets the identical MessageDO, with the same gid and payload.
			if(proxyUserResp != null && proxyUserResp.getUserId() != null){
				//已设置委派
				//设置是否为代理人
				task.setIsOwner(false);
				users.clear();
				users.add(proxyUserResp.getUserId());
				aimService.sendMessageToClient(authoredUser.getToken(),tenantId,users, messageDO);
				log.info("【SendMessageOnBacklogChangedSubscriberPoxy】tenantId：{}，users：{}，message：{}",tenantId,users,messageDO);
			}

		}catch (JsonProcessingException jpe){
			throw ErrorCodeEnum.ATMC_JSON_PROCESSING_EX.getBusinessException();
		}
	}
}
