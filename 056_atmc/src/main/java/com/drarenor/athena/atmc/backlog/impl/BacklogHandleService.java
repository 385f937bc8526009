/*
 * Handles backlog changes by passing them to PTM services and to local BPM tables. Single
 * name/time updates are wrapped as a batch and passed to the PTM transform service. The private
 * helpers write name, time and importance changes into the BpmActivity, Activity and
 * BpmActivityStep tables, keyed by backlog, activity or BPM activity id. terminateTaskData
 * validates its input and builds key strings from the unique-key fields. It then fetches the
 * task's work items, has PTM remove its data, and clears smart-data comparison records and Mongo
 * records. Finally it resets the task's backlog work item when PTM returns a backlog record.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.backlog.BkItemDTO;
import com.drarenor.athena.atmc.common.mongodb.MongodbService;
import com.drarenor.athena.atmc.common.service.backlog.CommonBacklogAbstractService;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.backlog.TerminateTaskDataDTO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogPartialDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskWorkItemDTO;
import com.drarenor.athena.atmc.http.restful.smartdata.SmartDataService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.github.pagehelper.util.StringUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class BacklogHandleService {
	private static final Logger log = LoggerFactory.getLogger(BacklogHandleService.class);

	/**
	 * Supplies, per task definition code, the backlog info whose first entry holds the entityName
	 * used when clearing comparison data.
	 */
	@Autowired
	ThemeMapService themeMapService;
	@Autowired
	private BacklogMapper backlogMapper;

	@Autowired
	private BpmActivityMapper bpmActivityMapper;

	@Autowired
	private BpmActivityStepMapper bpmActivityStepMapper;

	@Autowired
	private ActivityMapper activityMapper;

	@Autowired
	private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

	@Autowired
	private PtmBacklogTransformService ptmBacklogTransformService;

	@Autowired
	private PtmService ptmService;
	
	/**
	 * Deletes the per-work-item backlog-content records in terminateTaskData.
	 */
	@Autowired
	MongodbService mongodbServic;
	
	@Autowired
	SmartDataService smartDataService;

	@Autowired
	AglieService aglieService;

	@Autowired
	CommonBacklogAbstractService commonBacklogAbstractService;
	
	@Autowired
	CommonPtmTransformService commonPtmTransformService;

	/**
	 * 单条修改，包装成批量修改的入参
	 *
	 * @param paramMap
	 * @return
	 */
	public int updateNameAndTimeById(Map<String, String> paramMap) {
		// Puts the single map as a one-element list under "data", the shape the batch method
		// takes, so both paths share one code route.
		Map map = new HashMap();
		map.put("data", Arrays.asList(paramMap));
		return batchUpdateNameAndTimeById(map);
	}

	public int batchUpdateNameAndTimeById(Map<String, Object> paramMap) {
		// Logs the whole payload as JSON before delegating; the returned count comes from the PTM
		// transform service unchanged.
		log.info("batchUpdateNameAndTimeById, params: {}", JsonUtils.objectToString(paramMap));
		return ptmBacklogTransformService.batchUpdateNameAndTimeById(paramMap);
	}


	/**
	 * 通过BacklogId 更新 BpmActivity,Activity,BpmActivityStep数据
	 *
	 * @param map
	 * @return
	 */
	private int updateNameAndTimeByBacklogId(Map map) {
		int result = 0;
		// If no backlog row has this id, backlog is null and the next getter throws
		// NullPointerException.
		Backlog backlog = backlogMapper.selectById(MapUtils.getLong(map, "backlogId"));
		// The three update objects carry only their ids plus whatever fields the steps below set;
		// other fields stay null.
		BpmActivity updateBpmActivity = new BpmActivity();
		updateBpmActivity.setId(backlog.getBpmActivityId());
		Activity updateActivity = new Activity();
		updateActivity.setId(backlog.getActivityId());
		BpmActivityStep updateBpmActivityStep = new BpmActivityStep();
		updateBpmActivityStep.setId(backlog.getBpmActivityStepId());
		// Each table is written only when one of its fields was set, so a map with no usable
		// values returns 0 and writes nothing.
		boolean isUpdateActivity = false;
		boolean isUpdateBpmActivity = false;
		boolean isUpdateBpmActivityStep = false;

		//name
		String name = MapUtils.getString(map, "name");
		// A non-empty name is written to both BpmActivity and Activity.
		if (StringUtil.isNotEmpty(name)) {
			updateBpmActivity.setTmActivityName(name);
			updateActivity.setName(name);
			isUpdateActivity = true;
			isUpdateBpmActivity = true;
		}

		//startTime若为""，则无影响
		DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		String startTime = MapUtils.getString(map, "startTime");
		if (StringUtil.isNotEmpty(startTime)) {
			updateActivity.setStartTime(LocalDateTime.parse(startTime, dateTimeFormatter));
			isUpdateActivity = true;
		}

		//endTime可为""
		String endTime = MapUtils.getString(map, "endTime");
		// A non-empty endTime sets the plan end on BpmActivity and the end time on Activity.
		if (StringUtil.isNotEmpty(endTime)) {
			updateBpmActivity.setPlanEndTime(LocalDateTime.parse(endTime, dateTimeFormatter));
			updateActivity.setEndTime(LocalDateTime.parse(endTime, dateTimeFormatter));
			isUpdateActivity = true;
			isUpdateBpmActivity = true;
		}

		String imporantState = MapUtils.getString(map, "imporantState");
		if (StringUtil.isNotEmpty(imporantState)) {
			// Integer.valueOf throws NumberFormatException for a non-numeric value.
			updateBpmActivityStep.setImportantState(Integer.valueOf(imporantState));
			isUpdateBpmActivityStep = true;
		}

		//数据变更
		if (isUpdateBpmActivity) {
			result += bpmActivityMapper.updateById(updateBpmActivity);
		}
		if (isUpdateActivity) {
			result += activityMapper.updateById(updateActivity);
		}
		if (isUpdateBpmActivityStep) {
			result += bpmActivityStepMapper.updateById(updateBpmActivityStep);
		}
		return result;
	}


	/**
	 * 通过ActivityId 更新 BpmActivity,Activity,BpmActivityStep数据
	 *
	 * @param map
	 * @return
	 */
	private int updateNameAndTimeByActivityId(Map map) {
		int result = 0;
		// The activity id is read from the "backlogId" key of the map.
		Long activityId = MapUtils.getLong(map, "backlogId");
		QueryWrapper<Backlog> backlogQueryWrapper = new QueryWrapper<>();
		// Finds every backlog row bound to the activity; each is then reloaded by id in the
		// per-backlog update.
		backlogQueryWrapper.select("id", "bpm_activity_id", "bpm_activity_step_id")
				.eq("activity_id", activityId);
		List<Backlog> backlogList = backlogMapper.selectList(backlogQueryWrapper);
		if (CollectionUtils.isNotEmpty(backlogList)) {
			for (Backlog backlog : backlogList) {
				// A fresh copy per backlog keeps the caller's map unchanged while backlogId is
				// replaced; the other keys are shared as they are.
				Map backlogMap = new HashMap();
				backlogMap.putAll(map);
				backlogMap.put("backlogId", backlog.getId());
				result += updateNameAndTimeByBacklogId(backlogMap);
			}
		}
		// Sums the counts over all matching backlogs, so no match returns 0.
		return result;
	}

	/**
	 * 通过BpmActivtyId 更新 BpmActivity 数据
	 *
	 * @param map
	 * @return
	 */
	private int updateNameAndTimeByBpmActivtyId(Map map) {
		int result = 0;
		// Here the "backlogId" key carries the BpmActivity id; only name and endTime are applied,
		// and startTime and imporantState are ignored.
		Long bpmActivityId = MapUtils.getLong(map, "backlogId");
		BpmActivity updateBpmActivity = new BpmActivity();
		updateBpmActivity.setId(bpmActivityId);
		boolean isUpdateBpmActivity = false;

		String name = MapUtils.getString(map, "name");
		if (StringUtil.isNotEmpty(name)) {
			updateBpmActivity.setTmActivityName(name);
			isUpdateBpmActivity = true;
		}

		//endTime可为""
		DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		String endTime = MapUtils.getString(map, "endTime");
		if (StringUtil.isNotEmpty(endTime)) {
			updateBpmActivity.setPlanEndTime(LocalDateTime.parse(endTime, dateTimeFormatter));
			isUpdateBpmActivity = true;
		}

		//数据变更
		if (isUpdateBpmActivity) {
			result += bpmActivityMapper.updateById(updateBpmActivity);
		}
		return result;
	}

	/**
	 * 终止待办
	 *
	 * @param params
	 * @return
	 */
	public int terminateTask(Map params) {
		return ptmBacklogTransformService.terminateTask(params);
	}


	/**
	 * 按任务ID从ptm查询所绑定的待办信息
	 *
	 * @param activityIds
	 * @return
	 */
	public Map queryBacklogByBpmActivityId(List<Long> activityIds) {
		Map result = new HashMap();
		List<Long> ptmTaskIdList = new ArrayList<Long>();
		List<Map> list = new ArrayList<Map>();
		// 作业ID映射成Ptm的taskId（原activityId）
		activityIds.forEach(id -> {
			ptmTaskIdList.add(id);
		});

		// An empty id list skips the PTM call, and the result still holds "backlogs" as an empty
		// list.
		if (CollectionUtils.isNotEmpty(ptmTaskIdList)) {
			List<PtmBacklogPartialDTO> ptmList = ptmService.queryBacklogPartialByTaskIds(ptmTaskIdList);
			ptmList.forEach(ptm -> {
				Map m = new HashMap();
				m.put("queryId", ptm.getTaskId());
				m.put("backlogId", ptm.getId());
				m.put("performerId", ptm.getPerformerId());
				m.put("performerName", ptm.getPerformerName());
				// closed true maps to state 3; false or null maps to 1.
				m.put("state", Objects.equals(ptm.getClosed(), true) ? 3 : 1);
				m.put("workItemId", ptm.getWorkItemId());
				m.put("ptmWorkItemId", ptm.getPtmWorkItemId());
				list.add(m);
			});
		}
		result.put("backlogs", list);
		return result;
	}

	public void terminateTaskData(TerminateTaskDataDTO terminateTaskDataDTO, AuthoredUser user) {
		// The checks run in order and the first failing one throws, before any remote call is
		// made.
		if (terminateTaskDataDTO.getTaskId() == null)
			throw new IllegalArgumentException("terminateTaskDataDTO.taskId 为空");
		if (CollectionUtils.isEmpty(terminateTaskDataDTO.getUniKeys()))
			throw new IllegalArgumentException("terminateTaskDataDTO.uinikeys 为空");
		if (CollectionUtils.isEmpty(terminateTaskDataDTO.getData()))
			throw new IllegalArgumentException("terminateTaskDataDTO.data 为空");
		if (StringUtils.isEmpty(terminateTaskDataDTO.getDataVariableKey()))
			throw new IllegalArgumentException("terminateTaskDataDTO.dataVariableKey 为空");

		Long taskId = terminateTaskDataDTO.getTaskId();
		List<String> unikeys = terminateTaskDataDTO.getUniKeys();
		List<Map<String, Object>> data = terminateTaskDataDTO.getData();

		List<String> bkContentList = new ArrayList<>();
		List<Map> bkList = new ArrayList<Map>();
		//组装 bkContent
		data.forEach(dataItem -> {
			// Keeps only the entries whose key is one of the unique keys; Collectors.toMap throws
			// NullPointerException if a kept value is null.
			Map<String, Object> bkData = dataItem.entrySet().stream()
					.filter(map -> unikeys.contains(map.getKey()))
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
			// Items with none of the unique keys are skipped, so bkContentList and bkList stay the
			// same length and order.
			if (MapUtils.isNotEmpty(bkData)) {
				// Example: bkData {id=1, no=A} prints as "{id=1, no=A}". Removing braces and
				// quotes gives "id=1, no=A", commas become "&" and "=" becomes ":", and trimming
				// spaces yields "id:1&no:A". The key order follows HashMap iteration.
				String bkContent = bkData.toString().replaceAll("\\{|}|\"", "").replaceAll(",", "&").replaceAll("=", ":");
				bkContentList.add(StringUtils.trimAllWhitespace(bkContent));
				bkList.add(bkData);
			}
		});

		//1.通过taskId 获取worktiemId和activityId
		List<PtmTaskWorkItemDTO> taskWorkItemDTOS = ptmService.getWorkItemByTaskId(taskId);
		if (CollectionUtils.isEmpty(taskWorkItemDTOS)) {
			throw ErrorCodeEnum.GET_WORKITEM_BY_TASKID_EMPTY.getBusinessException();
		}

		// PTM调用service删除属性对比信息
		Boolean ifSuccess = ptmService.removeBpmDataByTaskId(terminateTaskDataDTO);
		if (!ifSuccess) {
			throw ErrorCodeEnum.PTM_REMOVE_BPMDATA_BY_TASK_ID.getBusinessException();
		}


		// Work items are handled one at a time; a failure on a later item throws after earlier
		// items' comparison data was already cleared.
		taskWorkItemDTOS.forEach(taskWorkItemDTO -> {
			JSONArray bkInfo = themeMapService.getTmTaskAndActivityBk("activity", taskWorkItemDTO.getTaskDefCode(), user);
			if (null != bkInfo && !bkInfo.isEmpty()) {
				// Only the first backlog info entry is read for the entity name.
				JSONObject bkItem = bkInfo.getJSONObject(0);
				String entityName = "";
				if (bkItem.containsKey("entityName")) {
					entityName = bkItem.getString("entityName");
				}
				if (StringUtils.isEmpty(entityName)) {
					throw ErrorCodeEnum.KM_GET_ENTITY_NAME_FAIL.getBusinessExceptionWithArgs("，objectType: ", "activity", "，objectValue: ", taskWorkItemDTO.getTaskDefCode());
				}
				// Clears comparison data for this work item's activity and business unit, using
				// the unique-key maps built above.
				smartDataService.clearComparisonData(user, taskWorkItemDTO.getActivityId().toString(), taskWorkItemDTO.getTaskDefCode(), entityName, taskWorkItemDTO.getBusinessUnit(), bkList);
			} else {
				throw ErrorCodeEnum.KM_GET_ENTITY_NAME_FAIL.getBusinessExceptionWithArgs("activity", taskWorkItemDTO.getTaskDefCode());
			}
		});

		//删除要存储属性信息的mongodb数据
		taskWorkItemDTOS.forEach(taskWorkItemDTO -> {
			bkContentList.forEach(bkContent -> {
				BkItemDTO bkItemDTO = BkItemDTO.builder().type("workitem").cardId(taskWorkItemDTO.getId()).tenantId(user.getTenantId()).bkContent(bkContent).build();
				mongodbServic.deleteData(bkItemDTO);
			});
		});

		//恢复待办重开状态
		// 从工作项中取backlogId

		if (taskWorkItemDTOS.get(0).getBacklogId() == null) {
			log.info("【BacklogHandleService.terminateTaskData】 backlogId from taskWorkItemDTOS is null , taskId :{}", taskId);
			return;
		}
		// 通过待办id获取待办详情
		PtmBacklogRecordDTO ptmBacklogRecord = ptmService.getBacklogRecord(taskWorkItemDTOS.get(0).getBacklogId());
		// A missing backlog record in PTM also ends the method quietly, leaving the work item
		// without a reset.
		if (ptmBacklogRecord == null) {
			log.info("【BacklogHandleService.terminateTaskData】 ptmBacklogRecord from ptm is null , backlogId :{}", taskWorkItemDTOS.get(0).getBacklogId());
			return;
		}
		// Resets the work item, passing the data variable key that was checked on entry.
		commonBacklogAbstractService.resetTaskWorkItem(user, ptmBacklogRecord, terminateTaskDataDTO.getDataVariableKey());

	}



}
