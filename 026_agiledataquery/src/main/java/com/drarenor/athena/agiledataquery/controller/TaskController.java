/*
 * Exposes the task-flow REST endpoints under /restful/service/knowledgegraph/task, and each one
 * hands its work to ITaskService. GET handlers read query parameters and reject blank required
 * values with a DWBusinessException carrying code "500". Where a parameter is optional, the
 * handler calls a different service overload depending on whether that value is non-blank. POST
 * handlers take an untyped map body and turn nested entries such as operationUnit, mergeRule or
 * data into typed objects with a fastjson serialise-then-parse round trip. The injected service is
 * the only state, so the handlers are independent and may be called in any order.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.domain.OperationUnit;
import com.drarenor.athena.agiledataquery.domain.Task;
import com.drarenor.athena.agiledataquery.domain.activity.ExportAndImportConfig;
import com.drarenor.athena.agiledataquery.domain.config.MergeRule;
import com.drarenor.athena.agiledataquery.service.ITaskService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.drarenor.athena.agiledataquery.vo.FindTaskFromUserRequest;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 *  作业流程<br/>
 */
@RestController
@RequestMapping("/restful/service/knowledgegraph/task")
public class TaskController {
	private static final Logger log = LoggerFactory.getLogger(TaskController.class);
	
	/**
	 * The only collaborator. Every endpoint forwards to it and returns its result unchanged, so
	 * the service decides the response shape and the error behaviour after validation.
	 */
	@Autowired
	private ITaskService taskService;
	
	/**
	 *  根据作业编号获取作业定义<br/>
	 * @param taskId 作业id
	 * @return
	 * @throws Exception
	 */
    @GetMapping(value = "/definition")
	public Object definition(@RequestParam String taskId) throws Exception {
        // Spring already rejects a missing required parameter before this runs, so the check
        // mainly catches blank input such as "   ". The same trim-and-check pattern is repeated by
        // the handlers below.
        if (taskId == null || taskId.trim().isEmpty()) {
            throw new DWBusinessException("500", "任务ID不能为空");
        }
        // The return type is Object, so whatever the service returns is serialised as the body
        // without conversion.
        Object response = taskService.getDefinition(taskId);
        return response;
	}
    
    /**
	 * 获取国际化实例定义信息
	 * @return 服务的结果
	 * @throws Exception
     */
	@GetMapping(value = "/definitionWithMultiLanguage")
	public Object definitionWithMultiLanguage(@RequestParam String taskId, @RequestParam(required = false) String pageCode) throws Exception {
        if (taskId == null || taskId.trim().isEmpty()) {
            throw new DWBusinessException("500", "任务ID不能为空");
        }
        
        // A blank pageCode counts as absent. For example, taskId "T1" with pageCode " " calls the
        // one-argument overload and does not pass an empty code on.
        if (pageCode != null && !pageCode.trim().isEmpty()) {
            return taskService.getDefinitionWithMultiLanguage(taskId, pageCode);
        } else {
            return taskService.getDefinitionWithMultiLanguage(taskId);
        }
	}
	
	/**
	 * 更新国际化实例定义信息
	 * @return
	 * @throws Exception
     */
	@PostMapping(value = "/updateDefinitionWithMultiLanguage")
	public Object updateDefinitionWithMultiLanguage(@RequestBody Map<String, Object> params) throws Exception {
		// The body is an untyped map, so a taskId sent as a JSON number fails this cast with
		// ClassCastException before the blank check can run.
		String taskId = (String) params.get("taskId");
		// The nested value is written to JSON text and parsed back to bind it as OperationUnit.
		// When the key is missing the text is "null" and the result is null, which the check below
		// rejects.
		OperationUnit operationUnit = JSON.parseObject(JSON.toJSONString(params.get("operationUnit")), OperationUnit.class);
		
        if (taskId == null || taskId.trim().isEmpty()) {
            throw new DWBusinessException("500", "任务ID不能为空");
        }
        
        if (operationUnit == null) {
            throw new DWBusinessException("500", "操作单元不能为空");
        }
        
        Object response = taskService.postDefinitionWithMultiLanguage(taskId, operationUnit);
		return response;
	}
	
