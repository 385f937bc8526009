/*
 * Builds the summary shown on a backlog task card. A backlog is loaded either from PTM through
 * commonPtmTransformService or from the local backlog table. getBacklogCardAbstract first rewrites
 * overdue and data-uniformity backlogs. setCheckItemsAbstract then fills the card from the
 * theme-map activity definition: UIBOT cards stop early, mechanism and adjustment categories go to
 * commonBacklogAbstractService, and otherwise check items, the first operation and the summary
 * layout are used. Only when none of those three exist does setTodo add a data-count item. Both
 * aglie calls first read the edit actions for the backlog, and any failure is stored in the BO's
 * error map instead of being thrown.
 */
package com.drarenor.athena.atmc.backlog.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardAbstractDTO;
import com.drarenor.athena.atmc.common.domain.ptm.PtmDataInfo;
import com.drarenor.athena.atmc.common.service.backlog.BpmBacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.backlog.CommonBacklogAbstractService;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.util.ActivityUtils;
import com.drarenor.athena.atmc.common.util.ManualTaskUtil;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmOperationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.uibot.meta.dto.activity.response.BacklogDataRespDTO;
import com.drarenor.athena.uibot.meta.dto.activity.response.ProjectDataRespDTO;
import com.drarenor.athena.uibot.meta.dto.activity.response.TaskWithBacklogDataRespDTO;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class BacklogAbstractService extends BacklogAbstractParentService {

	private static final Logger log = LoggerFactory.getLogger(BacklogAbstractService.class);

	@Autowired
	private ThemeMapService themeMapService;

	@Autowired
	private BacklogMapper backlogMapper;

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private AglieService aglieService;

	@Autowired
	private BpmBacklogActionCreateService bpmBacklogActionCreateService;

	@Autowired
	private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

	@Autowired
	private UserService userService;
	@Autowired
	private CommonPtmTransformService commonPtmTransformService;
	
	@Autowired
	private CommonBacklogAbstractService commonBacklogAbstractService;

	private static final String SUMMARY_LAYOUT_STR = "summaryLayoutStr";
	private static final String BACKLOG_OVERDUE_TASK_MSG = "backlog.overdue.task.msg";

	private Map<String,String> userLangMap = new HashMap<>();

	@SuppressWarnings("unchecked")
	@Override
	public TaskCardAbstractDTO getBacklogCardById(long workItemId, AuthoredUser user, String flag) {
		// 从PTM服务查询待办
		BacklogBO backlogBO = commonPtmTransformService.selectBacklogForCard(workItemId);

		if (null == backlogBO) {
			return TaskCardAbstractDTO.builder()
					.backlogId(workItemId)
					.todoItems(Collections.emptyList())
					.build();
		}else{
			backlogBO.setDataFrom("PTM");
		}
		return getTardAbstract(workItemId, user, backlogBO);
	}

	private void setTodo(AuthoredUser authoredUser, BacklogBO backlogBO) {
		// is manual task, no need to set to do
		if (ManualTaskUtil.isManualTask(backlogBO.getTmTaskId(), backlogBO.getTmActivityId())) {
			return;
		}
		Object activityData = bpmBacklogActionCreateService.getEditActions(authoredUser, backlogBO.getId(), null);

		try {
			// call aglie count and setting
			BaseResultDTO<HashMap> actionRespone = aglieService.getTaskCardDataSize(backlogBO.getTmTaskId(), backlogBO.getTmActivityId(), activityData);
			HashMap data = actionRespone.getResponse();
			if(data == null || data.size() == 0 ){
				return;
			}
			if (!data.containsKey("title")) {
				return;
			}
			List<Map<String, Object>> todo = new ArrayList<>();
			Map<String, Object> ci = new HashMap<>();
			// The label language comes from the user's metadata and falls back to zh_TW when
			// blank.
			String langName = userService.getUserLangMetadataAllTenant(authoredUser.getUserId(), authoredUser.getToken());
			if(StringUtils.isEmpty(langName)){
				langName ="zh_TW";
			}
			Map<String, Object> activityDataMap =  (Map<String, Object>) activityData;
			// The type is parsed from its string form, so both 89 and "89" select the
			// uniformity-exception message, which is formatted with the returned size.
			if( activityDataMap.get("type")!= null && Integer.valueOf(activityDataMap.get("type").toString())== 89){
				ci.put("item", String.format(messageUtils.getMessageByLangName("data.uniformity.exception.size",langName), data.get("size")));
			} else {
				// The label is title, size and the localized term concatenated with no separator;
				// for example, title "Orders" and size 5 give "Orders5" followed by the term text.
				String item = MessageFormat.format("{0}{1}{2}", data.get("title"),data.get("size"), messageUtils.getMessageByLangName("data.summary.term",langName));
				// The abnormal count is appended after a full-width comma only when it is above
				// zero, so an abnormalSize of 0 adds nothing.
				if (data.containsKey("abnormalSize")) {
					if (Integer.valueOf(data.get("abnormalSize").toString()) > 0) {
						item = item + "，" + String.format(messageUtils.getMessageByLangName("data.uniformity.abnormal.size", langName), data.get("abnormalSize"));
					}
				}
				ci.put("item", item);
			}

			todo.add(ci);
			backlogBO.setTodoItems(todo);
		} catch (Exception e) {
			log.warn(e.getMessage(), e);
			Map<String, Object> error = new HashMap<>();
			error.put("error", e.getMessage());
			backlogBO.setError(error);
		}
	}

	/**
	 * Stores the rendered summary layout in the task_summary_layout column of the backlog row. A
	 * null entity means the wrapper's set clause is the only change.
	 */
	private void modifySummaryLayoutCache(Long backlogId, String summaryLayout) {
		UpdateWrapper<Backlog> updateWrapper = new UpdateWrapper<>();
		updateWrapper.eq("id", backlogId).set("task_summary_layout", summaryLayout);
		backlogMapper.update(null, updateWrapper);
	}

	/**
	 * Same summary as the PTM variant, but the backlog is read from the local backlog table.
	 */
	@Override
	public TaskCardAbstractDTO getBacklogCardByIdAbstract(long workItemId, AuthoredUser user, String flag, boolean needHistoryInfo) {
		return getBacklogCardAbstract(workItemId, user, backlogMapper.selectBacklogForCard(workItemId), flag, needHistoryInfo);
	}

	/**
	 * PTM待办卡片的摘要（CommonBacklogAbstractService），卡片取自PTM待办
	 */
	public Map getBacklogCardAbstractById(long workItemId, AuthoredUser user, boolean needHistoryInfo) {
		// Builds the PTM-sourced summary with no flag and returns it converted to a map by
		// hutool's BeanUtil.
		return BeanUtil.beanToMap(getBacklogCardAbstract(workItemId, user, commonPtmTransformService.selectBacklogForCard(workItemId), null, needHistoryInfo));
	}

	/**
	 * 已载入的待办卡片的摘要
	 */
	private TaskCardAbstractDTO getBacklogCardAbstract(long workItemId, AuthoredUser user, BacklogBO backlogBO, String flag, boolean needHistoryInfo) {
		if (null == backlogBO) {
			return TaskCardAbstractDTO.builder()
					.backlogId(workItemId)
					.todoItems(Collections.emptyList())
					.build();
		}
		// An overdue backlog (overdueWorkitemId above 0) is turned into a fixed overdue-handling
		// card. Its UIBOT pattern and category make setCheckItemsAbstract return at once, so the
		// check item and operation set here are what the card shows.
		if(backlogBO.getOverdueWorkitemId()!=null && backlogBO.getOverdueWorkitemId()>0){
			backlogBO.setName("{\"zh_TW\":\"逾時處理\",\"en_US\":\"Overtime Process\",\"zh_CN\":\"逾时处理\"}");
			backlogBO.setTmTaskId("__uibot__");
			backlogBO.setTmActivityId("uibot_overdue_task");
			backlogBO.setTmPattern("UIBOT");
			backlogBO.setTmCategory("UIBOT");
			// The original backlog supplies its localized name and the time elapsed from its end
			// time to now, both used as arguments of the overdue message.
			Backlog originalBacklog = commonBacklogAbstractService.getOriginalBacklog(backlogBO.getOverdueWorkitemId());
			List<Map<String, Object>> checkItems = new ArrayList<>();
			backlogBO.setCheckItems(checkItems);
			Map<String, Object> map = new HashMap<>();
			map.put("item", messageUtils.getMessageWithFormat(BACKLOG_OVERDUE_TASK_MSG,
					new Object[]{MessageUtils.getMessageByCurrentLanguage(originalBacklog.getName()),
					TimeUtils.dateInterval(originalBacklog.getEndTime(), LocalDateTime.now())}));
			checkItems.add(map);
			backlogBO.setOperation(MessageUtils.getMessageByCurrentLanguage("{\"zh_TW\":\"請選擇處理方案\",\"en_US\":\"Please choose a solution\",\"zh_CN\":\"请选择处理方案\"}"));
		}
		// Data-uniformity backlogs only get a fixed name; they still go through the normal
		// check-item selection below.
		if(GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(backlogBO.getType())){
			backlogBO.setName("{\"zh_TW\":\"業務數據不一致異常排除\",\"en_US\":\"Abnormal Exclude\",\"zh_CN\":\"业务数据不一致异常排除\"}");
		}

		// This must run after the overrides above so that the UIBOT short-circuit applies to
		// overdue cards.
		setCheckItemsAbstract(user, backlogBO, flag, needHistoryInfo);

		// Only these fields reach the caller; subName and the cleared bpmActivityId stay on the
		// BO.
		TaskCardAbstractDTO taskCardAbstractDTO = new TaskCardAbstractDTO();
		taskCardAbstractDTO.setBacklogId(workItemId);
		taskCardAbstractDTO.setCheckItems(backlogBO.getCheckItems());
		taskCardAbstractDTO.setSummaryLayoutStr(backlogBO.getSummaryLayoutStr());
		taskCardAbstractDTO.setHistoryMessage(backlogBO.getHistoryMessage());
		taskCardAbstractDTO.setTodoItems(backlogBO.getTodoItems());
		taskCardAbstractDTO.setOperation(backlogBO.getOperation());
		taskCardAbstractDTO.setError(backlogBO.getError());
		return taskCardAbstractDTO;
	}


	/**
	 * Chooses exactly one way to fill the card from the backlog's pattern and category. Each early
	 * return skips the clearing of bpmActivityId at the end.
	 */
	private void setCheckItemsAbstract(AuthoredUser authoredUser, BacklogBO backlogBO, String flag,boolean needHistoryInfo) {
		if(Objects.equals("UIBOT", backlogBO.getTmPattern()) && Objects.equals("UIBOT", backlogBO.getTmCategory())){
			return;
		}
		// The activity definition for the task-card page is fetched before any category branch, so
		// every non-UIBOT card gets its subName from the start-approve activity name.
		TmActivityResponseDTO themeActivity= themeMapService.getActivityAction(backlogBO.getTmTaskId(), backlogBO.getTmActivityId(), TmPageName.TASK_CARD_NAME.getValue());
		backlogBO.setSubName(themeActivity.getStartApproveActivityName());

		// Four mechanism or adjustment combinations are delegated to commonBacklogAbstractService.
		// Only MECHANISM/APPROVAL uses the approval variant; the other three fill check items from
		// reasons.
		if(Objects.equals("MECHANISM", backlogBO.getTmPattern()) && Objects.equals("SUGGESTION", backlogBO.getTmCategory())){
			commonBacklogAbstractService.setReasonToCheckItems(backlogBO, themeActivity);
			return;
		}
		if(Objects.equals("MECHANISM", backlogBO.getTmPattern()) && Objects.equals("APPROVAL", backlogBO.getTmCategory())){
			commonBacklogAbstractService.setMechanismAppovalCheckItems(backlogBO, themeActivity);
			return;
		}
		if(Objects.equals("ADJUSTMENT", backlogBO.getTmPattern()) && Objects.equals("ADJUSTMENT", backlogBO.getTmCategory())){
			commonBacklogAbstractService.setReasonToCheckItems(backlogBO, themeActivity);
			return;
		}
		if(Objects.equals("MECHANISM", backlogBO.getTmPattern()) && Objects.equals("POSITIONSUGGESTION", backlogBO.getTmCategory())){
			commonBacklogAbstractService.setReasonToCheckItems(backlogBO, themeActivity);
			return;
		}
		if(Objects.equals("MECHANISM", backlogBO.getTmPattern()) && Objects.equals("POSITIONAPPROVAL", backlogBO.getTmCategory())){
			commonBacklogAbstractService.setReasonToCheckItems(backlogBO, themeActivity);
			return;
		}
		//是否统计数据量
		boolean needCountData = true;

		if (themeActivity.hasCheckItems()) {
			backlogBO.setCheckItems(ActivityUtils.getCheckItemsResult(themeActivity.getCheckItems(),0));
			needCountData = false;
		}

		if (themeActivity.hasOperations()){
			// Only the first operation's description is used, even when several are defined.
			Optional<TmOperationDTO> tmActivityOption = themeActivity.getPages().getOperations().stream().findFirst();
			tmActivityOption.ifPresent(x -> backlogBO.setOperation(x.getDescription()));
			needCountData = false;
		}

		if (themeActivity.existSummaryFields()) {
			setSummaryLayoutAbstract(authoredUser, backlogBO, themeActivity, flag, needHistoryInfo);
			needCountData = false;
		}
		if (needCountData) {
			setTodo(authoredUser, backlogBO);
		}
		backlogBO.setBpmActivityId(null);
	}

	/**
	 * Always calls aglie for the layout, passing needHistoryInfo inside the edit-action map. The
	 * response is used only when there is no usable cache.
	 */
	private void setSummaryLayoutAbstract(AuthoredUser authoredUser, BacklogBO backlogBO, TmActivityResponseDTO themeActivity, String flag,boolean needHistoryInfo) {
		Object activityData = bpmBacklogActionCreateService.getEditActions(authoredUser, backlogBO.getId(), null);
		try {
			Map<String, Object> activityDataMap = (Map<String, Object>) activityData;
			activityDataMap.put("needHistoryInfo",needHistoryInfo);
			BaseResultDTO<Map> actionResponse = aglieService.getTaskCardLayoutAbstract(backlogBO.getTmTaskId(), backlogBO.getTmActivityId(), backlogBO.getId(), activityDataMap, flag, null, null);
			Map responseMap = actionResponse.getResponse();
			// With card cache enabled and cached text present, the cache wins and the response,
			// including any historyMessage, is ignored.
			if (themeActivity.isCardCache() && !StringUtils.isEmpty(backlogBO.getSummaryLayoutCacheText())) {
				backlogBO.setSummaryLayoutStr(backlogBO.getSummaryLayoutCacheText());
			} else {
				// A missing or null summaryLayoutStr in the response becomes an empty string, and
				// that empty string is also written to the cache.
				String summaryLayoutStr = "";
				if (responseMap.containsKey(SUMMARY_LAYOUT_STR) && responseMap.get(SUMMARY_LAYOUT_STR) != null) {
					summaryLayoutStr = responseMap.get(SUMMARY_LAYOUT_STR).toString();
				}
				backlogBO.setSummaryLayoutStr(summaryLayoutStr);
				if (responseMap.containsKey("historyMessage") && responseMap.get("historyMessage") != null) {
					String historyMessage = responseMap.get("historyMessage").toString();
					backlogBO.setHistoryMessage(historyMessage);
				}
				// When the cache is enabled but was empty, the fresh layout is saved so the next
				// load takes the cached branch.
				if (themeActivity.isCardCache()) {
					modifySummaryLayoutCache(backlogBO.getId(), summaryLayoutStr);
				}
			}
		} catch (Exception e) {
			log.warn(e.getMessage(), e);
			Map<String, Object> error = new HashMap<>();
			error.put("error", e.getMessage());
			backlogBO.setError(error);
		}

	}

	/**
	 * PTM待办卡片的租户级标题：PTM的项目、任务与工作项组成uibot的活动资料，由uibot依任务卡的标题定义算出
	 */
	@SuppressWarnings("unchecked")
	public Object getCardTitle(PtmDataInfo ptmDataInfo) {
		Map<String, Object> project = ptmDataInfo.getProject();
		Map<String, Object> task = ptmDataInfo.getTask();
		Map<String, Object> workItem = ptmDataInfo.getWorkItem();
		// The workItem's backlogId fills both backlogId and ptmBacklogId, while its id becomes
		// ptmWorkItemId.
		BacklogDataRespDTO backlog = BacklogDataRespDTO.builder().backlogId(MapUtils.getLong(workItem, "backlogId"))
				.ptmBacklogId(MapUtils.getLong(workItem, "backlogId")).ptmWorkItemId(MapUtils.getLong(workItem, "id"))
				.performerId(MapUtils.getString(workItem, "performerId")).build();
		// PTM task keys are mapped onto uibot names: taskDefCode becomes tmActivityId, taskName
		// becomes tmActivityName, and taskDefPattern and taskDefCategory become tmPattern and
		// tmCategory.
		TaskWithBacklogDataRespDTO taskData = TaskWithBacklogDataRespDTO.builder().bpmData((Map<String, Object>) task.get("data"))
				.businessUnit((Map<String, String>) task.get("businessUnit")).tmActivityId(MapUtils.getString(task, "taskDefCode"))
				.tmActivityName(MapUtils.getString(task, "taskName")).tmPattern(MapUtils.getString(task, "taskDefPattern"))
				.tmCategory(MapUtils.getString(task, "taskDefCategory")).backlogId(backlog.getBacklogId())
				.backlog(Collections.singletonList(backlog)).build();
		ProjectDataRespDTO projectData = ProjectDataRespDTO.builder().projectId(MapUtils.getLong(project, "id"))
				.projectName(MapUtils.getString(project, "projectName")).tmProjectId(MapUtils.getString(project, "projectDefCode"))
				.tenantId(MapUtils.getString(project, "tenantId")).projectCardId(MapUtils.getLong(project, "projectCardId"))
				.projectBpmData((Map<String, Object>) project.get("data")).build();
		Map<String, Object> activityData = new HashMap<>();
		activityData.put("tasks", Collections.singletonList(taskData));
		activityData.put("project", projectData);
		activityData.put("dataFrom", "PTM");
		// The title is computed with the token and tenant of the user in the current auth context,
		// not one passed in.
		AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
		return aglieService.getTaskCardTitle(user.getToken(), user.getTenantId(), activityData).getResponse();
	}

	/**
	 * Adds one to the backlog's read count and returns the row count that updateById reports. When
	 * no backlog row exists, it falls back to the bpm workitem with the same id, increments that
	 * (if present) and returns 0 in either case.
	 */
	@Override
	public int readCount(long workitemId, AuthoredUser user) {
		Backlog backlog = backlogMapper.selectById(workitemId);
		if (backlog == null) {
			BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workitemId);
			if (workitem != null) {
				workitem.setReadCount(workitem.getReadCount() + 1);
				bpmActivityWorkitemMapper.updateById(workitem);
			}
			return 0;
		}
		backlog.setReadCount(backlog.getReadCount() + 1);
		return backlogMapper.updateById(backlog);

	}

}
