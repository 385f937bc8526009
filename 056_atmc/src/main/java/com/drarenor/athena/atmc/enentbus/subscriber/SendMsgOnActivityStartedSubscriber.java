/*
 * Listens for backlog events and, when an event is complete, has BacklogRemindService send
 * new-backlog reminders, first to the task charger and then to the performer. The handler allows
 * concurrent delivery on the bus and logs any exception instead of propagating it. The auth
 * context is set to the event's user before the two reminder calls.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.enentbus.BacklogEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 活动开始事件监听器
 */
@Component
public class SendMsgOnActivityStartedSubscriber {

	private static final Logger log = LoggerFactory.getLogger(SendMsgOnActivityStartedSubscriber.class);

	@Autowired
	private BacklogRemindService backlogRemindService;

	@Subscribe
	@AllowConcurrentEvents
	public void activityStartedHandle(BacklogEvent event) {

		try {
			this.processEvent(event);
		} catch (Exception ex) {
			log.warn(ex.getMessage(), ex);
		}
	}

	private void processEvent(BacklogEvent event) {
		BacklogEventDTO eventDTO = event.getContent();
		log.info("【SendMsgOnActivityStartedSubscriber】，event：{}",eventDTO);
		Backlog backlog = eventDTO.getBacklog();
		Task task = eventDTO.getTask();
		TaskCardDTO taskCardDTO = eventDTO.getTaskCardDTO();
		ActivityDefine activityDefine = eventDTO.getActivityDefine();
		// Backlog, task and task card must all be present; if any one is missing, no reminder is
		// sent.
		if(task == null || backlog == null || taskCardDTO == null){
			return;
		}

		// Example: a merged activity with groupId 0 or null returns here, while groupId 12
		// continues on. Non-merged activities skip the group check entirely.
		if(activityDefine.isMerge() && (null == taskCardDTO.getGroupId() || taskCardDTO.getGroupId().longValue() == 0L)){
			//如果是合并任务，并且groupId为空或为0则不通知
			return;
		}
		AuthoredUser authoredUser = event.getAuthoredUser();
		// 	设置authUser()
		AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

		//给任务负责人发送新待办提醒消息
		backlogRemindService.sendTaskChargerNewBacklog(backlog, task, authoredUser);
		//创建待办给执行人发送提醒消息
		backlogRemindService.sendPerformerNewBacklog(backlog, task, authoredUser);

	}
}
