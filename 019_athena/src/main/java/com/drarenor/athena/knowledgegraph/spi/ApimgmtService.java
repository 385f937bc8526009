/*
 * Publishes action metadata to a remote API management service over HTTP POST, and removes entries
 * from it. Publishing runs three phases in order: for each array element that carries an
 * "apiMgmtModelSave" object, a delete and then a save are sent for its name and version; the
 * collected name/version list then goes to the review endpoint and, depending on envMode, to the
 * confirm endpoint. Deletion first runs an advanced search per name to learn its version and
 * status, then sends one batch delete. Every request carries the caller's token and a JSON content
 * type on a path appended to apimgmtUrl. All calls except the advanced search treat a
 * response.code other than "000" as failure and throw BusinessException with the raw body.
 */
package com.drarenor.athena.knowledgegraph.spi;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.knowledgegraph.dto.apimgmt.AdvanceSearchConditions;
import com.drarenor.athena.knowledgegraph.dto.apimgmt.ApiAdvanceSearchInfo;
import com.drarenor.athena.knowledgegraph.dto.apimgmt.ApiAdvanceSearchResponse;
import com.drarenor.athena.knowledgegraph.dto.apimgmt.ApiMgmtBaseInfo;
import com.drarenor.athena.knowledgegraph.dto.apimgmt.ApiMgmtCondition;
import com.drarenor.athena.knowledgegraph.dto.apimgmt.ApiMgmtDeleteModel;
import com.drarenor.athena.knowledgegraph.dto.apimgmt.ApiMgmtUpdateModel;
import com.drarenor.athena.knowledgegraph.support.BusinessException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose only fields are the two injected settings, so calls share no mutable
 * state and each request builds its own headers and body.
 */
@Service
public class ApimgmtService {

    private static final Logger log = LoggerFactory.getLogger(ApimgmtService.class);

    /**
     * Endpoint paths that begin with "/" are concatenated directly onto this value, so it is used
     * as a bare prefix with no normalisation.
     */
    @Value("${apimgmtUrl}")
    private String apimgmtUrl; //接口管理url

    /**
     * Read only by the publish flow, to decide whether the confirm phase runs.
     */
    @Value("${envMode}")
    private String envMode; //部署名称

    /**
     * publish action meatData to apimgmt
     */
    public void publishActionMeataDataToApimgmt(JSONArray publishActionMetaDataInfo, String token) {

    	// A null array returns before any HTTP call; an empty array passes this check but yields
    	// an empty list, and the review and confirm phases then return early on that empty list.
    	if (publishActionMetaDataInfo == null) {
    		log.info("publishActionMeataDataToApimgmt, publishActionMetaDataInfo is null");
    		return ;
    	}

    	log.info("----------------开始保存数据");
	    // Each element is deleted and saved before the next is read, so an exception partway
	    // through leaves earlier elements already saved remotely while later ones are untouched
	    // and no review is sent.
	    List<ApiMgmtBaseInfo> apiMgmtBaseInfos =  dealApiMgmtProcessSave(publishActionMetaDataInfo, token);
	    log.info("----------------开始保存数据--完成");

        log.info("----------------开始送审");
        // Review must follow the save phase because its body is exactly the name/version pairs the
        // save phase returned.
        dealApiMgmtProcessUpdate(apiMgmtBaseInfos, token);
        log.info("----------------送审完成--完成");


        //huaweiTest 以及 aliTest 不需要定版步骤
        if(!envMode.equals("HuaweiTest-TEST") && !envMode.equals("AliTest-PAAS")){
            log.info("--------------需要定版--开始定版--定版");
            dealApiMgmtProcessConfirmed(apiMgmtBaseInfos, token);
            log.info("----------------定版完成--完成");
        }

        log.info("update api mgmt success, apiName is list");

    }

