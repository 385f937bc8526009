/*
 * Fills in the notification hooks of HandoverHandleParentService, so that the reassign flow is
 * told before each transfer. For a to-do item, it looks up the workitem and, when one exists, the
 * related task and BPM activity. It then resolves the new performer's main department through EOC
 * and calls ReassignHandleService.executeActions with execute type 2. For a project card, it
 * builds a Task from the local card or else from the PTM record, and calls executeActions with
 * execute type 0. Exceptions from executeActions are only logged, so the transfer that follows
 * still runs.
 */
package com.drarenor.athena.atmc.handover.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.reassign.model.ExecuteActionDTO;
import com.drarenor.athena.atmc.reassign.service.ReassignHandleService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HandoverHandleService extends HandoverHandleParentService {
	private static final Logger log = LoggerFactory.getLogger(HandoverHandleService.class);
	@Autowired
	private ReassignHandleService reassignHandleService;

	@Autowired
	private PtmBacklogTransformService ptmBacklogTransformService;

	@Autowired
	private PtmService ptmService;

	@Override
	public void noticeBusiness(AuthoredUser user,BatchHandoverUserRequestDTO data,Long backlogId){
		// Both stay null when the backlog has no workitem, and executeActions then receives a null
		// activity and a null task.
		BpmActivity activity = null;
		Task task = null;

		BpmActivityWorkitem workitem = ptmTransformService.translateWorkitemByBacklogId(backlogId);
		//工序卡片生成活动
		if(workitem!=null){
			//获取对应的流程卡信息
			task = ptmBacklogTransformService.translateProjectCardByBacklogId(backlogId);

			activity = ptmTransformService.getBpmActivityByBacklogId(backlogId);
		}

		// Stays empty unless the new performer has a department flagged as main; when several are
		// flagged, the first one is used.
		String newDeptId = "";
		EocEmployeeDTO eocEmployeeDTO = eocService.getEmployeeByUserId(data.getNewPerformerId());
		if(eocEmployeeDTO!=null){
			Optional<EocEmployeeDTO.EocEmployeeDepartDTO> employeeDepart = eocEmployeeDTO.getDepts().stream().filter(employ -> employ.getMainDept()).findFirst();
			if(employeeDepart.isPresent()){
				newDeptId = employeeDepart.get().getId();
			}
		}

		// Only this call is guarded, so a failed notification does not stop the parent's handover;
		// failures in the lookups above still reach the parent's catch.
		try {
			reassignHandleService.executeActions(ExecuteActionDTO.builder()
					.executeType(2)
					.activity(activity)
					.workitem(workitem)
					.user(user)
					.backlogId(backlogId)
					.task(task)
					.newPerformerId(data.getNewPerformerId())
					.newDeptId(newDeptId)
					.build());
		}catch (Exception e){
			log.warn("通知应用操作失败:{}",e.getMessage());
		}
	}

	@Override
	public void projectNoticeBusiness(AuthoredUser user,BatchHandoverUserRequestDTO data,Long projectCardId){
		// Can be null when the card is found neither in the local table nor as a PTM record.
		Task task = buildTask(projectCardId);

		String newDeptId = "";
		EocEmployeeDTO eocEmployeeDTO = eocService.getEmployeeByUserId(data.getNewPerformerId());
		if(eocEmployeeDTO!=null){
			Optional<EocEmployeeDTO.EocEmployeeDepartDTO> employeeDepart = eocEmployeeDTO.getDepts().stream().filter(employ -> employ.getMainDept()).findFirst();
			if(employeeDepart.isPresent()){
				newDeptId = employeeDepart.get().getId();
			}
		}


		try {
			// Unlike the task case, this sends no backlog, workitem or activity, only the task and
			// the new performer's details.
			reassignHandleService.executeActions(ExecuteActionDTO.builder()
					.executeType(0)
					.user(user)
					.task(task)
					.newPerformerId(data.getNewPerformerId())
					.newDeptId(newDeptId)
					.build());
		}catch (Exception e){
			log.warn("通知应用操作失败:{}",e.getMessage());
		}
	}

	/**
	 * 构建任务流程信息
	 * @param projectCardId 项目卡ID
	 * @return 任务，找不到时为null
	 */
	private Task buildTask(Long projectCardId) {
		// Looks in the local project card table first and then in the remote PTM record. The code
		// becomes tmTaskId (projectCode or projectDefCode), and the name comes from name or
		// projectName.
		Task task = new Task();
		//尝试获取建卡流程卡
		PtmProjectCard ptmProjectCard = ptmProjectCardMapper.selectById(projectCardId);
		if (null != ptmProjectCard) {
			task.setId(ptmProjectCard.getId());
			task.setTmTaskId(ptmProjectCard.getProjectCode());
			task.setPersonInCharge(ptmProjectCard.getPersonInCharge());
			task.setPersonInChargeName(ptmProjectCard.getPersonInChargeName());
			task.setStartTime(ptmProjectCard.getStartTime());
			task.setEndTime(ptmProjectCard.getEndTime());
			task.setTenantId(ptmProjectCard.getTenantId());
			task.setName(ptmProjectCard.getName());
			return task;
		}
		//尝试获取已提交流程
		PtmProjectCardRecordDTO projectCardRecord = ptmService.getProjectCardRecord(projectCardId);
		if (null != projectCardRecord) {
			task.setId(projectCardRecord.getId());
			task.setTmTaskId(projectCardRecord.getProjectDefCode());
			task.setPersonInCharge(projectCardRecord.getPersonInCharge());
			task.setPersonInChargeName(projectCardRecord.getPersonInChargeName());
			task.setStartTime(projectCardRecord.getStartTime());
			task.setEndTime(projectCardRecord.getEndTime());
			task.setTenantId(projectCardRecord.getTenantId());
			task.setName(projectCardRecord.getProjectName());
			return task;
		}
		// Neither source knows the card, so the caller passes a null task on to executeActions.
		return null;
	}
}
