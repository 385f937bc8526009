/*
 * Declares the task and data operations the HTTP layer calls on the ATDM side: submitting single,
 * merged, cross-bk and return task actions; querying data by action; and moving recycle records
 * between expired, unexpired and deleted states. It also builds a QueryResultSet for an authored
 * user, retries a merged submission and clears a tenant's cache.
 */
package com.drarenor.athena.atmc.http.restful.atdm;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.domain.action.MergeSubmitActionDTO;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.http.restful.aglie.model.QueryDataByActionVO;
import com.drarenor.athena.atmc.http.restful.atdm.model.QueryResultSet;
import com.drarenor.athena.atmc.http.restful.atdm.model.RecycleRecordStateChangeDTO;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface AtdmService {
    Map submitTask(SubmitActionDTO submitActionVO);

    Map executeTask(SubmitActionDTO submitParams);

    BaseResultDTO queryByActionId(Map req);

    List<Map> submitMergeTask(List<SubmitActionDTO> taskDetails);

    List<Map> submitMergeTaskCrossBk(List<SubmitActionDTO> taskDetails);

    void markRecycleRecordExpired(RecycleRecordStateChangeDTO recycleDTO);

    void markRecycleRecordUnexpired(RecycleRecordStateChangeDTO recycleRecordStateChangeDTO);

    void markRecycleRecordDeleted(RecycleRecordStateChangeDTO recycleRecordStateChangeDTO);

    BaseResultDTO<JSONObject> getDataByAction(QueryDataByActionVO queryDataByActionVO);

    List<Map> submitReturnTask(List<SubmitActionDTO> submitActionDTOList);

    /**
     * The returned set groups QueryResult entries, each holding data rows and the API metadata
     * collections they came from.
     */
    QueryResultSet getResultSet(Map params, AuthoredUser authoredUser);

    List<Map> mergeTaskRetry(MergeSubmitActionDTO mergeSubmitActionDTO);

    void clearCache(Long tenantSid);
}
