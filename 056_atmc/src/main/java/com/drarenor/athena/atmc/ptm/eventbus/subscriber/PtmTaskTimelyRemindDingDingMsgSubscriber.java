package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindDingDingService;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 即时消息新增钉钉接口消息订阅
 */
@Component
public class PtmTaskTimelyRemindDingDingMsgSubscriber {

	private static final Logger log = LoggerFactory.getLogger(PtmTaskTimelyRemindDingDingMsgSubscriber.class);

	@Autowired
	private BacklogRemindDingDingService backlogRemindDingDingService;

	@Subscribe
	@AllowConcurrentEvents
	public void activityStartedHandle(final PtmBacklogEvent event) {
		try {
			processEvent(event);
		} catch (Exception ex) {
			log.warn(ex.getMessage(), ex);
		}
	}

	/**
	 * A null backlog ends processing before any DingDing call. The inner try swallows failures of
	 * the service calls, so the outer handler only sees errors from reading the event or setting
	 * the context.
	 */
	private void processEvent(PtmBacklogEvent event) throws Exception {
		AuthoredUser authoredUser = event.getAuthoredUser();
		AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
		PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
		log.info("【PtmTaskTimelyRemindDingDingMsgSubscriber】：{}", event);
		if(backlog == null){
			return;
		}
		try {
			if (PtmMqOperation.ADD.equals(event.getOperation())) {
				//新增钉钉待办接口
				backlogRemindDingDingService.sendPerformerNewBacklog(backlog, authoredUser);
			}
			//删除钉钉待办接口
			if (PtmMqOperation.CLOSE.equals(event.getOperation())) {
				// ADD and CLOSE are checked separately, but one operation value can match only one
				// of them, so at most one DingDing call runs per event.
				backlogRemindDingDingService.deleteDingDingTodo(backlog, authoredUser);
			}
		} catch (Exception e) {
			log.warn("PtmTaskTimelyRemindDingDingMsgSubscriber error:{}", e);
		}
	}
}