    /**
     * Sends the same list shape as the review phase, an ApiMgmtUpdateModel wrapping the
     * name/version pairs, but to the confirm endpoint.
     */
    private void dealApiMgmtProcessConfirmed(List<ApiMgmtBaseInfo> apiUpdateList, String token) {
        if (CollUtil.isEmpty(apiUpdateList)) {
            log.info("update api mgmt apiUpdateList is null, not need to Confirmed");
            return;
        }
        ApiMgmtUpdateModel apiMgmtUpdateModel = new ApiMgmtUpdateModel();
        apiMgmtUpdateModel.setApiList(apiUpdateList);
        String jsonUpdateRequest = JSON.toJSONString(apiMgmtUpdateModel);
        String domain = apimgmtUrl;
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        String confirmedUrl = domain + "/restful/standard/apimgmt/ApiComfirmed/Update";
        log.info("apiConfirmedUpdate api mgmt request is -->{}", jsonUpdateRequest);
        String confirmedResponse = HttpUtil.createPost(confirmedUrl).addHeaders(headers).body(jsonUpdateRequest).execute().body();
        log.info("apiConfirmedUpdate api mgmt response is -->{}", confirmedResponse);
        // Success is judged only from the "code" inside the "response" object, not from the HTTP
        // status line.
        JSONObject jsonObjectUpdateResponse = JSON.parseObject(confirmedResponse);
        JSONObject responseUpdate = jsonObjectUpdateResponse.getJSONObject("response");
        String updateCode = responseUpdate.getString("code");
        if (!"000".equals(updateCode)) {
            throw new BusinessException(confirmedResponse);
        }
    }

    /**
     * Posts the saved name/version pairs in one request to the review endpoint; an empty or null
     * list sends nothing.
     */
    private void dealApiMgmtProcessUpdate(List<ApiMgmtBaseInfo> apiUpdateList, String token) {
        if (CollUtil.isEmpty(apiUpdateList)) {
            log.info("update api mgmt apiUpdateList is null, no need to update");
            return;
        }
        String domain = apimgmtUrl;
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        String updateUrl = domain + "/restful/standard/apimgmt/ApiReview/Update";
        ApiMgmtUpdateModel apiMgmtUpdateModel = new ApiMgmtUpdateModel();
        apiMgmtUpdateModel.setApiList(apiUpdateList);
        String jsonUpdateRequest = JSON.toJSONString(apiMgmtUpdateModel);
        log.info("update api mgmt request is -->{}", jsonUpdateRequest);
        String updateResponse = HttpUtil.createPost(updateUrl).body(jsonUpdateRequest).addHeaders(headers).execute().body();
        log.info("update api mgmt update response is -->{}", updateResponse);
        JSONObject jsonObjectUpdateResponse = JSON.parseObject(updateResponse);
        JSONObject responseUpdate = jsonObjectUpdateResponse.getJSONObject("response");
        String updateCode = responseUpdate.getString("code");
        if (!"000".equals(updateCode)) {
            throw new BusinessException(updateResponse);
        }
    }

    /**
     * Produces one ApiMgmtBaseInfo per element that has an "apiMgmtModelSave" object; elements
     * without it are skipped and are absent from the returned list.
     */
    private List<ApiMgmtBaseInfo> dealApiMgmtProcessSave(JSONArray publishActionMetaDataInfo, String token) {
        if (publishActionMetaDataInfo == null) {
            log.info("publishActionMeataDataToApimgmt, publishActionMetaDataInfo is null");
            return new ArrayList<>();
        }
        String domain = apimgmtUrl;
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        List<ApiMgmtBaseInfo> apiUpdateList = new ArrayList<>();
        for (int i = 0; i < publishActionMetaDataInfo.size(); i ++) {
            ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
            JSONObject jsonObject = publishActionMetaDataInfo.getJSONObject(i);
            JSONObject apiMgmtModelSaveJson = jsonObject.getJSONObject("apiMgmtModelSave");
            if (apiMgmtModelSaveJson != null) {
                // tenantId is removed from the save payload only when it is non-blank; a blank
                // value stays in the body sent to the save endpoint.
                String tenantId = apiMgmtModelSaveJson.getString("tenantId");
                if (StringUtils.isNotBlank(tenantId)) {
                    apiMgmtModelSaveJson.remove("tenantId");
                }
                // Name and version come from the outer element, not from the save payload.
                // Example: {"apiName":"a","apiMgmtModelSave":{...}} with no "version" key gives
                // name "a" and version "1.0".
                String apiName = jsonObject.getString("apiName");
                String version = jsonObject.getString("version");
                if (null == version) {
                    version = "1.0";
                }
                apiMgmtBaseInfo.setApiName(apiName);

                //2 如果有即进行删除操作
                dealApiMgmtDelete(apiName, version, token);

                apiMgmtBaseInfo.setVersion(version);
                log.info(apiName + "没有数据，第一次保存");
                //1、save接口
                dealApiMgmtSave(apiMgmtModelSaveJson, version, token);
                apiUpdateList.add(apiMgmtBaseInfo);
            }
        }
        return apiUpdateList;
    }

