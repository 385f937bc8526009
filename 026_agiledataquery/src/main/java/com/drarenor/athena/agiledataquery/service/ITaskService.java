/*
 * Declares task operations: task and activity definitions with multi-language variants, tenant
 * merge rules, manual and solve plan lookups, report and data entry queries by product ids and
 * semantic type, card labels, groups, order and config, system hooks, dictionary options, and task
 * and project listings. Several deprecated methods have newer overloads that add a task id,
 * composition id or OperationUnit. Most methods return Object and declare Exception or
 * DWBusinessException.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.domain.OperationUnit;
import com.drarenor.athena.agiledataquery.domain.Task;
import com.drarenor.athena.agiledataquery.domain.activity.ExportAndImportConfig;
import com.drarenor.athena.agiledataquery.domain.config.MergeRule;
import com.drarenor.athena.agiledataquery.domain.task.CardGroup;
import com.drarenor.athena.agiledataquery.domain.task.CardLabel;
import com.drarenor.athena.agiledataquery.domain.task.CardOrder;
import com.drarenor.athena.agiledataquery.domain.task.TBBReportReplacer;
import com.drarenor.athena.agiledataquery.dto.TenantSummaryFieldsDto;
import com.drarenor.athena.agiledataquery.model.CardConditionQueryDTO;
import com.drarenor.athena.agiledataquery.model.CardConfigQueryDTO;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.drarenor.athena.agiledataquery.vo.FindTaskFromUserRequest;
import com.drarenor.athena.agiledataquery.vo.SemcDictOption;
import com.drarenor.athena.agiledataquery.vo.TaskCardFieldRequest;
import com.drarenor.athena.agiledataquery.vo.TaskCardFieldVO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

/**
 * Every member is abstract with no default body, so any implementation must still provide the
 * deprecated methods as well as their replacements.
 */
public interface ITaskService {

    // 历史定义
    @Deprecated
    public Object getDefinition(String appCode) throws Exception;

    /**
     * Both this overload and the next, which adds a pageCode, are deprecated, so neither replaces
     * the other.
     */
    @Deprecated
    public Object getDefinitionWithMultiLanguage(String taskId) throws Exception;

    @Deprecated
    public Object getDefinitionWithMultiLanguage(String taskId, String pageCode) throws Exception;

    @Deprecated
    public Object postDefinitionWithMultiLanguage(String code, OperationUnit unit) throws Exception;

    @Deprecated
    public Object getActivities(String appCode) throws Exception;

    /**
     * The non-deprecated overload further down adds a compositionId after the taskId.
     */
    @Deprecated
    public Object getActivitiesWithMultiLanguage(String taskId) throws Exception;

    public Object getQueryItem(String code) throws Exception;

    public Object getActivityNamesByCode(String code) throws Exception;

    public Object postTenantTBBReportsByProductCode(TBBReportReplacer reportReplacer) throws Exception;

    public Object getTBBReports(String productCode, String type) throws Exception;

    public Object getBaseDataApplication() throws Exception;

    public Object getActivitiesByPattern(String pattern) throws Exception;

    public List<ExportAndImportConfig> getExportAndImportConfig() throws Exception;

    /**
     * Takes no pattern argument, unlike getActivitiesByPattern and the other pattern lookups
     * around it.
     */
    public Object getActivitiesInfoByPattern() throws Exception;

    public Object getActivitiesByPatternAndAppCode(String appCode, String pattern) throws Exception;

    public Object getActivitiesAndSortByPattern(String pattern) throws Exception;

    // 历史定义
    @Deprecated
    public Object getActivityDefinition(String activityId, String pageCode) throws Exception;

    /**
     * Replaces the Deprecated two-argument overload above by also taking the task id.
     */
    public Object getActivityDefinition(String taskId, String activityId, String pageCode) throws Exception;
    /**
     * The merge methods share the appCode and code pair; deletion also takes a templateCode, while
     * saving takes a whole MergeRule.
     */
    public Object getActivityConfig( String appCode, String code) throws Exception;
    public Object getTenantMergeConfig( String appCode, String code) throws Exception;
    public Object postTenantMergeRule(MergeRule mergeRule) throws Exception;
    public Object postDeleteTenantMergeRule(String appCode, String code, String templateCode) throws Exception;

    // 历史定义
    @Deprecated
    public Object postActivityDefinition(String appCode, String code, String templateCode, OperationUnit model) throws Exception;

    // 历史方法，已废弃
    @Deprecated
    Object getActivityStartTargetCode(String appCode, String templateCode, String taskCode) throws Exception;
    // 历史方法，已废弃
    @Deprecated
    Object getTaskInfoFromDataMap(String value);
    // 历史方法，已废弃
    @Deprecated
    public Object getActivityDefinitionWithMultiLanguage(String appCode, String activityCode, String translateTag) throws Exception;

    // 手册系列接口
    @Deprecated
    Object getManualList() throws DWBusinessException;

    @Deprecated
    Object getDetail(String elementCode) throws DWBusinessException;

    @Deprecated
    Object getInputData(String code) throws DWBusinessException;

    /**
     * Three solve plan lookups share elementCode: this one also takes createUserId, the next takes
     * elementCode alone, and getSolvePlanByData is a separately named variant.
     */
    Object getSolvePlan(String createUserId, String elementCode) throws DWBusinessException;

    Object getSolvePlan(String elementCode) throws DWBusinessException;

    Object getSolvePlanByData(String elementCode) throws DWBusinessException;

    Object getActivitiesWithMultiLanguage(String taskId, String compositionId) throws Exception;

    Object getAllTasks() throws DWBusinessException;

    Object getAppSubscription(String type) throws DWBusinessException;