	/**
	 *  根据作业编号返回该作业下的活动信息<br/>
	 * @param taskId 作业id
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/activities")
	public Object activities(@RequestParam String taskId) throws Exception {
        if (taskId == null || taskId.trim().isEmpty()) {
            throw new DWBusinessException("500", "任务ID不能为空");
        }
        Object response = taskService.getActivities(taskId);
        return response;
	}
    
   /**
	 *  根据作业编号返回该作业下的国际化活动信息<br/>
	 * @param taskId 作业id
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/activitiesWithMultiLanguage")
	public Object activitiesWithMultiLanguage(@RequestParam String taskId, @RequestParam(required = false) String compositionId) throws Exception {
        if (taskId == null || taskId.trim().isEmpty()) {
            throw new DWBusinessException("500", "任务ID不能为空");
        }
        
        // As with pageCode above, only a non-blank compositionId selects the two-argument
        // overload. An empty value behaves like an omitted one.
        if (compositionId != null && !compositionId.trim().isEmpty()) {
            return taskService.getActivitiesWithMultiLanguage(taskId, compositionId);
        } else {
            return taskService.getActivitiesWithMultiLanguage(taskId);
        }
	}
    
   /**
	 *  根据条件查询项目 <br/>
	 * @return
	 * @throws Exception
    */
    @GetMapping(value = "/queryItem")
    public Object queryItem(@RequestParam String condition) throws Exception {
       // condition is forwarded as is. Spring requires the parameter to be present, but an empty
       // value is not rejected here.
       return taskService.getQueryItem(condition);
    }
    
   /**
	 *  根据活动code查询活动名称 <br/>
	 * @param activityCode 活动code
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/activityNamesByCode")
    public Object activityNamesByCode(@RequestParam String activityCode) throws Exception {
        if (activityCode == null || activityCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "活动代码不能为空");
        }
        Object response = taskService.getActivityNamesByCode(activityCode);
        return response;
	}
    
   /**
	 *  根据模式和产品代码查询TBB报表 <br/>
	 * @param mode 模式
	 * @param productCode 产品代码
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/tbbReports")
    public Object tbbReports(@RequestParam String mode, @RequestParam String productCode) throws Exception {
        // Both values are checked together. A blank in either one fails the whole request with a
        // single combined message.
        if (mode == null || mode.trim().isEmpty() || productCode == null || productCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "模式和产品代码不能为空");
        }
        Object response = taskService.getTBBReports(mode, productCode);
        return response;
	}
    
   /**
	 *  查询基础资料应用<br/>
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/baseDataApplication")
    public Object baseDataApplication() throws Exception {
    	Object response = taskService.getBaseDataApplication();
    	return response;
    }
    
    
    /**
	 * 查询当前租户支持的完整ACTIVITY信息 <br/>
	 * @return
	 * @throws Exception
    */
    @GetMapping(value = "/activitiesInfoByPattern")
    public Object activitiesInfoByPattern() throws Exception {
    	// Takes no input at all. Any narrowing of the result comes from the service, unlike
    	// activitiesByPattern, which needs a pattern.
    	Object response = taskService.getActivitiesInfoByPattern();
    	return response;
    }
    
 
   /**
	 *  查询当前租户 根据模式查询支持的完整ACTIVITY信息<br/>
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/activitiesByPattern")
    public Object activitiesByPattern(@RequestParam String pattern) throws Exception {
        if (pattern == null || pattern.trim().isEmpty()) {
            throw new DWBusinessException("500", "模式不能为空");
        }
        Object response = taskService.getActivitiesByPattern(pattern);
        return response;
	}
    
   /**
	 * 查询全平台支持的匯出匯入別列表<br/>
	 * @return
	 * @throws Exception
	 */
    @GetMapping(value = "/exportAndImportConfig")
    public List<ExportAndImportConfig> exportAndImportConfig() throws Exception{
    	// This is the only handler here typed as a list, so its response is always a JSON array of
    	// ExportAndImportConfig elements.
    	List<ExportAndImportConfig> response = taskService.getExportAndImportConfig();
    	return response;
    }
    