    /**
     * Builds a one-entry list for this name and version and sends it with statusId 3, unlike the
     * batch delete in deleteActionMeataDataInApimgmt, which uses statusId 1.
     */
    private void dealApiMgmtDelete(String apiName, String version, String token) {
        ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
        apiMgmtBaseInfo.setApiName(apiName);
        apiMgmtBaseInfo.setVersion(version);
        List<ApiMgmtBaseInfo> apiList = new ArrayList<>();
        apiList.add(apiMgmtBaseInfo);
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        String domain = apimgmtUrl;
        String deleteUrl = domain + "/restful/standard/apimgmt/ApiDelete/Delete";
        ApiMgmtUpdateModel apiMgmtApiDelete = new ApiMgmtUpdateModel();
        apiMgmtApiDelete.setApiList(apiList);
        apiMgmtApiDelete.setStatusId(3);
        String jsonRetrieveApi = JSON.toJSONString(apiMgmtApiDelete);
        log.info("ApiDelete api mgmt request is -->{}", jsonRetrieveApi);

        String  deleteApiResponse = HttpUtil.createPost(deleteUrl).body(jsonRetrieveApi).addHeaders(headers).execute().body();

        log.info("ApiDelete api mgmt response is -->{}", deleteApiResponse);
        JSONObject jsonObjectResponse = JSON.parseObject(deleteApiResponse);
        JSONObject response1 = jsonObjectResponse.getJSONObject("response");
        String code = response1.getString("code");
        if (!"000".equals(code)) {
            throw new BusinessException(deleteApiResponse);
        }
        log.info("删除成功, apiName is -->{}", apiName);
    }

    /**
     * Posts only the name, with an empty tenantId, and returns response.version as given; that
     * value is null when the reply has no "version" key.
     */
    private String getApiVersion(String apiName, String token) {
        ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
        apiMgmtBaseInfo.setApiName(apiName);
        apiMgmtBaseInfo.setTenantId("");
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        String domain = apimgmtUrl;
        String getVersionUrl = domain + "/restful/standard/apimgmt/ApiVersion/Get";
        String jsonStringRequest = JSON.toJSONString(apiMgmtBaseInfo);
        log.info("get version api mgmt request is -->{}", jsonStringRequest);
        String response = HttpUtil.createPost(getVersionUrl).addHeaders(headers).body(jsonStringRequest).execute().body();
        log.info("get version api mgmt response is -->{}", response);
        JSONObject jsonObjectResponse = JSON.parseObject(response);
        JSONObject response1 = jsonObjectResponse.getJSONObject("response");
        String code = response1.getString("code");
        if (!"000".equals(code)) {
            throw new BusinessException(response);
        }
        String version = response1.getString("version");
        return version;
    }

