/*
 * Transfers pending to-do items and project cards to a new performer, and lists the tenant's
 * employees who can receive them. handoverTask groups the requested items by type, then for each
 * item runs noticeBusiness followed by executeHandover through
 * DistributeSubmitLocker.tryLockSubmit. handoverProject does the same for each project card, with
 * projectNoticeBusiness followed by executeHandoverProject. The two notice methods are empty hooks
 * here that a subclass overrides. Failures are gathered across all items and raised together as
 * one business exception after the loop. The getHandoverUsers overloads map enabled EOC users to
 * TmUserResponseDto, and the second can also narrow the list by application code.
 */
package com.drarenor.athena.atmc.handover.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO;
import com.drarenor.athena.atmc.handover.model.GetHandoverUserReq;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.util.DistributeSubmitLocker;
import com.drarenor.athena.atmc.util.model.DistributeSubmitLockerDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.stereotype.Service;

@Service
public class HandoverHandleParentService {
	private static final Logger log = LoggerFactory.getLogger(HandoverHandleParentService.class);

	/**
	 * Passed into each task lock descriptor, and used directly for handovers of types 88 and 89.
	 */
	@Autowired
	public PtmBacklogMapper ptmBacklogMapper;

	@Autowired
	public RedisLockRegistry redisLockRegistry;

	/**
	 * Passed into each project lock descriptor; the subclass also reads it when it builds a task
	 * from a project card.
	 */
	@Autowired
	public PtmProjectCardMapper ptmProjectCardMapper;
	@Autowired
	public PtmTransformService ptmTransformService;
	@Autowired
	public CalendarTeamService calendarTeamService;

	@Autowired
	public EocService eocService;

	@Autowired
	public CacService cacService;

