/*
 * Exposes POST endpoints under /api/ai/v1/bot/ that turn a page definition, a task action or an
 * action id into a DynamicForm. The form is built either with data (createPage, createOpenPage) or
 * as a layout without data (createEmptyPage). Most handlers first obtain an ExecuteContext, taking
 * it from the body when present and otherwise building it from the HTTP request, then merge the
 * request into it. They copy any proxy token into the AppAuthContextHolder context before calling
 * GeneralPageService or TaskPageService. Every result is returned through
 * ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.QueryDTO;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.api.domain.ShowLayoutActionIdDTO;
import com.drarenor.athena.uibot.api.domain.ShowLayoutByActionVO;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.dto.TaskPageDefineConvertor;
import com.drarenor.athena.uibot.dto.TaskPageDefineDTO;
import com.drarenor.athena.uibot.service.GeneralPageService;
import com.drarenor.athena.uibot.service.TaskPageService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ai/v1/bot/")
public class BotController {

	@Autowired
	private GeneralPageService generalPageService;

	@Autowired
	private TaskPageService taskPageService;

	/**
	 * Converts the request DTO into the TaskPageDefine that carries the ExecuteContext and the
	 * query tag suffix used to pick a branch in actionShow.
	 */
	@Autowired
	private TaskPageDefineConvertor taskPageDefineConvertor;

    @PostMapping("action/show")
    public ResponseEntity<?> actionShow(HttpServletRequest request,@RequestBody TaskPageDefineDTO pageDefineDTO) {
		TaskPageDefine pageDefine = taskPageDefineConvertor.to(pageDefineDTO);
		ExecuteContext executeContext = pageDefine.getExecuteContext();
		// A context sent in the body is kept and has the request merged in; otherwise one is built
		// from the request alone, so later steps never see a null context.
		if(executeContext==null){
			executeContext = ExecuteContext.createByHttpRequest(request);
		}else{
			executeContext.appendHttpRequest(request);
		}

		// The proxy token is written to the shared auth context only when it has non-blank text,
		// so a blank token leaves the holder untouched.
		if (StringUtils.hasText(executeContext.getProxyToken())) {
			AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
		}

		// isShared is applied only when the query parameter is present and non-empty;
		// Boolean.valueOf turns any value other than "true" (ignoring case) into false, e.g. "yes"
		// becomes false.
		String isShared = request.getParameter("isShared");
		if (!StringUtils.isEmpty(isShared)) {
			executeContext.setIsShared(Boolean.valueOf(isShared));
		}

		DynamicForm dynamicForm;
		// Project and task detail pages go through TaskPageService unless the suffix is DIALOG;
		// e.g. pageCode task-detail with suffix DIALOG falls through to the general branch below.
		if (!"DIALOG".equals(pageDefine.getQueryTagSuffix()) && ("project-detail".equals(executeContext.getPageCode()) || ("task-detail".equals(executeContext.getPageCode())))) {
			dynamicForm = taskPageService.createPage(executeContext, pageDefine);
			// On detail pages, rules scoped to EDIT are stripped from the built form and all other
			// rules stay.
			if (CollectionUtils.isNotEmpty(dynamicForm.getRules())) {
				filterEditRules(dynamicForm.getRules());
			}
		} else {
			// Because && binds tighter than ||, the first group is true when openWindow is TRUE or
			// the suffix is DIALOG, and the pattern must also be CUSTOM or DATA_ENTRY. Example:
			// openWindow null, suffix DIALOG, pattern CUSTOM becomes pattern DIALOG with editing
			// turned off.
			if (((executeContext.getOpenWindow() != null) && executeContext.getOpenWindow() || ("DIALOG").equals(pageDefine.getQueryTagSuffix()))
					&& (("CUSTOM".equals(executeContext.getPattern())) || ("DATA_ENTRY".equals(executeContext.getPattern())))) {
				executeContext.setPattern("DIALOG");
				pageDefine.setCanEdit(false);
			}
			dynamicForm = generalPageService.createOpenPage(executeContext, pageDefine);
		}
		return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }

	/**
	 * Removes, in place, every rule whose scope equals the string EDIT and keeps rules without a
	 * scope key. It uses the iterator's remove so the list can change while it is walked; the list
	 * passed in must support removal.
	 */
	private void filterEditRules (List<Map<String, Object>> rules) {
		Iterator<Map<String, Object>> iterator = rules.listIterator();
		while(iterator.hasNext()){
			Map<String, Object> rule = iterator.next();
			if (rule.containsKey("scope")) {
				if (Objects.equals("EDIT", rule.get("scope"))) {
					iterator.remove();
				}
			}
		}
	}

    /**
     * Prepares the context and proxy token the same way as actionShow, but always asks
     * createEmptyPage for the layout without data and skips the detail-page and dialog handling.
     */
    @PostMapping("show/by/query/without/data")
    public ResponseEntity<?> getLayoutByQuery(HttpServletRequest request, @RequestBody TaskPageDefineDTO pageDefineDTO) {
		TaskPageDefine pageDefine = taskPageDefineConvertor.to(pageDefineDTO);
		ExecuteContext executeContext = pageDefine.getExecuteContext();
		if(executeContext==null){
			executeContext = ExecuteContext.createByHttpRequest(request);
		}else{
			executeContext.appendHttpRequest(request);
		}

		if (StringUtils.hasText(executeContext.getProxyToken())) {
			AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
		}
		DynamicForm dynamicForm;
		dynamicForm = generalPageService.createEmptyPage(executeContext, pageDefine);
		return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }

    @PostMapping("show/by/action")
    public ResponseEntity<?> getLayoutByAction(HttpServletRequest request, @RequestBody ShowLayoutByActionVO queryDataByActionVO) {
    	// A missing tmAction returns an empty DynamicForm at once, so no context is built and no
    	// service is called.
    	if(queryDataByActionVO.getTmAction()==null){
    		DynamicForm dynamicForm = new DynamicForm();
            return ResponseEntityWrapper.wrapperOk(dynamicForm);
		}
		ExecuteContext executeContext = queryDataByActionVO.getExecuteContext();
		if(executeContext==null){
            executeContext = ExecuteContext.createByHttpRequest(request);
            // The body's business unit is applied only to a newly built context; a context
            // supplied in the body keeps its own business unit.
            executeContext.setBusinessUnit(queryDataByActionVO.getBusinessUnit());
        }else{
            executeContext.appendHttpRequest(request);
        }
        if (StringUtils.hasText(executeContext.getProxyToken())) {
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }
        DynamicForm dynamicForm = generalPageService.createPage(executeContext,queryDataByActionVO.getTmAction(), queryDataByActionVO.getParameter(), queryDataByActionVO.getSubmitActions());
        return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }
	/**
	 * Follows the same steps as getLayoutByAction but requests the layout without data through
	 * createEmptyPage.
	 */
	@PostMapping("show/by/action/without/data")
	public ResponseEntity<?> getLayoutByActionWithoutData(HttpServletRequest request, @RequestBody ShowLayoutByActionVO queryDataByActionVO) {

		if(queryDataByActionVO.getTmAction()==null){
			DynamicForm dynamicForm = new DynamicForm();
			return ResponseEntityWrapper.wrapperOk(dynamicForm);
		}
		ExecuteContext executeContext = queryDataByActionVO.getExecuteContext();
		if(executeContext==null){
			executeContext = ExecuteContext.createByHttpRequest(request);
            executeContext.setBusinessUnit(queryDataByActionVO.getBusinessUnit());
		}else{
			executeContext.appendHttpRequest(request);
		}
		if (StringUtils.hasText(executeContext.getProxyToken())) {
			AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
		}
		DynamicForm dynamicForm = generalPageService.createEmptyPage(executeContext,queryDataByActionVO.getTmAction(), queryDataByActionVO.getParameter(), queryDataByActionVO.getSubmitActions());
		return ResponseEntityWrapper.wrapperOk(dynamicForm);
	}
	/**
	 * Overload keyed by action id and submit action id strings instead of action objects; a null
	 * or empty actionId returns an empty form.
	 */
	@PostMapping("show/by/actionId")
    public ResponseEntity<?> getLayoutByAction(HttpServletRequest request, @RequestBody ShowLayoutActionIdDTO queryDataByActionVO) {
    	if(StringUtils.isEmpty(queryDataByActionVO.getActionId())){
    		DynamicForm dynamicForm = new DynamicForm();
            return ResponseEntityWrapper.wrapperOk(dynamicForm);
		}
		ExecuteContext executeContext = queryDataByActionVO.getExecuteContext();
		if(executeContext==null){
            executeContext = ExecuteContext.createByHttpRequest(request);
            executeContext.setBusinessUnit(queryDataByActionVO.getBusinessUnit());
        }else{
            executeContext.appendHttpRequest(request);
        }
        if (StringUtils.hasText(executeContext.getProxyToken())) {
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }
        DynamicForm dynamicForm = generalPageService.createPage(executeContext,queryDataByActionVO.getActionId(), queryDataByActionVO.getParameter(), queryDataByActionVO.getSubmitActionId());
        return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }
	/**
	 * Action-id counterpart of the layout-without-data endpoint, with the same empty-id short
	 * circuit and context preparation.
	 */
	@PostMapping("show/by/actionId/without/data")
    public ResponseEntity<?> getLayoutByActionWithoutData(HttpServletRequest request, @RequestBody ShowLayoutActionIdDTO queryDataByActionVO) {

    	if(StringUtils.isEmpty(queryDataByActionVO.getActionId())){
    		DynamicForm dynamicForm = new DynamicForm();
            return ResponseEntityWrapper.wrapperOk(dynamicForm);
		}
		ExecuteContext executeContext = queryDataByActionVO.getExecuteContext();
		if(executeContext==null){
            executeContext = ExecuteContext.createByHttpRequest(request);
            executeContext.setBusinessUnit(queryDataByActionVO.getBusinessUnit());
        }else{
            executeContext.appendHttpRequest(request);
        }
        if (StringUtils.hasText(executeContext.getProxyToken())) {
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }
        DynamicForm dynamicForm = generalPageService.createEmptyPage(executeContext,queryDataByActionVO.getActionId(), queryDataByActionVO.getParameter(), queryDataByActionVO.getSubmitActionId());
        return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }


	/**
	 * Unlike the other handlers, this one always starts from a fresh ExecuteContext, ignores any
	 * context in the body and never copies a proxy token into the auth context.
	 */
	@Deprecated
    @PostMapping("pageInfo/show")
    public ResponseEntity<?> pageInfoShow(HttpServletRequest request, @RequestBody QueryDTO queryDTO) {
		ExecuteContext executeContext = new ExecuteContext();
        executeContext.appendHttpRequest(request);
		DynamicForm dynamicForm = generalPageService.createPageInfoData(executeContext, queryDTO);
        return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }
}