    /**
     * 调用apimgmt-ApiSpecRetrieve.Update接口
     */
    private void dealApiMgmtRetrieve(String apiName, String version, String token) {
        // Wraps the single name/version pair in the same list model used for review and confirm,
        // then posts it to the spec-retrieve endpoint.
        ApiMgmtUpdateModel apiMgmtRetrieveModel = new ApiMgmtUpdateModel();
        List<ApiMgmtBaseInfo> apiList = new ArrayList<>();
        ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
        apiMgmtBaseInfo.setApiName(apiName);
        apiMgmtBaseInfo.setVersion(version);
        apiList.add(apiMgmtBaseInfo);
        apiMgmtRetrieveModel.setApiList(apiList);
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        String domain = apimgmtUrl;
        String retrieveUrl = domain + "/restful/standard/apimgmt/ApiSpecRetrieve/Update";
        String jsonStringRequest = JSON.toJSONString(apiMgmtRetrieveModel);
        log.info("retrieve api mgmt request is -->{}", jsonStringRequest);
        String response = HttpUtil.createPost(retrieveUrl).addHeaders(headers).body(jsonStringRequest).execute().body();

        log.info("retrieve api mgmt response is -->{}", response);
        JSONObject jsonObjectResponse = JSON.parseObject(response);
        JSONObject response1 = jsonObjectResponse.getJSONObject("response");
        String code = response1.getString("code");
        if (!"000".equals(code)) {
            throw new BusinessException(response);
        }

        log.info("retrieve api mgmt success, apiName is -->{}", apiName);
    }

    /**
     * 调用apimgmt-ApiSpecSave接口
     */
    private void dealApiMgmtSave(JSONObject apiMgmtModelSaveJson, String version, String token) {
        // apiVersion is written into the payload before serialising, replacing any apiVersion key
        // it already had, so the saved spec always carries the version chosen by the caller.
        apiMgmtModelSaveJson.put("apiVersion", version);
        String apiName = apiMgmtModelSaveJson.getString("apiName");
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        String domain = apimgmtUrl;
        String saveUrl = domain + "/restful/standard/apimgmt/ApiSpec/Save";
        String jsonStringRequest = JSON.toJSONString(apiMgmtModelSaveJson);
        log.info("save api mgmt request is -->{}", jsonStringRequest);
        String response = HttpUtil.createPost(saveUrl).addHeaders(headers).body(jsonStringRequest).execute().body();
        log.info("save api mgmt response is -->{}", response);
        JSONObject jsonObjectResponse = JSON.parseObject(response);
        JSONObject response1 = jsonObjectResponse.getJSONObject("response");
        String code = response1.getString("code");
        if (!"000".equals(code)) {
            throw new BusinessException(response);
        }
        log.info("保存成功, apiName is -->{}", apiName);
    }

    /**
     * 删除接口中心中的数据
     */
    public void deleteActionMeataDataInApimgmt(JSONObject publishActionMetaDataInfo, String token) {
        // A null argument returns before building any request.
        if (publishActionMetaDataInfo == null) {
            log.info("deleteActionMeataDataInApimgmt, publishActionMetaDataInfo is null");
            return;
        }
        String domain = apimgmtUrl;
        String uri = domain + "/restful/standard/apimgmt/ApiDelete/Delete";
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        ApiMgmtDeleteModel apiMgmtDeleteModel = new ApiMgmtDeleteModel();
        List<ApiMgmtBaseInfo> list = new ArrayList<ApiMgmtBaseInfo>();
        JSONArray jsonArray = publishActionMetaDataInfo.getJSONArray("apiList");
        // An absent or empty "apiList" returns without calling the remote service at all.
        if(jsonArray==null || jsonArray.size()==0){
            log.info("dpublishActionMetaDataInfo.getJSONArray is null");
            return;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
            String apiName = jsonObject.getString("apiName");
            // One search request is sent per name; a null result, from a parse failure or from no
            // match, leaves the name out of the delete silently.
            ApiAdvanceSearchInfo apiAdvanceSearchInfo = queryApiVersionAndStatus(apiName, token);
            if(apiAdvanceSearchInfo!=null){
                int approvedStatusCode = apiAdvanceSearchInfo.getApprovedStatusCode();
                // Only status code 4 is excluded here, and any other code is queued for deletion
                // using the version reported by the search, not one supplied by the caller.
                if(4 == approvedStatusCode){//已上架或测试中 的接口不执行删除
                    log.info("do not delete confirmed api , apiName is = {}", apiName);
                }else{
                    apiMgmtBaseInfo.setApiName(apiName);
                    apiMgmtBaseInfo.setVersion(apiAdvanceSearchInfo.getVersion());
                    list.add(apiMgmtBaseInfo);
                }
            }
        }

        // The request is sent even when every name was filtered out, so the body can carry an
        // empty apiList.
        apiMgmtDeleteModel.setStatusId(1);
        apiMgmtDeleteModel.setApiList(list);
        String jsonStringRequest = JSON.toJSONString(apiMgmtDeleteModel);
        log.info("deleteActionMeataDataInApimgmt api mgmt request is -->{}", jsonStringRequest);
        String response = HttpUtil.createPost(uri).addHeaders(headers).body(jsonStringRequest).execute().body();
        log.info("deleteActionMeataDataInApimgmt api mgmt response is -->{}", response);
        JSONObject jsonObjectDelResponse = JSON.parseObject(response);
        JSONObject responseDel = jsonObjectDelResponse.getJSONObject("response");
        String updateCode = responseDel.getString("code");
        if (!"000".equals(updateCode)) {
            throw new BusinessException(response);
        }
        log.info("delete api mgmt success");
    }