	/**
	 * 转交任务待办
	 *
	 * @param data 参数
	 */
	public Map handoverTask(BatchHandoverUserRequestDTO data, AuthoredUser user) {
		// The method returns this empty map both when there is nothing to do (an empty item list
		// or an empty new performer id) and on success, so failures show up only as the exception
		// thrown below.
		Map resultMap = Maps.newHashMap();
		if (CollectionUtils.isEmpty(data.getData()) || StringUtils.isEmpty(data.getNewPerformerId())) {
			return resultMap;
		}
		//根据待办类型分组
		Map<String, List<BatchHandoverUserRequestDTO.BatchHandoverTaskRequest>> groupBacklog =  data.getData().stream().collect(Collectors.groupingBy(BatchHandoverUserRequestDTO.BatchHandoverTaskRequest::getType));
		// Gathers failures from every group, so one failing item does not stop the remaining items
		// from being tried.
		StringBuilder errorMsg = new StringBuilder();

		groupBacklog.forEach((groupType, tasks) ->{
			for (BatchHandoverUserRequestDTO.BatchHandoverTaskRequest batchHandoverTaskRequest: tasks) {
				// The lock descriptor is keyed on the backlog id and also carries the submit id
				// and the backlog mapper; DistributeSubmitLocker interprets type 2 and the mapper.
				DistributeSubmitLockerDTO distributeSubmitLockerDTO = DistributeSubmitLockerDTO.builder()
						.submitId(batchHandoverTaskRequest.getSubmitId())
						.lockId( batchHandoverTaskRequest.getBacklogId())
						.ptmBacklogMapper(ptmBacklogMapper)
						.redisLockRegistry(redisLockRegistry)
						.type(2)
						.build();
				try {
					// The callback notifies first and transfers second; any exception that the
					// locker lets through lands in the catch below instead of ending the loop.
					DistributeSubmitLocker.tryLockSubmit(distributeSubmitLockerDTO, () -> {
						//通知应用
						noticeBusiness(user,data,batchHandoverTaskRequest.getBacklogId());
						executeHandover(data,groupType,batchHandoverTaskRequest.getBacklogId());
					}, null);
				} catch (Exception e) {
					log.warn("[lock handover] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
					// Records the backlog id together with the failure message, then moves on to
					// the next item in the same group.
					errorMsg.append(batchHandoverTaskRequest.getBacklogId()).append(":").append(e.getMessage());
				}
			}
		});

		if (errorMsg.length() > 0) {
			// Thrown only after every item in every group has been attempted, and it carries all
			// the recorded failures in one message.
			throw ErrorCodeEnum.ATMC_SUBMIT_HANDOVER_LOCK_ERROR_MSG.getBusinessExceptionWithArgs(errorMsg.toString());
		}

		return resultMap;
	}

	/**
	 * Called before each task transfer; it does nothing here and is overridden by
	 * HandoverHandleService.
	 */
	public void noticeBusiness(AuthoredUser user,BatchHandoverUserRequestDTO data,Long backlogId) {
	}

	public void executeHandover(BatchHandoverUserRequestDTO data,String groupType,Long backlogId) {
		// The switch chooses on the type that was used as the group key, and each branch passes a
		// one-element list holding this backlog id. A type not listed falls to default, so that
		// item is left alone and no error is raised.
		switch (groupType) {

			//会议/日程
			case "70":
			case "71":
			case "72":
				calendarTeamService.handoverWorkItemPerformer(Lists.newArrayList(backlogId), data.getNewPerformerId(), data.getNewPerformerName());
				break;
			case "1":
			case "11":
				ptmTransformService.handoverPTMTask(data.getNewPerformerId(), data.getNewPerformerName(), Lists.newArrayList(backlogId));
				break;
			case "88":
			case "89":
				ptmBacklogMapper.handoverPerformer(Lists.newArrayList(backlogId), data.getNewPerformerId(), data.getNewPerformerName());
				break;
			default:
				break;
		}
	}


	/**
	 * 转交项目
	 *
	 * @param data 参数
	 */
	public void handoverProject(BatchHandoverUserRequestDTO data,   AuthoredUser user) {
		// Unlike handoverTask, missing project data or a missing new performer id is an error here
		// rather than an empty result.
		if (CollectionUtils.isEmpty(data.getProjectData()) || StringUtils.isEmpty(data.getNewPerformerId())) {
			throw ErrorCodeEnum.FIND_HANDOVER_PARAMS.getBusinessExceptionWithArgs(JsonUtils.objectToString(data), data.getNewPerformerId());
		}
		List<BatchHandoverUserRequestDTO.BatchHandoverProjectRequest> projectDataList = data.getProjectData();

		// Gathers failed card ids, each followed by a comma; for example, failures on cards 5 and
		// 9 give "5,9,".
		StringBuilder errorMsg = new StringBuilder();
		for (BatchHandoverUserRequestDTO.BatchHandoverProjectRequest projectData : projectDataList) {
			// Built the same way as the task lock, but keyed on the project card id, with the
			// project card mapper and isProject set to true.
			DistributeSubmitLockerDTO distributeSubmitLockerDTO = DistributeSubmitLockerDTO.builder()
					.submitId(projectData.getSubmitId())
					.lockId(projectData.getProjectCardId())
					.ptmProjectCardMapper(ptmProjectCardMapper)
					.redisLockRegistry(redisLockRegistry)
					.type(2)
					.isProject(true)
					.build();
			try {
				DistributeSubmitLocker.tryLockSubmit(distributeSubmitLockerDTO, () -> {
					//通知应用
					projectNoticeBusiness(user,data,projectData.getProjectCardId());
					//转交专案流程卡和任务流程卡
					executeHandoverProject(user,data.getNewPerformerId(), data.getNewPerformerName(), projectData.getProjectCardId());
				}, null);
			} catch (Exception e) {
				log.warn("[lock handover] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
				// Only the card id is recorded here; the exception message goes to the log alone.
				errorMsg.append(projectData.getProjectCardId()).append(",");
			}
		}

		if (errorMsg.length() > 0) {
			throw ErrorCodeEnum.ATMC_SUBMIT_HANDOVER_LOCK_ERROR_MSG.getBusinessExceptionWithArgs(errorMsg.toString());
		}

	}

	/**
	 * Called before each project transfer; it does nothing here and is overridden by the subclass.
	 */
	public void projectNoticeBusiness(AuthoredUser user,BatchHandoverUserRequestDTO data,Long projectCardId) {
	}

	public void executeHandoverProject(AuthoredUser user,String newPerformerId, String newPerformerName, Long projectCardId) {
		// Hands over one card per call by wrapping the id in a singleton list.
		ptmTransformService.handoverPtmProject(user,newPerformerId, newPerformerName, Collections.singletonList(projectCardId));
	}

	/**
	 * 获取转交用户
	 *
	 * @return 结果
	 */
	public List<TmUserResponseDto> getHandoverUsers(AuthoredUser user) {
		// Keeps only the users whose status is true, copying department, employee and user
		// identifiers into the response objects.
		List<TmUserResponseDto> users = new ArrayList<>();
		List<EocTenantAllUserDTO.EocUserDTO> userList = eocService.getAllUserByTenant();
		for (EocTenantAllUserDTO.EocUserDTO eocUserDTO : userList) {
			//只保留启用的员工，过滤掉禁用员工
			if (eocUserDTO.getStatus()) {
				TmUserResponseDto tempUser = new TmUserResponseDto();
				tempUser.setDeptId(eocUserDTO.getDeptId());
				tempUser.setDeptName(eocUserDTO.getDeptName());
				tempUser.setEmpId(eocUserDTO.getId());
				tempUser.setEmpName(eocUserDTO.getName());
				tempUser.setUserId(eocUserDTO.getUserId());
				tempUser.setUserName(eocUserDTO.getUserName());
				tempUser.setStatus(eocUserDTO.getStatus());
				users.add(tempUser);
			}
		}
		return users;
	}

	/**
	 * Builds the same mapping as the one-argument overload, then may narrow the result by
	 * application code.
	 */
	public List<TmUserResponseDto> getHandoverUsers(AuthoredUser user, GetHandoverUserReq req) {
		List<TmUserResponseDto> users = new ArrayList<>();
		List<EocTenantAllUserDTO.EocUserDTO> userList = eocService.getAllUserByTenant();
		for (EocTenantAllUserDTO.EocUserDTO eocUserDTO : userList) {
			//只保留启用的员工，过滤掉禁用员工
			if (eocUserDTO.getStatus()) {
				TmUserResponseDto tempUser = new TmUserResponseDto();
				tempUser.setDeptId(eocUserDTO.getDeptId());
				tempUser.setDeptName(eocUserDTO.getDeptName());
				tempUser.setEmpId(eocUserDTO.getId());
				tempUser.setEmpName(eocUserDTO.getName());
				tempUser.setUserId(eocUserDTO.getUserId());
				tempUser.setUserName(eocUserDTO.getUserName());
				tempUser.setStatus(eocUserDTO.getStatus());
				users.add(tempUser);
			}
		}
		//过滤掉不支持应用的工号信息
		if (CollectionUtils.isNotEmpty(users) && StringUtils.isNotBlank(req.getAppCode())) {
			// Runs only when enabled users were found and an app code is given; it keeps the users
			// whose userId is in the list that CAC returns for that code.
			List<String> userIdList = cacService.queryUserByAppCode(req.getAppCode());
			users = users.stream().filter(t -> userIdList.contains(t.getUserId())).collect(Collectors.toList());
		}
		return users;
	}

}
