/*
 * Listens for PTM backlog events and, for added backlogs that SendLineService says need a LINE
 * message, either creates a cross-tenant backlog (type 0) or sends the LINE message directly (type
 * 2). subscriber clears the auth context around processEvent and logs any exception instead of
 * rethrowing it. processEvent installs the event's authored user only after the ADD and isSendLine
 * checks pass. createTargetBacklog resolves the performer's email and phone into a target tenant
 * and user, then asks PTM to create the backlog there.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmEmailBacklogRequestDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.line.model.LineDataDTO;
import com.drarenor.athena.atmc.line.service.SendLineService;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtmBacklogSendLineSubscriber {

	private static final Logger log = LoggerFactory.getLogger(PtmBacklogSendLineSubscriber.class);

	@Autowired
	private SendLineService sendLineService;

	@Autowired
	private PtmService ptmService;

	@Autowired
	private UserService userService;

	@Autowired
	private BpmActivityService bpmActivityService;

	/**
	 * May run concurrently for several events. Clearing the context on entry and in finally keeps
	 * one event's authored user from carrying over, and every exception stops here as a warning.
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void subscriber(PtmBacklogEvent ptmBacklogEvent) {
		try {
			AppAuthContextHolder.clearContext();
			this.processEvent(ptmBacklogEvent);
		}catch (Exception ex){
			log.warn("任务卡新增发送line消息 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), ptmBacklogEvent);
		}finally {
			AppAuthContextHolder.clearContext();
		}
	}


	private void processEvent(PtmBacklogEvent ptmBacklogEvent) {
		// Logs every event before filtering, so non-ADD operations also appear in the log.
		log.info("line任务卡新增发送line消息event：{}", JsonUtils.objectToString(ptmBacklogEvent));
		if (!PtmMqOperation.ADD.equals(ptmBacklogEvent.getOperation())) {
			return;
		}
		PtmBacklogMessageDTO.Backlog backlog = ptmBacklogEvent.getBacklog();
		//判断是否需要发送line消息
		Boolean isSendLine = this.sendLineService.isSendLine(backlog);
		if (!isSendLine) {
			log.info("无需发送line消息");
			return;
		}

		AuthoredUser authoredUser = ptmBacklogEvent.getAuthoredUser();
		AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
		// Types other than 0 and 2 pass isSendLine but do nothing here.
		if (0 == backlog.getType()) {
			//创建跨租户任务卡
			this.createTargetBacklog(authoredUser, backlog);
		} else if (2 == backlog.getType()) {
			//线下任务卡,直接发送line消息
			LineDataDTO lineDataDTO = LineDataDTO.builder()
					.backlogId(backlog.getBacklogId())
					.targetTenantId(backlog.getTenantId())
					.performerId(backlog.getPerformerId())
					.taskName(backlog.getTaskName())
					.build();
			// For offline backlogs the message goes to the backlog's own tenant and performer, and
			// no cross-tenant backlog is created.
			this.sendLineService.sendLineMessage(authoredUser, lineDataDTO, false);
			log.info("发送line消息成功！");
		}
	}

	/**
	 * Unlike the email subscriber, the contacts come from the performer's user record rather than
	 * from activity data, and a user with neither email nor phone is skipped with a warning. The
	 * JSON built here only feeds getContactsType and the later lookup, and any type other than
	 * Normal stops before a request is sent.
	 */
	private void createTargetBacklog(AuthoredUser authoredUser, PtmBacklogMessageDTO.Backlog backlog) {

		UserDTO userDTO = this.userService.query(backlog.getPerformerId());
		if (null == userDTO || ( StringUtils.isEmpty(userDTO.getEmail()) && StringUtils.isEmpty(userDTO.getPhone()))) {
			log.warn("line卡发起后创建个人租户任务卡失败，任务卡id：{}，原因：没有查到任务执行人{}邮箱或手机" , backlog.getBacklogId(), backlog.getPerformerId());
			return;
		}
		WorkitemAppendixType workitemAppendixType = WorkitemAppendixType.Normal;
		PtmProjectRecordBO ptmProjectRecordBO = ptmService.getProjectRecord(backlog.getProjectId());
		JSONObject emailJson = new JSONObject();
		emailJson.put("contacts", userDTO.getEmail());
		emailJson.put("contactPhone", userDTO.getPhone());
		workitemAppendixType = bpmActivityService.getContactsType(authoredUser.getTenantId(),
				emailJson, ptmProjectRecordBO.getProjectDefCode());
		if(workitemAppendixType != WorkitemAppendixType.Normal) {
			log.warn("不符合创建line卡跨租户任务卡的条件，任务卡id：{}, 原因：{}" , backlog.getBacklogId() , workitemAppendixType);
			return;
		}
		// Starts empty, unlike the email path, which defaults to the backlog's tenant. When the
		// lookup returns no entries, the request is sent with an empty tenant id and the original
		// performer.
		String backlogToTenantId = "";
		String emailPerformerId = backlog.getPerformerId();
		String emailUserName = backlog.getPerformerName();

		String email = (String) emailJson.get("contacts");
		String phone = (String) emailJson.get("contactPhone");
		//获取目标租户和用户
		Map<String, String> map = bpmActivityService.getTargetTenantAndUser(authoredUser, email, phone);
		if (map != null && map.size() > 0) {
			backlogToTenantId = map.get("workItemToTenantId");//目标租户
			emailPerformerId = map.get("commonTenantUserId");//目标用户
		}

		//若用户ID不一样，根据新用户ID重新查询用户名称
		if (!StringUtils.equalsIgnoreCase(emailPerformerId, backlog.getPerformerId())) {
			UserDTO emailUserDTO = userService.query(emailPerformerId);
			if (emailUserDTO != null) {
				emailUserName = emailUserDTO.getName();
			}
		}

		//调用接口产生待办任务
		PtmEmailBacklogRequestDTO ptmEmailBacklogRequestDTO = PtmEmailBacklogRequestDTO.builder()
				.workItemId(backlog.getWorkItemId())
				.performerId(emailPerformerId)
				.performerName(emailUserName)
				.tenantId(backlogToTenantId)
				.build();

		LogDto t = new LogDto("PTM待办创建后，创建多元交互-创建外部厂商个人租户待办开始，原始待办Id：" + backlog.getBacklogId()
				, authoredUser.getTenantId() + ";" + backlog.getBacklogId());
		log.info(t.toString());
		ptmService.addCrossTenantBacklog(ptmEmailBacklogRequestDTO);
	}

}
