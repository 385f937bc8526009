/*
 * Declares the card operations behind task and project cards. These cover card data and its size,
 * layout, abstract text, titles and business messages, query and Excel export, page data and
 * submit actions, reassign action generation, and cache clearing. Most methods take an access
 * token, a tenant id, a process instance or task id and an untyped card request. Results come back
 * either wrapped in BaseResultDTO or as raw maps and lists. The interface holds no state and fixes
 * no call order between its methods.
 */
package com.drarenor.athena.atmc.http.restful.aglie;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.domain.ExecuteContext;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.domain.report.ExcelParamsDTO;
import com.drarenor.athena.atmc.http.restful.aglie.model.AglieDynamicFormDTO;
import com.drarenor.athena.atmc.http.restful.aglie.model.CardDataParam;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 星云任务卡片接口相关接口
 */
public interface AglieService {

    BaseResultDTO<Map<String, Object>> getProjectCardData(String token, String tenantId, Long processInstId, Object cardDataRequest) ;

    BaseResultDTO<Map<String, Object>> getProjectCardDataByProjectData(String token, Long processInstId, Object cardDataRequest) ;

    BaseResultDTO<HashMap> getTaskCardDataSize(String token, String tenantId, Object cardDataRequest);

    BaseResultDTO<HashMap> getProjectCardDataSize(String token, String tenantId, Object cardDataRequest);

    BaseResultDTO<AglieDynamicFormDTO> getTaskCardLayout(String token, String tenantId, Long processInstId, Object cardDataRequest, String filterCode) ;

    BaseResultDTO<JSONObject> getData(ActivityDataBO activityDataBO) ;

    BaseResultDTO<JSONObject> queryData(String filterCode, Object queryDataByActionVO) ;

    /**
     * Unlike most methods here, returns rows directly with no BaseResultDTO wrapper around them.
     */
    List<Map<String, Object>> queryExcelInfo(ExcelParamsDTO paramsDTO);

    BaseResultDTO<JSONObject> analysisQueryAction(ExecuteContext executeContext,Map queryAction);

    Map getReportTemplatePage(String firstPageCondition);

    Map getTaskPageData(String accessToken, String tenantId, Long processInstId);

    /**
     * Takes tenantId before token, the reverse of getProjectPageSubmitActions; both are Strings,
     * so swapped arguments still compile.
     */
    List<Map> getTaskPageSubmitActions(String tenantId, String token, Map<String, Object> tmAction) ;

    BaseResultDTO<Map> getTaskCardAbstractStr(String token, String tenantId, Long processInstId, Object cardDataRequest, Integer maxLength, String refreshCardType);

    BaseResultDTO<Map<String, Object>> getCardBusinessMessage(String token, String tenantId, Object cardDataRequest);

    /**
     * Also takes tenantId before token; the ids to look up travel in CardDataParam, and results
     * nest under a String key and then two Long keys.
     */
    BaseResultDTO<Map<String, Map<Long, Map<Long, Map<String, Object>>>>> getBatchCardBusinessMessage(String tenantId, String token, CardDataParam cardDataParam);

    BaseResultDTO<Map<String, Object>> getTaskCardTitle(String token, String tenantId, Object cardDataRequest) ;

    BaseResultDTO<Map<String, Object>> getProjectCardDataByProjectDataAbstract(String token, Long processInstId, Object cardDataRequest);

    BaseResultDTO<Map<String, Object>> getProjectCardDataAbstract(String token, String tenantId, Long processInstId, Object cardDataRequest);

    BaseResultDTO<Map> getTaskCardLayoutAbstract(String token, String tenantId, Long taskId, Object cardDataRequest, String refreshCardType, Integer abstractLength, String contentType);

    BaseResultDTO<Map> getTaskCardLayoutAbstractUpToDate(String token, String tenantId, Long taskId, Object cardDataRequest, String refreshCardType);

    List<SubmitAction> generateProjectReassignAction(Map massage);

    List<SubmitAction> generateTaskReassignAction(Map massage);

    void clearCache(Long processInstId);

    Map<String, Object> getTmtask(String token, String tenantId, String type, String traceId, String tmaction);

    List<Map> getProjectPageSubmitActions(String token, String tenantId, Map<String, Object> tmAction, String bkFilterCode);

    BaseResultDTO<Map> getTaskCardAbstractStrBatch(String token, String data, String tenantId, Object metaData);

}
