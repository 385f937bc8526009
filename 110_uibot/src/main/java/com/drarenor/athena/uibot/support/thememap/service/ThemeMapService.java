package com.drarenor.athena.uibot.support.thememap.service;

import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDictByKey;
import com.drarenor.athena.uibot.activity.domain.TmGlobalReportResult;
import com.drarenor.athena.uibot.activity.domain.TmTenantApps;
import com.drarenor.athena.uibot.support.thememap.domain.ActionInfo;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.SolvePlan;
import com.drarenor.athena.uibot.support.thememap.param.req.TagRequest;
import com.drarenor.athena.uibot.support.thememap.param.req.TaskPageRequest;
import com.drarenor.athena.uibot.support.thememap.param.req.TaskWordsRequest;
import com.drarenor.athena.uibot.support.thememap.param.resp.TaskResponse;
import com.drarenor.athena.uibot.support.thememap.param.resp.TaskWordResponse;

import java.util.List;
import java.util.Map;

/**
 * getMetadataTag and getProjectAction are wrapped by caching aspects that read their arguments by
 * parameter name. Renaming those parameters or changing these signatures changes the caching.
 */
public interface ThemeMapService {


    /**
     * ## 功能 根据上下文匹配标签和去属性
     * <p>
     * 解决的问题
     *
     * @param tagRequest 请求参数
     * @return 返回数据
     * @Content param.relationIds前文提到的压缩词列表 param.sourceType前文提到的根据前端数据特征自行判断的数据来源
     * param.resourceId当前用户id param.activityId当前活动id $query.input用户实体词这类带语义的数据
     * pattern为"activity"表示前端从活动列表进入
     * <p>
     * ## 输出 返回前端显示标签和去属性.采用和标签池相同的数据结构.
     */
    List<MetadataTagResult> getMetadataTag(String locale, TagRequest tagRequest);

    /**
     * 获取mock的活动标签
     *
     * @param locale       locale
     * @param activityCode activityCode
     * @return List<MetadataTagResult>
     */
    List<MetadataTagResult> getMockMetadataTag(String locale, String activityCode);

    List<Map<String, Object>> getRules(String activityId, String questionId);

    /**
     * ## 功能 根据上下文，获取活动定义
     *
     * @param tenantId   租户
     * @param activityId 活动id
     * @param taskId     任务id
     * @return 返回数据
     * @Content taskId  当数字副手.动态新增的活动.需要由前端传入
     */
    TmActivity getActivityAction(String tenantId, String activityId, String resourceId, String taskId);

    /**
     * getActivityWithoutTaskId
     *
     * @param tenantId       tenantId
     * @param activityCode   activityCode
     * @param squadTaskLinId squadTaskLinId
     * @return TmActivity
     */
    TmActivity getActivityWithoutTaskId(String tenantId, String activityCode, String squadTaskLinId);

    /**
     * 得到ActionInfo
     *
     * @param cas        cas
     * @param activityId activityId
     * @return ActionInfo
     */
    ActionInfo getActionInfo(String cas, String activityId);

    /**
     * ## 功能 数字副手.获取当前活动的方案信息
     *
     * @param tenantId   租户
     * @param activityId 活动id
     * @return 返回数据
     * @Content user-id和租户id作为权限计算的数据 activityId是由上述根据上下文找到的 表格的规则.是产品在后台定义的.并不与标签池中有交叉 1)建立规则.
     * 往往是前端主动调用.编辑规则
     * 2)执行规则.
     * 后台执行规则时.会依据排序.去结构中使用;开头的去属性项.动态得去填充问题中的具体属性.下面的方案数据只是一个示意.后台执行规则。使用body_data去付值“;开头的”去属性。付值以后则得出上述列表
     */
    List<SolvePlan> getSolvePlan(String tenantId, String activityId);

    /**
     * The result is cached for 30 minutes per tenant, page code, project id, locale and flag. An
     * empty tmProjectId returns null before the implementation runs.
     */
    TmActivity getProjectAction(String flowPageCode, String tmProjectId);

    List<TmTenantApps> getUserApps(String tenantId);

    List<Map> getAppInfos(String ids);

    Map getViewWords(Map moduleRequest);

    List<TaskWordResponse> getTasksForWord(TaskWordsRequest taskWordsRequest);

    TaskResponse queryTaskPage(TaskPageRequest taskPageRequest);

    Map getWordsByAbility(Map moduleRequest);

    List<TmDictByKey> getDictOptionsByKey(String formType);

    Map<String,List<TmDictByKey>> getDictOptionsByKeyList(List<String> formTypeList);

    List<TmGlobalReportResult> queryVariableList();

    TmActivity getMockTmActivityDef(String locale, String activityCode);

    Object queryVariable(String mockOn, String tenantId, String resourceId);

    /**
     * recall-selective-deletion (KM)知识库选择性删除接口
     *
     * @return String
     */
    String deleteKmCache();

    void cleanRelationId(List<MetadataTagResult> metadataTagResults);
    
}