    /**
     * The overload below takes an OperationUnit alongside the Task; both declare only
     * DWBusinessException.
     */
    Object postUpdateTaskConfig(Task task) throws DWBusinessException;

    Object postUpdateTaskConfig(Task requestObject, OperationUnit operationUnit) throws DWBusinessException;

    Object postQueryRelatedTask(String appCode, String taskCode) throws Exception;

    // 通过应用获取所有活动配置
    @Deprecated
    Object getTaskByApp(String appCode) throws Exception;

    /**
     * Unlike the deprecated getTaskByApp above, takes a type string and an OperationUnit instead
     * of an appCode.
     */
    Object postTaskByApp(String type, OperationUnit operationUnit) throws Exception;

    Object postFixTask(String appId, OperationUnit operationUnit) throws Exception;

    /**
     * semanticType is a boxed Integer, so the signature accepts null; the overload below adds a
     * reportTag.
     */
    Object getReportsByBizCodeNType(String productIds, Integer semanticType) throws Exception;

    Object getReportsByBizCodeNType(String productIds, Integer semanticType, String reportTag) throws Exception;

    Object getDataEntryByBizCodeNType(String productIds, Integer semanticType) throws Exception;

    Object getReportByBizCodeNTypeNReportCode(String productIds, Integer semanticType, String irCodes) throws Exception;

    /**
     * Takes productRef and an Integer irTemplateType, not the productIds and semanticType pair
     * used above.
     */
    Object getBizsByReportCodeNType(String productRef, Integer irTemplateType) throws Exception;

    @Deprecated
    Object postAuthorityConfigs(List<String> appCodes) throws Exception;

    // 获取活动定义,直接传activityCode 支持多语
    @Deprecated
    Object postActivityDefinitionList(String appCode, Set<String> activityCodes, String currentLanguage) throws Exception;

    /**
     * Newer form of the deprecated three-argument postActivityDefinitionList, adding an
     * OperationUnit; activityCodes is a Set, so duplicate codes cannot be passed.
     */
    public Object postActivityDefinitionList(String appCode, Set<String> activityCodes,
                                      String currentLanguage,
                                      OperationUnit operationUnit) throws Exception;

    public Object postQueryTaskAndActivityInfo() throws Exception;

    public Object postQueryAllProjectAndTaskInfo() throws Exception;

    Object postTenantSummaryFields(TenantSummaryFieldsDto summaryDto) throws Exception;

    Object deleteTenantSummaryFields(TenantSummaryFieldsDto dto) throws Exception;

    /**
     * metricCodeList is a Set, so each metric code appears at most once in a call.
     */
    Object postApplicationRelation(String appCode, Set<String> metricCodeList) throws DWBusinessException;

    Object postDataViewList(List<String> appCodes) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;

    /**
     * The second overload adds a userId; getDeleteCardLabel below follows the same pair of forms.
     */
    Object getCardLabel(String taskCode) throws DWBusinessException;
    Object getCardLabel(String taskCode, String userId) throws DWBusinessException;

    Object postSaveCardLabel(CardLabel cardLabel) throws Exception;

    Object getDeleteCardLabel(String taskCode) throws Exception;
    Object getDeleteCardLabel(String taskCode, String userId) throws Exception;

    /**
     * The card group methods take no identifier: only postSaveCardGroup has an argument, the
     * CardGroup itself.
     */
    Object getCardGroup() throws Exception;

    Object postSaveCardGroup(CardGroup cardGroup) throws DWBusinessException;

    Object getCardGroupStatus() throws DWBusinessException;

    Object getDeleteCardGroup() throws Exception;

    Object getCardConfig() throws Exception;

    Object getTenantTask() throws Exception;

    /**
     * Task order follows the card group shape: save with a CardOrder, then delete, status and
     * fetch with no arguments.
     */
    Object postSaveTaskOrder(CardOrder cardOrder) throws Exception;

    Object getDeleteTaskOrder() throws DWBusinessException;

    Object getTaskOrderStatus() throws Exception;

    Object getTaskOrder() throws Exception;

    Object getTenantApplications() throws Exception;

    Object getTenantTasksByAppCode(String appCode) throws Exception;

    /**
     * Only this card config query and the condition query below take request DTOs; the condition
     * query declares no checked exception.
     */
    Object postCardConfigByType(CardConfigQueryDTO cardConfigRequest) throws DWBusinessException;

    Object postQueryCondition(CardConditionQueryDTO cardConditionResponse);

    @Deprecated
    Object getPageUIElement(String refCode, String refType, String tenantId) throws Exception;

    /**
     * postSystemHooks below takes both transformed and original app code lists with the tenant id,
     * while this one takes a single list.
     */
    public Object postSystemHooksByTenantId(String tenantId, List<String> appCodes) throws Exception;

    public Object postSystemHooks(String tenantId, List<String> transformedAppCodes, List<String> originalAppCodes) throws Exception;
    public List<TaskCardFieldVO> postViewTaskCardField(@Valid TaskCardFieldRequest taskCardField);
    public List<SemcDictOption> getCodeOptions(String codeType) throws Exception;
    public List<SemcDictOption> getTenantGroupConfigCode() throws DWBusinessException;

    public Object postDataEntryAndReportByAppCode(String appCode, String tenantId) throws Exception;

    /**
     * Task and project listings take a raw Map of params with no declared keys, and
     * postProjectListBasic and postProjectList declare no checked exceptions.
     */
    public Object postTaskList(Map<String, Object> params) throws Exception;

    public Object postProjectExcludeMainlineByAppCode(String appCode);

    public Object postProjectListBasic(Map<String, Object> params);
    public Object postProjectList(Map<String, Object> params);
    public Object postFindTaskFromUser(FindTaskFromUserRequest projectRequest) throws Exception;
}
