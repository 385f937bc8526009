/*
 * Exposes REST endpoints for submitting task actions and for retrying submissions. A normal submit
 * is routed first by page code and then by backlog id. Project-card pages go to
 * SubmitProjectActionService. Other submissions must pass a list-size check and then go to
 * SubmitActionService when AnalysisEngineTypeUtils.isPtm is true, or to BpmSubmitActionService
 * when it is false. The retry endpoints flag each action as a retry and resend it through
 * AtdmService, copy the MDC trace id into a response header, and close the backlog through
 * CloseBacklogService when the result reports completion and the action calls for closing.
 */
package com.drarenor.athena.atmc.action;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDataDto;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.action.MergeSubmitActionDTO;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@RestController
@RequestMapping("/api/atmc/v1/action")
public class ActionController {

	private static final Logger log = LoggerFactory.getLogger(ActionController.class);

	@Autowired
	private BpmSubmitActionService bpmSubmitActionService;
	@Autowired
	private SubmitActionService submitActionService;
	@Autowired
	private SubmitProjectActionService submitProjectActionService;
	@Autowired
	private AtdmService atdmService;
	@Autowired
	private PtmTransformService ptmTransformService;
	@Autowired
	private CloseBacklogService closeBacklogService;
	@Autowired
	StringRedisTemplate stringRedisTemplate;

	/**
	 * Page code of submissions coming from the project card
	 */
	private static final String PROJECT_PAGE_CODE = "project-detail";

