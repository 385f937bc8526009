/*
 * Declares the task service contract of the knowledge graph module. It covers task and activity
 * definitions, tenant merge rules, reports and data entries, card labels, groups, orders and
 * config, system hooks, and project and task lists. It extends DWService, and most methods return
 * a plain Object, so callers must know the shape each implementation produces. For
 * getActivityDefinition and postActivityDefinitionList only the shorter overload is deprecated,
 * while the longer one, taking a version or an OperationUnit, is not. Just two methods here are
 * marked AllowAnonymous.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.dto.TenantSummaryFieldsDto;
import com.drarenor.athena.knowledgegraph.domain.Task;
import com.drarenor.athena.knowledgegraph.domain.activity.ExportAndImportConfig;
import com.drarenor.athena.knowledgegraph.domain.common.OperationUnit;
import com.drarenor.athena.knowledgegraph.domain.config.MergeRule;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroup;
import com.drarenor.athena.knowledgegraph.domain.task.CardLabel;
import com.drarenor.athena.knowledgegraph.domain.task.CardOrder;
import com.drarenor.athena.knowledgegraph.domain.task.TBBReportReplacer;
import com.drarenor.athena.knowledgegraph.task.model.CardConditionQueryDTO;
import com.drarenor.athena.knowledgegraph.task.model.CardConfigQueryDTO;
import com.drarenor.athena.knowledgegraph.vo.FindTaskFromUserRequest;
import com.drarenor.athena.knowledgegraph.vo.SemcDictOption;
import com.drarenor.athena.knowledgegraph.vo.TaskCardFieldRequest;
import com.drarenor.athena.knowledgegraph.vo.TaskCardFieldVO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

public interface ITaskService extends DWService {
	/**
	 * These deprecated definition and activity lookups are keyed by a code string;
	 * getActivitiesWithMultiLanguage(code, locale) further down is a non-deprecated overload of
	 * the one below.
	 */
	@Deprecated
	Object getDefinition(String code) throws Exception;
	@Deprecated
	Object getDefinitionWithMultiLanguage(String code) throws Exception;
	@Deprecated
	Object getDefinitionWithMultiLanguage(String code, String language) throws Exception;

	@Deprecated
	Object postDefinitionWithMultiLanguage(String code, OperationUnit unit) throws Exception;
	@Deprecated
	Object getActivities(String code) throws Exception;
	@Deprecated
	Object getActivitiesWithMultiLanguage(String code) throws Exception;

	Object getQueryItem(String catalog) throws Exception;

	/**
	 * 获取activity的name
	 */
	Object getActivityNamesByCode(String code) throws Exception;

	Object postTenantTBBReportsByProductCode(TBBReportReplacer body) throws Exception;

	Object getTBBReports(String productCode,String tenantId) throws Exception;

	Object getBaseDataApplication() throws Exception;

	/**
	 * 功能说明： 获取一个 Pattern 下的所有的 Activities
	 */
	Object getActivitiesByPattern(String pattern) throws Exception;

	/**
	 * 功能说明：导入导出配置
	 */
	List<ExportAndImportConfig> getExportAndImportConfig() throws Exception;

	/**
	 * 功能说明： TopicCode以及TopicName
	 */
	Object getActivitiesInfoByPattern() throws Exception;
	/**
	 * 功能说明： 获取一个 Pattern 下 包含 AppCode 的 Activities
	 */
	Object getActivitiesByPatternAndAppCode(String pattern,String appCode) throws Exception;
	/**
	 * 功能说明： 获取一个 Pattern 下的所有的 Activities，包含 priority 属性
	 */
	Object getActivitiesAndSortByPattern(String pattern) throws Exception;

	/**
	 * Deprecated in favour of the next overload, which takes the same code and tenant id and adds
	 * an explicit version.
	 */
	@Deprecated
	Object getActivityDefinition(String code, String tenantId) throws Exception;

    Object getActivityDefinition(String code, String tenantId, String version) throws Exception;

    /**
     * Unlike getActivityDefinition, this lookup takes no version argument.
     */
    Object getActivityConfig(String code, String tenantId) throws Exception;

    /**
     * 获取租户合并规则配置
     */
    Object getTenantMergeConfig(String code, String configType) throws Exception;

	/**
	 * 保存租户合并规则
	 */
	Object postTenantMergeRule(MergeRule mergeRule) throws Exception;

	/**
	 * 删除租户归并规则
	 */
	Object postDeleteTenantMergeRule(String scope, String configType, String id) throws Exception;
	/**
	 * Deprecated operations taking code, tenant and version strings. The OperationUnit passed here
	 * also appears on the non-deprecated postUpdateTaskConfig, postTaskByApp, postFixTask and
	 * postActivityDefinitionList forms.
	 */
	@Deprecated
	Object postActivityDefinition(String code, String tenantId, String version, OperationUnit unit) throws Exception;
	@Deprecated
	Object getActivityStartTargetCode(String code, String tenantId, String version) throws Exception;

	@Deprecated
	Object getTaskInfoFromDataMap(String code);

	@Deprecated
	Object getActivityDefinitionWithMultiLanguage(String code, String tenantId, String version) throws Exception;
	@Deprecated
	Object getManualList() throws DWBusinessException;

	@Deprecated
	Object getDetail(String id) throws DWBusinessException;

	@Deprecated
	Object getInputData(String solutionId) throws DWBusinessException;

	/**
	 * Three ways to fetch a solve plan: by catalog and name, by a single code, or from a data
	 * string. Each declares only DWBusinessException, not the broader Exception.
	 */
	Object getSolvePlan(String catalog, String name) throws DWBusinessException;
	Object getSolvePlan(String code) throws DWBusinessException;
	Object getSolvePlanByData(String data) throws DWBusinessException;
	Object getActivitiesWithMultiLanguage(String code, String locale) throws Exception;

	Object getAllTasks() throws DWBusinessException;

	Object getAppSubscription(String tenantId) throws DWBusinessException;

	/**
	 * Two overloads of the task config update; the second also receives an OperationUnit, the same
	 * type passed to other write methods here.
	 */
	Object postUpdateTaskConfig(Task body) throws DWBusinessException;

	Object postUpdateTaskConfig(Task body, OperationUnit operationUnit) throws DWBusinessException;

	Object postQueryRelatedTask(String tenantId, String ddType) throws Exception;

	@Deprecated
	Object getTaskByApp(String code) throws Exception;

	Object postTaskByApp(String tenantId, OperationUnit unit) throws Exception;

	Object postFixTask(String tenantId, OperationUnit unit) throws Exception;

	/**
	 * Reports and data entries are looked up by application code and an Integer type. The report
	 * lookup has an overload that also takes a report name, and a separate method picks one report
	 * by its code.
	 */
	Object getReportsByBizCodeNType(String applicationCode, Integer type) throws Exception;
	Object getReportsByBizCodeNType(String applicationCode, Integer type,  String reportName) throws Exception;

	Object getDataEntryByBizCodeNType(String applicationCode, Integer type) throws Exception;

	Object getReportByBizCodeNTypeNReportCode(String applicationCode, Integer type, String reportCode) throws Exception;

	Object getBizsByReportCodeNType(String applicationCode, Integer type) throws Exception;

	@Deprecated
	Object postAuthorityConfigs(List<String> body) throws Exception;

	@Deprecated
	Object postActivityDefinitionList(String tenantId, Set<String> body, String configType) throws Exception;

	/**
	 * Replaces the deprecated overload above by adding an OperationUnit argument.
	 */
	Object postActivityDefinitionList(String tenantId, Set<String> body, String configType, OperationUnit operationUnit) throws Exception;

	/**
	 * This and postQueryAllProjectAndTaskInfo take no arguments and are the only methods in this
	 * interface marked AllowAnonymous.
	 */
	@AllowAnonymous
	Object postQueryTaskAndActivityInfo() throws Exception;

	@AllowAnonymous
	Object postQueryAllProjectAndTaskInfo() throws Exception;

	Object postTenantSummaryFields(TenantSummaryFieldsDto body)throws Exception;

	Object deleteTenantSummaryFields(TenantSummaryFieldsDto body)throws Exception;

	Object postApplicationRelation(String appCode, Set<String> body) throws DWBusinessException;
	/**
	 * Besides DWBusinessException it declares the reflection exceptions NoSuchFieldException and
	 * IllegalAccessException, so callers must handle all three.
	 */
	Object postDataViewList(List<String> code) throws DWBusinessException,NoSuchFieldException,IllegalAccessException;

	/**
	 * Card label reads and deletes each have an overload with an extra versionType string.
	 */
	Object getCardLabel(String appCode) throws DWBusinessException;
	Object getCardLabel(String appCode, String versionType) throws DWBusinessException;

	Object postSaveCardLabel(CardLabel body) throws Exception;
    Object getDeleteCardLabel(String labelId) throws Exception;
	Object getDeleteCardLabel(String labelId,String versionType) throws Exception;
	/**
	 * These card group, card config and task order operations take no tenant or user argument, so
	 * nothing in their signatures selects what they act on.
	 */
	Object getCardGroup() throws Exception;

	Object postSaveCardGroup(CardGroup body) throws DWBusinessException;

	Object getCardGroupStatus() throws DWBusinessException;

	Object getDeleteCardGroup() throws Exception;

	Object getCardConfig() throws Exception;

	Object getTenantTask() throws Exception;

	Object postSaveTaskOrder(CardOrder body) throws Exception;

	Object getDeleteTaskOrder() throws DWBusinessException;

	Object getTaskOrderStatus() throws Exception;

	Object getTaskOrder() throws Exception;

	Object getTenantApplications() throws Exception;

	Object getTenantTasksByAppCode(String showScope) throws Exception;

	Object postCardConfigByType(CardConfigQueryDTO body) throws DWBusinessException;

	/**
	 * One of the few methods here that declares no checked exception.
	 */
	Object postQueryCondition(CardConditionQueryDTO body);

	@Deprecated
	Object getPageUIElement(String pageCode, String componentType, String organization) throws Exception;

	Object postSystemHooksByTenantId(String tenantId, List<String> codes) throws Exception;

	Object postSystemHooks(String organizationId, List<String> applicationCodes, List<String> lCodeList) throws Exception;


	/**
	 * The request is marked with javax.validation's Valid for bean validation where a validator is
	 * in place. The result is typed as a list of TaskCardFieldVO, not Object.
	 */
	List<TaskCardFieldVO> postViewTaskCardField(@Valid TaskCardFieldRequest request);

	/**
	 * Dictionary options for a given group code; the next method returns the same option type for
	 * the tenant group config.
	 */
	List<SemcDictOption> getCodeOptions(String groupCode) throws Exception;

	List<SemcDictOption> getTenantGroupConfigCode() throws DWBusinessException;

	Object postDataEntryAndReportByAppCode(String tenantId, String appCode) throws Exception;
	/**
	 * These list queries take an untyped Map body, so the accepted keys are set by the
	 * implementation, not the signature.
	 */
	Object postTaskList(Map<String, Object> body) throws Exception;
	Object postProjectExcludeMainlineByAppCode(String tenantId);
	Object postProjectListBasic(Map<String, Object> body);
	Object postProjectList(Map<String, Object> body);
	Object postFindTaskFromUser(FindTaskFromUserRequest requestBody) throws Exception;
}