    /**
     * 根据apiName 高级搜索ApiVersion接口
     */
    private ApiAdvanceSearchInfo queryApiVersionAndStatus(String apiName, String token) {
        Map<String, String> headers  = new HashMap<>();
        headers.put("token", token);
        headers.put("Content-Type", "application/json");
        String domain = apimgmtUrl;
        String advanceSearchUrl = domain + "/restful/standard/apimgmt/AdvanceSearchApiList/Get";
        List<ApiMgmtCondition> apiMgmtConditions = new ArrayList<>();
        ApiMgmtCondition apiMgmtCondition = new ApiMgmtCondition();
        apiMgmtCondition.setCondition("apiName");
        apiMgmtCondition.setEquation("equal");
        apiMgmtCondition.setContent(apiName);
        apiMgmtConditions.add(apiMgmtCondition);
        AdvanceSearchConditions advanceSearchConditions = new AdvanceSearchConditions();
        advanceSearchConditions.setConditionList(apiMgmtConditions);
        String advanceSearchRequest = JSON.toJSONString(advanceSearchConditions);
        log.info("advanceSearch api mgmt request is -->{}", advanceSearchRequest);
        String advanceSearchResponse = HttpUtil.createPost(advanceSearchUrl).addHeaders(headers).body(advanceSearchRequest).execute().body();
        log.info("advanceSearch api mgmt response is -->{}", advanceSearchResponse);

        // Stays 0 only when parsing fails, and that path returns null before the status check.
        int status = 0;
        List<ApiAdvanceSearchInfo> apiAdvanceSearchList = new ArrayList<>();
        // Unknown JSON properties are ignored so that only status and the response list need to
        // match the DTO; any exception while parsing is logged and turned into null, which the
        // caller treats the same as "not found".
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            ApiAdvanceSearchResponse apiAdvanceSearchResponse = objectMapper.readValue(advanceSearchResponse, new TypeReference<ApiAdvanceSearchResponse>(){});
            status = apiAdvanceSearchResponse.getStatus();
            apiAdvanceSearchList = apiAdvanceSearchResponse.getResponse();
        }catch (Exception exception){
            log.info("get apiName is nothing!!!!!");
            return null;
        }
        // A reply that parses but reports a status other than 200 throws instead of returning
        // null, so callers see an error rather than a skipped name.
        if(status!=200){
            throw new BusinessException(advanceSearchResponse);
        }

        if(CollUtil.isEmpty(apiAdvanceSearchList)){
            return null;
        }
        // Only the first match is used. Example: a search returning two entries for "a", versions
        // "1.0" then "2.0", gives "1.0" and the approval status of that entry.
        return apiAdvanceSearchList.get(0);
    }
}