	/**
	 * The same logic serves the authenticated and open submit paths, in a fixed order: null check,
	 * project-card shortcut, size check, then engine routing. The project-card branch returns
	 * before the size check, so project submissions are never limited by MAX_COMMIT_SIZE.
	 */
	@PostMapping(value = {
			"/submit",
			"/open/submit"
	},produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> submitAction(@RequestBody SubmitActionDTO submitAction, @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {
		// Serialized once up front so the same JSON string is reused by the entry log and the
		// project-card completion log.
		String json = JsonUtils.objectToString(submitAction);
		log.info("[atmc-submitAction] data\uff1a{}", json);
		// A missing body ends the request with a BusinessException before any routing happens.
		if (null == submitAction) {
			throw BusinessException.create("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
		}

		//project card submissions are handled separately
		if (submitAction.getAction() != null &&
				submitAction.getAction().getExecuteContext() != null &&
				PROJECT_PAGE_CODE.equals(submitAction.getAction().getExecuteContext().getPageCode())) {
			// Project-card results are returned as they are, skipping the engine-type lookup and
			// the start, error and success LogDto records below.
			Map result = submitProjectActionService.submit(submitAction, user);
			log.info("\u9879\u76ee\u5361submitAction\u63d0\u4ea4\u5b8c\u6210\uff1a{},{}", json, result);
			return ResponseEntityWrapper.wrapperOk(result);
		}

		//reject oversized submissions unless the activity is whitelisted
		if(!validateSizeOrWhiteList(submitAction)) {
			// A false size check becomes the ATMC_SUBMIT_DATA_OVERFLOW business error, so neither
			// engine receives the data.
			throw ErrorCodeEnum.ATMC_SUBMIT_DATA_OVERFLOW.getBusinessException();
		}

		Map result = null;
		// Backlog id, process serial number and project code are read from the action once and
		// reused for routing and for every log record in this method.
		Long backlogId = AnalysisEngineKeyUtils.getActivityIdFromAction(submitAction);
		String processSerialNumber = AnalysisEngineKeyUtils.getProcessNumberFromAction(submitAction);
		String projectCode = AnalysisEngineKeyUtils.getProjectCodeFromAction(submitAction);
		AuthoredUser proxyUser = AppAuthContextHolder.getContext().getProxyAuthoredUser();
		// The tenant comes from the proxy user when the auth context carries one, and otherwise
		// from the request user; the error and success records below always use the request user's
		// tenant.
		String tenantId = proxyUser == null ? user.getTenantId() : proxyUser.getTenantId();
		// The record key is tenant and backlog id joined by a semicolon, e.g. tenant "t1" and
		// backlog 42 give "t1;42".
		LogDto logDto = new LogDto("\u63d0\u4ea4\u5f00\u59cb\uff0cbacklogId\uff1a" + backlogId + ",projectCode\uff1a" + projectCode, tenantId + ";" + backlogId, "athena-atmc");
		// This one LogDataDto, linking the process serial number, is attached to the start, error
		// and success records alike.
		LogDataDto logDataDto = new LogDataDto(processSerialNumber, "\u6d41\u7a0b\u5e8f\u53f7", "link", "taskengine");
		logDto.setData(Arrays.asList(logDataDto));
		log.info(logDto.toString());

		//route to the PTM or the BPM engine depending on where the backlog lives
		try {
			// isPtm is asked about the backlog id together with the bpmActivityWorkitem table
			// enum; its answer alone picks the service.
			if (AnalysisEngineTypeUtils.isPtm(backlogId, FlowEngineTableEnum.bpmActivityWorkitem)) {
				result = submitActionService.submit(submitAction, user);
			} else {
				result = bpmSubmitActionService.submit(submitAction, user);
			}
		}catch (Exception e){
			// The failure is logged with backlog id and project code, then rethrown unchanged so
			// the caller still sees the original exception.
			LogDto logDto_error = new LogDto("\u63d0\u4ea4\u5f02\u5e38\uff0cbacklogId\uff1a" + backlogId + ",projectCode\uff1a" + projectCode, user.getTenantId() + ";" + backlogId);
			logDto_error.setData(Arrays.asList(logDataDto));
			log.error(logDto_error.toString());
			throw e;
		}
		log.info("[atmc-submitAction] submitAction\u63d0\u4ea4\u5b8c\u6210, result: {}", result);

		LogDto logDto_success = new LogDto("\u63d0\u4ea4\u5b8c\u6210\uff0c\u5f85\u529eid\uff1a" + backlogId + ",projectCode\uff1a" + projectCode, user.getTenantId() + ";" + backlogId);
		logDto_success.setData(Arrays.asList(logDataDto));
		log.info(logDto_success.toString());

		return ResponseEntityWrapper.wrapperOk(result);
	}


	/**
	 * Maximum size of any list in the submitted data
	 */
	public static final Integer MAX_COMMIT_SIZE = 2000;
	/**
	 * Config key of the activity ids exempt from the size check
	 */
	public static final String WHITE_LIST = "submitActivityIdWhiteList";

	@Autowired
	ConfigService configService;

	/**
	 * Returns true when the activity is whitelisted or when data is null or empty. Otherwise only
	 * the top-level list values of data are measured: a list of 2000 passes, a list of 2001 fails,
	 * and lists nested inside maps are not inspected.
	 */
	private Boolean validateSizeOrWhiteList(SubmitActionDTO submitActionDTO) {
		String id = submitActionDTO.getAction().getExecuteContext().getTmActivityId();
		// The whitelist lookup uses the activity id, 0 and the WHITE_LIST key; a hit skips the
		// size check entirely.
		if(configService.operationConfig(id,0,WHITE_LIST)){
			return true;
		}


		Map<String,Object> data = submitActionDTO.getData();
		if(data == null || data.size() == 0) {
			return true;
		}
		//fails if any list value in data exceeds the maximum size
		boolean checkPOne = data.values().stream().filter((e)->e instanceof List).map((e)->(List)e).anyMatch((list)->list.size() > MAX_COMMIT_SIZE);

		return !checkPOne;

	}

	/**
	 * Returns the PTM data map for a work item straight from BpmSubmitActionService, wrapped as an
	 * OK response.
	 */
	@GetMapping(value = "/ptmData/{workItemId}")
	ResponseEntity<?> getPtmData(@PathVariable(value = "workItemId") long workItemId,
								 @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {
		Map ptmData = bpmSubmitActionService.getPtmData(workItemId);
		return ResponseEntityWrapper.wrapperOk(ptmData);
	}


	/**
	 * Retries a single submission. The response carries no result data, whether or not the backlog
	 * gets closed.
	 */
	@PostMapping(value = {
			"/submitRetry"
	}, produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> submitActionRetry(@RequestBody SubmitActionDTO submitAction, @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {

		log.info("submitRetry:\u5f00\u59cb\u91cd\u8bd5");

		SubmitAction action = submitAction.getAction();
		SubmitExecuteContext executeContext = action.getExecuteContext();
		// The retry flag is set on the request object itself before it is sent, so submitTask
		// receives it.
		executeContext.setIsRetry(true);

		//expose the trace id to the caller
		((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse().setHeader("PtxId", MDC.get("PtxId"));

		Map executeResult = atdmService.submitTask(submitAction);

		//resolve the backlog id to close
		Long backlogId = executeContext.getBacklogId();
		// A non-zero abnormal work item id is used directly as the backlog to close; otherwise the
		// context's backlog id is translated through PtmTransformService for the requesting user.
		if(executeContext.getAbnormalWorkitemId() != null && executeContext.getAbnormalWorkitemId() != 0){
			backlogId = executeContext.getAbnormalWorkitemId();
		}else {
			backlogId = ptmTransformService.getBacklogId(user.getUserId(),backlogId);
		}

		String id = null;
		if(action.getId() != null){
			id = action.getId();
		}
		String actionId = null;
		if(action.getActionId() != null) {
			actionId = action.getActionId();
		}

		// Data-uniformity backlogs are closed even when the action itself does not ask for
		// closing.
		Boolean abnormalNeedClosed = executeContext.getTaskType() != null && GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(executeContext.getTaskType());

		// Closing needs every one of these: not a solve task, a completed value that parses as
		// true (parseBoolean gives false for anything but a case-insensitive "true"), a resolved
		// backlog id, and an id or action id.
		if(  !executeContext.isSolveTask() &&
				executeResult != null && executeResult.containsKey("completed") &&
				Boolean.parseBoolean(executeResult.get("completed").toString()) &&
				backlogId != null &&
				(actionId != null || id != null)
				&&(action.needCloseTask() || abnormalNeedClosed)
		){
			//close the backlog and record the action id on it
			try {
				// When both are set, id takes precedence over actionId.
				CloseBacklogActionDTO closeActionDTO = CloseBacklogActionDTO.builder().id(backlogId).actionId(id == null ? actionId : id).build();
				closeBacklogService.closeAndSetActionId(closeActionDTO);
			}catch (Exception e){
				// Close failures are logged and swallowed, so a retry that executed still returns
				// OK.
				log.error(e.getMessage(),e);
			}
		}

		return ResponseEntityWrapper.wrapperOk();
	}

	/**
	 * Retries a merged submission. Every action in the list is flagged as a retry,
	 * AtdmService.mergeTaskRetry returns a list of result maps, and the backlog named in each
	 * result is closed using the first action's id and context.
	 */
	@PostMapping(value = {
			"/submitMergeRetry"
	}, produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> submitMergeActionRetry(@RequestBody MergeSubmitActionDTO mergeSubmitAction) {
		log.info("submitMergeRetry:\u5f00\u59cb\u91cd\u8bd5");

		List<SubmitAction> actionList = mergeSubmitAction.getActionMerge().getActionList();
		for(SubmitAction submitAction : actionList){
			SubmitExecuteContext executeContext = submitAction.getExecuteContext();
			executeContext.setIsRetry(true);
		}

		//expose the trace id to the caller
		((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse().setHeader("PtxId", MDC.get("PtxId"));

		List<Map> resultList = atdmService.mergeTaskRetry(mergeSubmitAction);

		// The first action supplies the id and the close rules for every result.
		SubmitAction action = actionList.get(0);
		String actionId = null;
		if(action.getId() != null){
			actionId = action.getId();
		}
		// isEmpty also treats an empty id as missing, so "" falls back to actionId, while a null
		// actionId leaves nothing to close with.
		if(StringUtils.isEmpty(actionId)  && action.getActionId() != null) {
			actionId = action.getActionId();

		}

		Long workitemId = null;
        SubmitExecuteContext executeContext = action.getExecuteContext();
		for(Map executeResult : resultList) {

			Map<String, Object> extendResult = (Map<String, Object>) executeResult.get("extendResult");
			// String.valueOf lets a numeric or a string backlogId parse alike, e.g. 42 or "42"
			// both become 42L.
			workitemId = Long.valueOf(String.valueOf(extendResult.get("backlogId")));

			// This is computed from the first action's context, so it has the same value on every
			// iteration.
			Boolean abnormalNeedClosed = executeContext.getTaskType() != null && GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(executeContext.getTaskType());


			// Uses the same close rules as submitActionRetry, applied per result, with the work
			// item id taken from that result.
			if (!executeContext.isSolveTask() &&
					executeResult.containsKey("completed") &&
					Boolean.parseBoolean(executeResult.get("completed").toString()) &&
					actionId != null
					&& (action.needCloseTask() || abnormalNeedClosed)
			) {
				//close the backlog and record the action id on it
				try {
                    CloseBacklogActionDTO closeActionDTO = CloseBacklogActionDTO.builder().id(workitemId).actionId(actionId).build();
					closeBacklogService.closeAndSetActionId(closeActionDTO);
				}catch (Exception e){
					// A failed close is logged at warn level and the loop moves on to the next
					// result.
					log.warn(e.getMessage(),e);
				}
			}
		}

		return ResponseEntityWrapper.wrapperOk();
	}

}