   /**
	 *  查询当前租户 根据模式和应用代码查询支持的完整ACTIVITY信息<br/>
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/activitiesByPatternAndAppCode")
    public Object activitiesByPatternAndAppCode(@RequestParam String pattern, @RequestParam String appCode)
            throws Exception {
        if (pattern == null || pattern.trim().isEmpty() || appCode == null || appCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "模式和应用代码不能为空");
        }
        Object response = taskService.getActivitiesByPatternAndAppCode(pattern, appCode);
        return response;
	}
    
   /**
	 *  根据模式查询活动并排序<br/>
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/activitiesAndSortByPattern")
    public Object activitiesAndSortByPattern(@RequestParam String pattern) throws Exception {
        if (pattern == null || pattern.trim().isEmpty()) {
            throw new DWBusinessException("500", "模式不能为空");
        }
        // Uses the same pattern rule as activitiesByPattern. The ordering applied to the result
        // comes from the service, not from this handler.
        Object response = taskService.getActivitiesAndSortByPattern(pattern);
        return response;
	}
    
   /**
	 * 获取活动定义<br/>
	 * @param activityId 活动id
	 * @param pageCode 页面代码
	 * @param taskId 作业id
	 * @return
     */
    @GetMapping(value = "/activityDefinition")
    public Object activityDefinition(@RequestParam String activityId, @RequestParam String pageCode, @RequestParam(required = false) String taskId)
            throws Exception {
        // Only activityId and pageCode are mandatory. taskId is optional and, when given, narrows
        // the lookup.
        if (activityId == null || activityId.trim().isEmpty() || pageCode == null || pageCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "活动ID和页面代码不能为空");
        }
        
