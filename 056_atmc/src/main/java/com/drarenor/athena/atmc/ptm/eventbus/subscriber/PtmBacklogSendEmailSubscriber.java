/*
 * Listens for PTM backlog events and, for newly added backlogs of type 0 or 2 whose activity data
 * selects the email plan, either creates a cross-tenant backlog for an external contact or sends
 * an email. subscriber resets the auth context around processEvent and swallows every exception.
 * processEvent installs the event's authored user, loads the task and activity records, and
 * decides the plan from the activity data. Type 0 reply tasks go to addEmailBacklog, other type 0
 * tasks and all type 2 tasks go to sendEmail, and type 2 first fills missing contacts from the
 * workitem appendix.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryService;
import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.BpmWorkitemAppendixService;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.email.service.EmailService;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmEmailBacklogRequestDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PtmBacklogSendEmailSubscriber {

	private static final Logger log = LoggerFactory.getLogger(PtmBacklogSendEmailSubscriber.class);

	@Autowired
	private PtmService ptmService;

	@Autowired
	private BpmActivityService bpmActivityService;

	@Autowired
	private UserService userService;
	
	@Autowired
	private EmailService emailService;

	@Autowired
	private AuxiliaryService auxiliaryService;

	@Autowired
	private BpmWorkitemAppendixService bpmWorkitemAppendixService;

	@Subscribe
	@AllowConcurrentEvents
	public void subscriber(PtmBacklogEvent ptmBacklogEvent) {
		try {
			AppAuthContextHolder.clearContext();
			processEvent(ptmBacklogEvent);
		} catch (Exception ex) {
			log.warn("PTM 待办创建后发送邮件给协作厂商 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), ptmBacklogEvent);
		} finally {
			AppAuthContextHolder.clearContext();
		}
	}

	private void processEvent(PtmBacklogEvent ptmBacklogEvent) {
		// Only ADD operations on backlogs of type 0 or 2 that carry an authored user are handled;
		// anything else, including a null event, falls through and does nothing.
		if (null != ptmBacklogEvent && null != ptmBacklogEvent.getAuthoredUser() && null != ptmBacklogEvent.getBacklog()
				&& (Objects.equals(ptmBacklogEvent.getBacklog().getType(), 0)
				|| Objects.equals(ptmBacklogEvent.getBacklog().getType(), 2)) && PtmMqOperation.ADD.equals(ptmBacklogEvent.getOperation())) {

			AuthoredUser authoredUser = ptmBacklogEvent.getAuthoredUser();
			// Installed so the calls below run with the event's user in the auth context, which
			// subscriber clears afterwards.
			AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
			PtmBacklogMessageDTO.Backlog backlog = ptmBacklogEvent.getBacklog();
			LogDto ta = new LogDto("PTM待办创建后，处理多元交互开始，待办Id：" + backlog.getBacklogId()
					, authoredUser.getTenantId() + ";" + backlog.getBacklogId());
			log.info(ta.toString());

			PtmTaskRecordBO ptmTaskRecordBO = ptmService.getTaskRecord(backlog.getTaskId());
			String plan = "";
			PtmActivityRecordDTO ptmActivityRecordDTO = ptmService.getActivityRecord(backlog.getActivityId());
			// The plan comes from the activity data: {"plan":"email"} gives email,
			// {"emailMessage":{...}} with no plan also gives email, and {"plan":"line"} stops at
			// the case-insensitive check below.
			JSONObject jsonObject = JSONObject.fromObject(ptmActivityRecordDTO.getData());
			if (jsonObject.containsKey("plan")) {
				plan = jsonObject.getString("plan");
			}
			if (StringUtils.isEmpty(plan) && jsonObject.containsKey("emailMessage")) {
				plan = "email";
			}

			if(!StringUtils.equalsIgnoreCase(plan, "email"))  {
				return;
			}
			
			//发送邮件
			if (backlog.getType() == 0) {
				// Each branch has its own catch, so a failure here is logged with this message
				// rather than the outer one.
				try {
					//回复: 派发时添加邮件待办
					if (Objects.equals(ptmTaskRecordBO.getTaskDefCategory(), TmTaskCategoryEnum.REPLY.getValue())) {
						this.addEmailBacklog(backlog, ptmTaskRecordBO, authoredUser, jsonObject, plan);
					} else {
						this.sendEmail(backlog, jsonObject);//其他类别: 发送邮件
					}
				} catch (Exception e) {
					log.warn("PTM 待办创建后创建外部邮件任务 error:{}, stack:{}，event:{}", e, e.getStackTrace(), ptmBacklogEvent);
				}
			} else if (backlog.getType() == 2) {
				try {
					//线下任务：联系人为空时取附件中的邮箱，再发送邮件
					JSONObject itemJson = jsonObject.getJSONObject("emailMessage");
					// Missing or blank contacts are replaced by the appendix email when one
					// exists; the put goes into the nested emailMessage that sendEmail reads back
					// from jsonObject, so an address found here lets sendEmail pass its own blank
					// check.
					if (!itemJson.containsKey("contacts") || StringUtils.isBlank(itemJson.getString("contacts"))) {
						BpmWorkitemAppendix bpmWorkitemAppendix = bpmWorkitemAppendixService.getByBacklogId(backlog.getBacklogId());
						if(bpmWorkitemAppendix != null) {
							if (StringUtils.isNotBlank(bpmWorkitemAppendix.getEmail())) {
								itemJson.put("contacts", bpmWorkitemAppendix.getEmail());
							}
						}
					}
					this.sendEmail(backlog, jsonObject);
				} catch (Exception e) {
					log.warn("PTM 待办创建后创建外部邮件任务 error:{}, stack:{}，event:{}", e, e.getStackTrace(), ptmBacklogEvent);
				}
			}
		}
	}

	/**
	 * Starts from the original backlog's tenant, performer and name, and retargets them only when
	 * the contacts resolve as Normal and a target tenant and user are found. The plan comparison
	 * here is case-sensitive, so a plan such as Email that passed processEvent's case-insensitive
	 * check creates nothing, and a contact type other than Normal also ends without a request.
	 */
	private void addEmailBacklog(PtmBacklogMessageDTO.Backlog backlog, PtmTaskRecordBO ptmTaskRecordBO,
								 AuthoredUser authoredUser, JSONObject jsonObject, String plan) {
		log.info("[PtmBacklogSendEmailSubscriber-addEmailBacklog] jsonObject is {}", JsonUtils.objectToString(jsonObject));

		String backlogToTenantId = backlog.getTenantId();
		String emailPerformerId = backlog.getPerformerId();
		String emailUserName = backlog.getPerformerName();
		WorkitemAppendixType workitemAppendixType = WorkitemAppendixType.Normal;

		PtmProjectRecordBO ptmProjectRecordBO = ptmService.getProjectRecord(backlog.getProjectId());
		if(Objects.equals(plan,"email") && jsonObject.containsKey("emailMessage")) {
			JSONObject emailJson = jsonObject.getJSONObject("emailMessage");
			workitemAppendixType = bpmActivityService.getContactsType(authoredUser.getTenantId(),
					emailJson, ptmProjectRecordBO.getProjectDefCode());
			if (workitemAppendixType == WorkitemAppendixType.Normal) {
				String email = (String) emailJson.get("contacts");
				String phone = (String) emailJson.get("contactPhone");
				//获取目标租户和用户
				Map<String, String> map = bpmActivityService.getTargetTenantAndUser(authoredUser, email, phone);
				// A null or empty map keeps the original tenant and performer, so the request is
				// then built for the same performer.
				if (map != null && map.size() > 0) {
					backlogToTenantId = map.get("workItemToTenantId");//目标租户
					emailPerformerId = map.get("commonTenantUserId");//目标用户
				}
			}

			if (workitemAppendixType == WorkitemAppendixType.Normal) {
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
				this.ptmService.addCrossTenantBacklog(ptmEmailBacklogRequestDTO);


			}
		}
	}

	/**
	 * Returns without sending when contacts are missing or blank; otherwise the whole activity
	 * data, not just emailMessage, is passed on with the project's process serial number, the
	 * fixed type COMMON and the backlog's tenant.
	 */
	private void sendEmail(PtmBacklogMessageDTO.Backlog backlog, JSONObject jsonObject) {
		JSONObject emailJson = jsonObject.getJSONObject("emailMessage");
		if (!emailJson.containsKey("contacts") || StringUtils.isBlank(emailJson.getString("contacts"))) {
			return;
		}

		PtmProjectRecordBO ptmProjectRecordBO = ptmService.getProjectRecord(backlog.getProjectId());
		//发送邮件
		emailService.sendEmail(backlog.getBacklogId(), ptmProjectRecordBO.getProcessSerialNumber(), jsonObject, "COMMON", backlog.getTenantId());
	}

}
