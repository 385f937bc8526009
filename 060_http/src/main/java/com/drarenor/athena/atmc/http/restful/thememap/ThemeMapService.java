/*
 * Declares a contract of lookups and a few writes, keyed mostly by task codes, project ids,
 * activity codes, app codes and tenant ids, with no implementation in this interface. Results come
 * back in three shapes: typed DTOs from the thememap model package, raw untyped Map and List
 * values, and a net.sf JSONArray. Callers of the untyped methods must know the keys and element
 * types themselves. Two JSON libraries meet here, Hutool's JSONObject as the input to
 * postCardConfigByType and net.sf's JSONArray as the output of getTmTaskAndActivityBk, and their
 * types are not interchangeable.
 */
package com.drarenor.athena.atmc.http.restful.thememap;

import cn.hutool.json.JSONObject;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.ProjectCustomColumnRequest;
import com.drarenor.athena.atmc.http.domain.SemcNodeVo;
import com.drarenor.athena.atmc.http.domain.TaskCardFieldVO;
import com.drarenor.athena.atmc.http.domain.search.BaseItemDto;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.http.restful.thememap.model.BusinessKeyDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivitiesResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppExpireChangeComponentDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmApplicationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmSolvePlanActivityDataDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.WorkbenchSettingDTO;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public interface ThemeMapService {
    TmTaskDefineResponseDTO getTask(String taskCode);

    /**
     * 根據任務代碼獲取活動列表
     * @param taskCode 任務代碼
     * @return 活動列表
     */
    TmActivitiesResponseDTO getActivities(String taskCode, String projectId);

    /**
     * Takes the same three keys as getActivityAction2 below, but returns a typed DTO where that
     * method returns a raw Map whose keys the compiler cannot check.
     */
    TmActivityResponseDTO getActivityAction(String taskCode, String projectId, String activityCode);

    Map getActivityAction2(String taskCode, String projectId, String activityCode);
    Map executeFormula(String formulaJson);
    TmSolvePlanActivityDataDTO getSolvePlanActivities(String taskCode, String projectId);
    List<TmReportDTO> getReportSummaryList(String projectCode, Integer taskType, String targetObjectCode);
    List<TmReportDTO> getReportRelativeActivities(String taskCode, Integer reportType);
    TmReportDTO getReportDetail(String taskCode, Integer taskType, String docSetTemplate);

    /**
     * Has the same projectId argument and TmAppDTO list result as the deprecated variant below, so
     * callers can switch without changing types.
     */
    List<TmAppDTO> getAppsByProjectIdForFlowEngine(String projectId);

    /**
     * Please use getAppsByProjectIdForFlowEngine()
     *
     * @deprecated
     */
    @Deprecated
    List<TmAppDTO> getAppsByProjectIdForTaskEngine(String projectId);

    String getActivityTargetCode(String taskCode, String projectId, String activityCode);
    Map getEmailEventIdByLocale(String projectId, String appCode);
    BusinessKeyDTO getTaskActivityBK(String projectId, String activityCode);

    /**
     * This is the only method in this interface whose result is a net.sf JSONArray, so callers
     * read its elements without typed accessors.
     */
    JSONArray getTmTaskAndActivityBk(String taskCode, String activityCode, AuthoredUser user);
    List<String> getTaskCodeListByAppCode(String appCode);
    List<TmTaskDefineResponseDTO> getBatchTaskAssigns(List<String> codeList);

    /**
     * Unlike getBatchTaskAssigns, which takes plain codes, each request element here is a raw Map
     * whose expected keys are not declared in the signature.
     */
    List<TmActivityResponseDTO> getBatchActivityAssigns(List<Map> request);

    Map<String, String> getReportResId(String activityCode, Map eocQuery);

    Map getActivityInputDataDefine(String taskCode, String activityCode);
    TmAppExpireChangeComponentDTO getAppExpireChangeComponent(TmAppExpireChangeComponentDTO request);

    TmApplicationDTO getApplicationByCode(String applicationCode);
    String getRelatedTask(AuthoredUser user, String taskCode, String activityCode);
    List<BaseItemDto> getActivitiesByPattern(AuthoredUser user, Integer pattern);

    List<Map> getAppInfos(String code);

    /**
     * 取得工作區應用程式id
     */
    Map<String,String> getAppId(String code);
    List<SearchPojo> dealSearch(SearchDto searchDto);

    List<TmAppDTO> getAppInfoByCodeAndType(String appCode,List<String> appTypes);
    Map<String,Object> getTaskCardOptimizeRules();

    Map getActivityDefinition(String activityCode);

    /**
     * These three batch forms of getActivityDefinition differ in result shape: a Map of string
     * lists, a Map of Maps that also takes a page code and tenant id, and a List of Maps.
     */
    Map<String,List<String>> getActivityDefinitionList(List<String> activityCodes);

    Map<String,Map> getActivityDefinitionListByPageCode(String pageCode, List<String> activityCodes, String tenantId);

    List<Map<String,Object>> getActivityDefinitionListTo(List<String> activityCodes);
    /**
     * The result is a boxed Boolean, so unboxing it straight into a boolean throws if null comes
     * back.
     */
    Boolean getOrderDisplay();

    /**
     * 设置分类卡片布局接口
     */
    Map<String,Object> postCardConfigByType(JSONObject eocMap);

    /**
     * 查询分类卡片布局接口
     */
    Map<String,Object> getQueryCondition(String tenantId, String code);

    WorkbenchSettingDTO getWorkbenchSetting(String tenantId, String projectId);
    List<TaskCardFieldVO> customColumn(ProjectCustomColumnRequest param);

    List<SemcNodeVo> getTenantGroupConfigCode();
    List<SemcNodeVo> getCodeOptions(String codeType);

    /**
     * Both hook lookups take the same list of hook names and return raw Lists; one is scoped by
     * tenant id, the other by activity codes.
     */
    List getSystemHooksByTenantId(String tenantId, List<String> hooks);
    List getSystemHooksByActivityIds(List<String> activityCodes, List<String> hooks);
    public List<String> getAppCode();

    /**
     * Takes the same three keys as getActivityAction plus an eocQuery Map, and returns the same
     * typed DTO.
     */
    public TmActivityResponseDTO getActivityActionWithEoc(String taskCode, String projectId, String activityCode, Map eocQuery);

}