        Object response;
        // With activityId "A1" and pageCode "P1", taskId "T1" leads to
        // getActivityDefinition("T1","A1","P1"). An omitted or blank taskId leads to
        // getActivityDefinition("A1","P1").
        if (taskId != null && !taskId.trim().isEmpty()) {
            response = taskService.getActivityDefinition(taskId, activityId, pageCode);
        } else {
            response = taskService.getActivityDefinition(activityId, pageCode);
        }
        return response;
	}
    
   /**
	 * 获取活动配置<br/>
	 * @param activityId 活动id
	 * @param taskId 作业id
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/activityConfig")
    public Object activityConfig(@RequestParam String activityId, @RequestParam(required = false) String taskId)
                throws Exception {
        // taskId is marked optional at binding, but this check rejects a missing or blank taskId.
        // Both parameters must therefore be supplied, and there is no single-argument path.
        if (taskId == null || taskId.trim().isEmpty() || activityId == null || activityId.trim().isEmpty()) {
            throw new DWBusinessException("500", "任务ID和活动ID不能为空");
        }
        Object response = taskService.getActivityConfig(taskId, activityId);
        return response;
	}
    
   /**
	 *  个化定义合并设置：查询合并设定<br/>
	 * @param type 类型
	 * @param code 代码
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/tenantMergeConfig")
    public Object tenantMergeConfig(@RequestParam String type,
            @RequestParam String code) throws Exception {
        if (type == null || type.trim().isEmpty() || code == null || code.trim().isEmpty()) {
            throw new DWBusinessException("500", "类型和代码不能为空");
        }
        Object response = taskService.getTenantMergeConfig(type, code);
        return response;
	}
    
   /**
	 *  个化定义合并设置：按层级合并<br/>
	 * @return
	 * @throws Exception
     */
    @PostMapping(value = "/tenantMergeRule")
    public Object tenantMergeRule(@RequestBody Map<String, Object> params) throws Exception {
        // Uses the same fastjson round trip as operationUnit. A missing mergeRule key yields null
        // and is rejected, and keys in the nested map that MergeRule has no field for are dropped
        // by fastjson's default binding.
        MergeRule mergeRule = JSON.parseObject(JSON.toJSONString(params.get("mergeRule")), MergeRule.class);
        if (mergeRule == null) {
            throw new DWBusinessException("500", "合并规则不能为空");
        }
        Object response = taskService.postTenantMergeRule(mergeRule);
        return response;
	}
    
   /**
	 * 個化定義合併設定：清除定義<br/>
	 * @return
	 * @throws Exception
	 */
    @PostMapping(value = "/deleteTenantMergeRule")
    public Object deleteTenantMergeRule(

    		@RequestBody Map<String, Object> params
	) throws Exception{
    	// Each of these values must be a JSON string in the body. A number would raise
    	// ClassCastException here rather than the validation message below.
    	String type = (String) params.get("type");
    	String code = (String) params.get("code");
    	String application = (String) params.get("application");
    	
    	// All three keys are mandatory. They are checked together after extraction, so any blank
    	// one produces the same combined message.
    	if (type == null || type.trim().isEmpty() || code == null || code.trim().isEmpty() ||
                application == null || application.trim().isEmpty()) {
                throw new DWBusinessException("500", "类型、代码和应用不能为空");
            }
    	
        Object response = taskService.postDeleteTenantMergeRule(type, code, application);
    	return response;
    }
    
   /**
	 *  更新activity定义<br/>
	 * @param taskId 所属作业id
	 * @param activityId 活动唯一id
	 * @param pageCode 页面代码
	 * @param operationUnit 操作单元
	 * @return
	 * @throws Exception
     */	
    @PostMapping(value = "/updateActivityDefinition")
    public Object updateActivityDefinition(@RequestBody Map<String, Object> params)
            throws Exception {
        // The identifiers arrive inside one JSON body rather than as query parameters, so each
        // field is pulled out and cast individually.
        String taskId = (String) params.get("taskId");
        String activityId = (String) params.get("activityId");
        String pageCode = (String) params.get("pageCode");
        OperationUnit operationUnit = JSON.parseObject(JSON.toJSONString(params.get("operationUnit")), OperationUnit.class);
        
        // The identifiers are validated before operationUnit. A request missing both therefore
        // reports the identifier message first.
        if (taskId == null || taskId.trim().isEmpty() || activityId == null || activityId.trim().isEmpty() ||
                pageCode == null || pageCode.trim().isEmpty()) {
                throw new DWBusinessException("500", "任务ID、活动ID和页面代码不能为空");
            }
        
        if (operationUnit == null) {
            throw new DWBusinessException("500", "操作单元不能为空");
        }
       
        Object response = taskService.postActivityDefinition(taskId, activityId, pageCode, operationUnit);
        return response;
	}
    
   /**
	 * 获取全部可用作业 <br/>
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/allTasks")
    public Object allTasks() throws Exception{
    	Object response = taskService.getAllTasks();
    	return response;
    }
    
   /**
	 * 根据作业id查询对应app<br/>
	 * @param taskId 作业id
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/appSubscription")
    public Object appSubscription(@RequestParam String taskId) throws Exception {
        if (taskId == null || taskId.trim().isEmpty()) {
            throw new DWBusinessException("500", "任务ID不能为空");
        }
        Object response = taskService.getAppSubscription(taskId);
        return response;
    }
    
   /**
	 * 更新作业配置<br/>
	 * @return
	 * @throws Exception
     */
    @PostMapping(value = "/updateTaskConfig")
    public Object updateTaskConfig(@RequestBody Map<String, Object> params) throws Exception {
        String taskId = (String) params.get("taskId");
        // data is bound with the same fastjson round trip but is not null-checked. A body without
        // a data key reaches the service with null.
        Task data = JSON.parseObject(JSON.toJSONString(params.get("data")), Task.class);
        OperationUnit operationUnit = JSON.parseObject(JSON.toJSONString(params.get("operationUnit")), OperationUnit.class);

        Object response;
        // Unlike the other update endpoints, a missing operationUnit is allowed here. It selects
        // the single-argument overload instead of failing.
        if (operationUnit != null) {
            response = taskService.postUpdateTaskConfig(data, operationUnit);
        } else {
            response = taskService.postUpdateTaskConfig(data);
        }
        
        return response;
    }

    /**
	 * 所有作业<br/>
	 * @return
	 * @throws Exception
     */
    @GetMapping(value = "/tenantTask")
    public Object tenantTask() throws Exception {
    	Object response = taskService.getTenantTask();
    	return response;
    }
    
    
    /**
	 * 所有应用<br/>
	 * @return
	 * @throws Exception
	 */
    @GetMapping(value = "/tenantApplications")
    public Object tenantApplications() throws Exception {
    	Object response = taskService.getTenantApplications();
    	return response;
    }
    
    /**
	 * 根据app查询作业<br/>
	 * @return
	 * @throws Exception
	 */
    @GetMapping(value = "/tenantTasksByAppCode")
    public Object tenantTasksByAppCode(@RequestParam String code) throws Exception {
        if (code == null || code.trim().isEmpty()) {
            throw new DWBusinessException("500", "应用代码不能为空");
        }
        Object response = taskService.getTenantTasksByAppCode(code);
        return response;
	}
    
   /**
	 * 作业列表-条件查询<br/>
	 * @param query 作业条件查询条件
	 * @return
	 * @throws Exception
     */
    @PostMapping(value = "/taskList")
    public Object taskList(@RequestBody Map<String, Object> query)
            throws Exception {
        if (query == null) {
            throw new DWBusinessException("500", "查询参数不能为空");
        }
       
        // The query map is forwarded untouched, so the service defines which keys are read and
        // what they mean.
        Object response = taskService.postTaskList(query);
        return response;
	}
    
   /**
	 * 获取项目列表<br/>
	 * @param query 查询条件
	 * @return
   */
    @PostMapping(value = "/projectList")
    public Object projectList(@RequestBody Map<String, Object> query) {
        // This method declares no checked exceptions, so DWBusinessException must be unchecked for
        // this throw to compile.
        if (query == null) {
            throw new DWBusinessException("500", "查询参数不能为空");
        }
    	return taskService.postProjectList(query);
    }
    
   /**
	 * 获取项目基础列表<br/>
	 * @param query 查询条件
	 * @return
    */
    @PostMapping(value = "/projectListBasic")
    public Object projectListBasic(@RequestBody Map<String, Object> query) {
        if (query == null) {
            throw new DWBusinessException("500", "查询参数不能为空");
        }
        return taskService.postProjectListBasic(query);
    }
    
    
   /**
	 * 根据用户请求查询作业<br/>
	 * @param params 包含findTaskFromUserRequest的请求参数
	 * @return
     */
    @PostMapping(value = "/findTaskFromUser")
    public Object findTaskFromUser(@RequestBody Map<String, Object> params) throws Exception {
        // The request object sits under the findTaskFromUserRequest key, not at the body root. A
        // body without that key parses to null and is rejected.
        FindTaskFromUserRequest findTaskFromUserRequest = JSON.parseObject(JSON.toJSONString(params.get("findTaskFromUserRequest")), FindTaskFromUserRequest.class);
        if (findTaskFromUserRequest == null) {
            throw new DWBusinessException("500", "查询请求不能为空");
        }
        Object response = taskService.postFindTaskFromUser(findTaskFromUserRequest);
        return response;
	}
    
    
}
