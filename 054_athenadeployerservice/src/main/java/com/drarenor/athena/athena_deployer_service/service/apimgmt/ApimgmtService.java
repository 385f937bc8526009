/*
 * Declares five operations on API metadata. Every one takes a user id and an enterprise id. The
 * payloads are untyped fastjson arrays or objects, apart from the query, which takes a plain name.
 * Only the publish method and the query return data: a list of ApiMgmtBaseInfo and an
 * ApiAdvanceSearchInfo.
 */
package com.drarenor.athena.athena_deployer_service.service.apimgmt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiAdvanceSearchInfo;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtBaseInfo;

import java.util.List;

public interface ApimgmtService {

    /**
     * Receives the metadata as a raw JSONArray together with a list of app ids. Returns one
     * ApiMgmtBaseInfo list for the whole call.
     */
    List<ApiMgmtBaseInfo> publishActionMeataDataToApimgmt(JSONArray actionMeataDataArray, String userId, List<String> appIds , String enterpriseId);

    void deleteActionMeataDataInApimgmt(JSONObject deleteCustomDataParamDto, String userId, String enterpriseId);

    void deleteApiMetaData(JSONArray data, String userId, String enterpriseId);

    /**
     * Takes enterpriseId before userId, the reverse of every other method here. Because both are
     * Strings, swapping them still compiles.
     */
    ApiAdvanceSearchInfo queryApiVersionAndStatus(String enterpriseId, String userId, String name);

    void publishAppParamApi(JSONObject app, String userId, String enterpriseId);

}
