/*
 * Declares runtime helpers for mechanisms. These handle BacklogVO to-do lists, filter data by
 * quantity or time conditions, call ESP APIs and control base data, and send single or batched
 * notices. Results are mostly Object, but the ESP calls return a Map and the time filter returns a
 * fastjson JSONArray.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.mechanism.BacklogVO;
import com.drarenor.athena.knowledgegraph.domain.mechanism.BatchNoticeVO;
import com.drarenor.athena.knowledgegraph.domain.mechanism.NoticeVO;
import com.drarenor.athena.mechanism.widgets.check.CheckAccordingToStandard;
import com.drarenor.athena.mechanism.widgets.condition.BusinessCondition;
import com.drarenor.athena.mechanism.widgets.condition.ByQuantityCondition;
import com.drarenor.athena.mechanism.widgets.condition.ByTimeCondition;

import java.util.List;
import java.util.Map;

public interface IMechanismEnhancementService extends DWService {
    Object postTaskInformPersonByEoc(String appCode, List<BacklogVO> mechanismToDoLists, String tenantId, String userId, String language) throws Exception;

    @AllowAnonymous
    Object postTaskBizData(String appCode, List<BacklogVO> mechanismToDoLists, String toDoAnalysisTableName, String language, CheckAccordingToStandard checkAccordingToStandard) throws DWBusinessException, Exception;

    Object postMessageHand(List<BacklogVO> param, String appCode, String tenantId);

    /**
     * Both filters take a raw List, so the element type is not checked at compile time.
     */
    Object postFilterByQuantity(List first, BusinessCondition businessCondition, ByQuantityCondition condition);

    /**
     * postControlBaseData has two overloads, one taking two strings and one taking a single
     * executeConditionParam.
     */
    Object postControlBaseData(String param, String param2) throws Exception;

    Map<String, Object> postInvokeEspApi(String url, List<Map<String, Object>> bodyMap) throws Exception;

    /**
     * The V2 call takes tenantId, userId, a request parameter map and a second map named
     * nullVauleFilterMap, instead of a URL and a body list.
     */
    Map<String, Object> postInvokeEspApiV2(String tenantId, String userId, Map<String, Object> espRequestParam, Map<String, Object> nullVauleFilterMap) throws Exception;

    JSONArray postFilterByTimeCondition(List second, BusinessCondition firstWidget, ByTimeCondition condition) throws DWBusinessException;

    /**
     * The three postSendNotice overloads differ widely. The first two take a list of maps with
     * tenantId and title; the second adds userName and a recipient list named to. The third takes
     * a NoticeVO, and only it declares Exception.
     */
    Object postSendNotice(List<Map<String, Object>> extra, String tenantId, String title, String userId);

    Object postSendNotice(List<Map<String, Object>> userId, String tenantId, String userName, String title, List<String> to);

    Object postSendNotice(NoticeVO noticeVO) throws Exception;

    /**
     * The batch send receives an explicit authorization string as an argument and carries
     * AllowAnonymous.
     */
    @AllowAnonymous
    Object postBatchSendNotice(List<BatchNoticeVO> list, String authorization) throws Exception;

    Object postControlBaseData(String executeConditionParam) throws Exception;
}
