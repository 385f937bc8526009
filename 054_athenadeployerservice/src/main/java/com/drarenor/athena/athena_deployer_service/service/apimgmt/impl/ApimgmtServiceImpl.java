/*
 * Publishes and deletes API definitions in a remote API management service, using JSON POST
 * requests built with fastjson and sent through Hutool's HttpUtil. A publish runs three stages in
 * a fixed order: each spec is saved (a search first picks the version and any needed pre-step),
 * then the saved list is submitted for review in one request, then the same list is confirmed
 * unless envMode is one of three listed test or dev modes. Every call sends the caller's token as
 * a "token" header, reads "response.code" from the reply and throws BusinessException carrying the
 * raw body when that code is not "000". Except for publishAppParamApi, the public entry points
 * first check the caller's base URL against the configured domain. The only state the methods
 * share is the injected moduleConfig and envMode; everything else is built per call.
 */
package com.drarenor.athena.athena_deployer_service.service.apimgmt.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.AdvanceSearchConditions;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiAdvanceSearchInfo;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiAdvanceSearchResponse;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtBaseInfo;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtCondition;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtDeleteModel;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtUpdateModel;
import com.drarenor.athena.athena_deployer_service.service.apimgmt.ApimgmtService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton with no mutable per-request fields, so concurrent calls share only the two
 * injected values.
 */
@Service
@Slf4j
public class ApimgmtServiceImpl implements ApimgmtService {

    /**
     * Supplies the apimgmt domain that checkApimgmtUrl compares caller-supplied URLs against.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * Resolved from the envMode property at startup; it decides whether the confirm stage runs
     * after review.
     */
    @Value("${envMode}")
    private String envMode;

    /**
     * Returns one ApiMgmtBaseInfo (apiName, modelComeFrom, version) for each API actually saved;
     * APIs that are listed in noPublishApis or lack apiMgmtModelSave are missing from it. A null
     * input returns an empty list after the URL check, with no HTTP traffic.
     */
    @Override
    public List<ApiMgmtBaseInfo> publishActionMeataDataToApimgmt(JSONArray publishActionMetaDataInfo, String token,List<String> noPublishApis,String apimgmtUrl) {
        this.checkApimgmtUrl(apimgmtUrl);
        if (publishActionMetaDataInfo == null){
            log.info("publishActionMeataDataToApimgmt, publishActionMetaDataInfo is null");
            return new ArrayList<>();
        }
        log.info("----------------开始保存数据");
        // The list returned here is the only input to the review and confirm stages, so any
        // version change made while saving (a confirmed API moved to its next version) is what
        // those later stages act on.
        List<ApiMgmtBaseInfo> apiMgmtBaseInfos = this.dealApiMgmtProcessSave(publishActionMetaDataInfo,token,noPublishApis,apimgmtUrl);
        log.info("----------------开始保存数据--完成");
        log.info("----------------开始送审");
        //修改状态从草稿变为送审状态
        this.dealApiMgmtProcessUpdate(apiMgmtBaseInfos,token,apimgmtUrl);
        log.info("----------------送审完成--完成");
        // Only the three listed modes skip confirmation; every other value, including unknown
        // ones, goes on to confirm.
        if(! (envMode.equals("HuaweiTest-TEST") || envMode.equals("AliTest-TEST") || envMode.equals("Huaweidev-dev") ) ) {
            log.info("--------------需要定版--开始定版--定版");
            // 审核成功后定版
            this.dealApiMgmtProcessConfirmed(apiMgmtBaseInfos, token,apimgmtUrl);
            log.info("----------------定版完成--完成");
        }
        log.info("update api mgmt success, apiName is list");
        return apiMgmtBaseInfos;
    }

    /**
     * 定版
     * @param apiUpdateList
     * @param token
     */
    private void dealApiMgmtProcessConfirmed(List<ApiMgmtBaseInfo> apiUpdateList,String token,String apimgmtUrl){
        // A null or empty list returns without a request, which happens when every input entry was
        // skipped.
        if (CollUtil.isEmpty(apiUpdateList)){
            log.info("update api mgmt apiUpdateList is null, not need to Confirmed");
            return;
        }

        List<ApiMgmtBaseInfo> apiSubmitList = new ArrayList<>();
        // Keeps entries whose modelComeFrom is blank or anything other than "bc"; for example
        // [a(null), b("bc"), c("x")] leaves [a, c] to be confirmed.
        for (ApiMgmtBaseInfo apiMgmtBaseInfo : apiUpdateList) {
            // 来源为 bc 的api不在此定版
            if (StringUtils.isBlank(apiMgmtBaseInfo.getModelComeFrom()) || !apiMgmtBaseInfo.getModelComeFrom().equals("bc")) {
                apiSubmitList.add(apiMgmtBaseInfo);
            }
        }
        // If every entry came from "bc", no confirm request is sent at all.
        if(CollUtil.isEmpty(apiSubmitList)){
            log.info("apiSubmitList api mgmt apiUpdateList is null, not need to Confirmed");
            return;
        }
        // All remaining APIs go out in a single request, so one non-"000" code fails the whole
        // batch.
        ApiMgmtUpdateModel apiMgmtUpdateModel = new ApiMgmtUpdateModel();
        apiMgmtUpdateModel.setApiList(apiSubmitList);
        String jsonUpdateRequest = JSON.toJSONString(apiMgmtUpdateModel);

        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        String confirmedUrl = apimgmtUrl + "/restful/standard/apimgmt/ApiComfirmed/Update";
        log.info("apiConfirmedUpdate api mgmt request is -->{}",jsonUpdateRequest);

        String confirmedResponse = HttpUtil.createPost(confirmedUrl)
                .addHeaders(headers)
                .body(jsonUpdateRequest)
                .execute()
                .body();
        log.info("apiConfirmedUpdate api mgmt response is -->{}",confirmedResponse);

        // The reply must be JSON holding a "response" object with a "code" field; the whole body
        // becomes the exception message on failure.
        JSONObject jsonObjectUpdateResponse = JSON.parseObject(confirmedResponse);
        JSONObject responseUpdate = jsonObjectUpdateResponse.getJSONObject("response");
        String updateCode = responseUpdate.getString("code");
        if (!"000".equals(updateCode)){
            throw new BusinessException(confirmedResponse);
        }
    }

    /**
     *更新为送审
     * @param apiUpdateList
     * @param token
     */
    private void dealApiMgmtProcessUpdate(List<ApiMgmtBaseInfo> apiUpdateList, String token,String apimgmtUrl) {
        // A null or empty list returns without a request; otherwise the whole list is sent in one
        // POST to the review endpoint.
        if (CollUtil.isEmpty(apiUpdateList)){
            log.info("update api mgmt apiUpdateList is null, no need to update");
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        String updateUrl = apimgmtUrl + "/restful/standard/apimgmt/ApiReview/Update";
        ApiMgmtUpdateModel apiMgmtUpdateModel = new ApiMgmtUpdateModel();
        // Each entry carries the apiName and the version chosen during save, so review targets
        // exactly the version that was just saved.
        apiMgmtUpdateModel.setApiList(apiUpdateList);
        String jsonUpdateRequest = JSON.toJSONString(apiMgmtUpdateModel);
        log.info("update api mgmt request is -->{}",jsonUpdateRequest);

        String updateResponse = HttpUtil.createPost(updateUrl)
                .body(jsonUpdateRequest)
                .addHeaders(headers)
                .execute()
                .body();
        log.info("update api mgmt update response is -->{}",updateResponse);

        // Same reply contract as the other calls: "000" in response.code means success, anything
        // else throws with the body.
        JSONObject jsonObjectUpdateResponse = JSON.parseObject(updateResponse);
        JSONObject responseUpdate = jsonObjectUpdateResponse.getJSONObject("response");
        String updateCode = responseUpdate.getString("code");
        if (!"000".equals(updateCode)){
            throw new BusinessException(updateResponse);
        }

    }

    /**
     * Handles entries one at a time: read apiMgmtModelSave, drop tenantId, skip names in
     * noPublishApis, search for the existing API, pick the version and pre-step from its status,
     * then save. A failure throws at once, so entries already saved stay saved on the remote and
     * later ones are not processed.
     */
    private List<ApiMgmtBaseInfo> dealApiMgmtProcessSave(JSONArray publishActionMetaDataInfo, String token,List<String> noPublishApis,String apimgmtUrl) {
        if (publishActionMetaDataInfo == null){
            log.info("publishActionMeataDataToApimgmt, publishActionMetaDataInfo is null");
            return new ArrayList<>();
        }
        // These headers are used only for the search request below; each helper builds its own
        // headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        List<ApiMgmtBaseInfo> apiUpdateList = new ArrayList<>();
        //将数据更新到apimgmt
        for(int i = 0; i < publishActionMetaDataInfo.size(); i++){
            ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
            // Each array element must be a JSON object holding "apiMgmtModelSave", "apiName" and,
            // optionally, "modelComeFrom".
            JSONObject jsonObject = publishActionMetaDataInfo.getJSONObject(i);
            JSONObject apiMgmtModelSaveJson = jsonObject.getJSONObject("apiMgmtModelSave");
            // 获取api创建来源
            String modelComeFrom = jsonObject.getString("modelComeFrom");
            // Entries without apiMgmtModelSave are skipped silently and do not appear in the
            // returned list.
            if(apiMgmtModelSaveJson != null){
                String tenantId = apiMgmtModelSaveJson.getString("tenantId");
                //写权限统一处理为空
                if(StringUtils.isNotBlank(tenantId)){
                    // The removal happens on the object that later becomes the save body, so no
                    // tenantId is sent with the spec.
                    apiMgmtModelSaveJson.remove("tenantId");
                }
                String apiName = jsonObject.getString("apiName");
                // The skip check runs after tenantId removal but before any request, so a skipped
                // API costs no search and no save.
                if(!CollectionUtils.isEmpty(noPublishApis) && noPublishApis.contains(apiName)){
                    log.info("The api {} does not need to publish api mgmt",apiName);
                    continue;
                }
                apiMgmtBaseInfo.setApiName(apiName);
                apiMgmtBaseInfo.setModelComeFrom(modelComeFrom);
                // 高级查询接口
                String advanceSearchUrl = apimgmtUrl + "/restful/standard/apimgmt/AdvanceSearchApiListOther/Get";
                List<ApiMgmtCondition> apiMgmtConditions = new ArrayList<>();
                ApiMgmtCondition apiMgmtCondition = new ApiMgmtCondition();
                apiMgmtCondition.setCondition("apiName");
                apiMgmtCondition.setEquation("equal");
                // eg:api_get_ing231939800440935
                apiMgmtCondition.setContent(apiName);
                apiMgmtConditions.add(apiMgmtCondition);
                AdvanceSearchConditions advanceSearchConditions = new AdvanceSearchConditions();
                advanceSearchConditions.setConditionList(apiMgmtConditions);
                String advanceSearchRequest = JSON.toJSONString(advanceSearchConditions);
                log.info("advanceSearch api mgmt request is -->{}",advanceSearchRequest);
                String advanceSearchResponse = HttpUtil.createPost(advanceSearchUrl)
                        .addHeaders(headers)
                        .body(advanceSearchRequest)
                        .execute()
                        .body();
                log.info("advanceSearch api mgmt response is -->{}",advanceSearchResponse);
                int status;
                List<ApiAdvanceSearchInfo> apiAdvanceSearchList = new ArrayList<>();
                // Jackson ignores unknown fields here; any parse failure becomes a
                // BusinessException with a fixed message, and the response body is lost. Because
                // the catch always throws, status is always assigned when execution continues.
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    ApiAdvanceSearchResponse apiAdvanceSearchResponse = objectMapper.readValue(advanceSearchResponse, new TypeReference<ApiAdvanceSearchResponse>() {});
                    status = apiAdvanceSearchResponse.getStatus();
                    ApiAdvanceSearchResponse.ApiAdvanceSearchResponseInfo apiAdvanceSearchResponseInfo = apiAdvanceSearchResponse.getResponse();
                    if (ObjectUtil.isNotEmpty(apiAdvanceSearchResponseInfo) && CollUtil.isNotEmpty(apiAdvanceSearchResponseInfo.getValue())){
                        apiAdvanceSearchList.addAll(apiAdvanceSearchResponseInfo.getValue());
                    }
                } catch (Exception exception) {
                    throw new BusinessException("解析-查询api结果异常");
                }
                // This status is the "status" field inside the body, not the HTTP status line;
                // only 200 passes.
                if (status != HttpStatus.OK.value()){
                    throw new BusinessException(advanceSearchResponse);
                }
                if (CollUtil.isNotEmpty(apiAdvanceSearchList)){
                    // Only the first search hit is used; any further hits for the same name are
                    // ignored.
                    ApiAdvanceSearchInfo apiAdvanceSearchInfo = apiAdvanceSearchList.get(0);
                    int approvedStatusCode = apiAdvanceSearchInfo.getApprovedStatusCode();
                    //临时之前有数据，最新版本的数据必须更新到正式用户，如果是虚拟用户删除api后重新建立
                    String apiBuildAcct = apiAdvanceSearchInfo.getApiBuildAcct();
                    // For a "virtual" build account, versions 1.1 and then 1.0 are deleted and the
                    // status is forced to 1, so the draft branch below saves again. The version
                    // still comes from the search result, so the new save reuses the version that
                    // was found.
                    if(apiBuildAcct.equals("virtual")){
                        log.info(apiName + " 是虚拟用户，先进行删除操作");
                        //删除可能的1.1创建的版本
                        this.dealApiMgmtDelete(apiName, "1.1",  token,apimgmtUrl);
                        //删除可能的1.0创建的版本
                        this.dealApiMgmtDelete(apiName, "1.0",  token,apimgmtUrl);
                        // 后边就按之前没有api走下来即可
                        approvedStatusCode = 1;
                    }
                    String version = apiAdvanceSearchInfo.getVersion();
                    apiMgmtBaseInfo.setVersion(version);
                    // 1 (draft) saves at the found version; 3 (development) first retrieves, then
                    // saves at the same version; 4 (confirmed) asks the service for the next
                    // version, saves with it and writes it into the record so review and confirm
                    // act on the new version. Any other code aborts the whole publish.
                    switch (approvedStatusCode) {
                        case 1:
                            log.info("api是草稿状态");
                            // The draft branch saves over the current version with no pre-step.
                            this.dealApiMgmtSave(apiMgmtModelSaveJson, version, token,apimgmtUrl);
                            break;
                        case 3:
                            log.info("api是开发状态，需要取回");
                            // Retrieve has to succeed before the save; a failing retrieve throws
                            // and the save is never attempted.
                            this.dealApiMgmtRetrieve(apiName, version, token,apimgmtUrl);
                            log.info("已取回");
                            this.dealApiMgmtSave(apiMgmtModelSaveJson, version, token,apimgmtUrl);
                            break;
                        case 4:
                            log.info("api已经定版，需要获取进版版本号再进版");
                            // The version returned by ApiVersion/Get replaces the searched version
                            // in both the save payload and the returned record.
                            String apiVersion = this.getApiVersion(apiName, token,apimgmtUrl);
                            apiMgmtBaseInfo.setVersion(apiVersion);
                            log.info("进版版本号={}",apiVersion);
                            this.dealApiMgmtSave(apiMgmtModelSaveJson, apiVersion, token,apimgmtUrl);
                            break;
                        default:
                            throw new BusinessException("解析-查询api结果的状态未知apiName=" + apiName);
                    }
                }else{
                    // No search hit means a first-time publish, always at version "1.0".
                    apiMgmtBaseInfo.setVersion("1.0");
                    log.info(apiName + "没有数据，第一次保存");
                    //保存apiname
                    this.dealApiMgmtSave(apiMgmtModelSaveJson, "1.0", token,apimgmtUrl);
                }
                // Reached only after a successful save, so the returned list holds only APIs that
                // were saved.
                apiUpdateList.add(apiMgmtBaseInfo);
            }

        }
        return apiUpdateList;
    }

    /**
     * Deletes one apiName/version pair with statusId 3; it is used only by the virtual-account
     * branch, which calls it twice, 1.1 before 1.0. A non-"000" reply throws and stops the
     * publish.
     */
    private void dealApiMgmtDelete(String apiName, String version, String token,String apimgmtUrl) {
        ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
        apiMgmtBaseInfo.setApiName(apiName);
        apiMgmtBaseInfo.setVersion(version);
        List<ApiMgmtBaseInfo> apiList = new ArrayList<>();
        apiList.add(apiMgmtBaseInfo);
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        String deleteUrl = apimgmtUrl + "/restful/standard/apimgmt/ApiDelete/Delete";

        ApiMgmtUpdateModel apiMgmtApiDelete = new ApiMgmtUpdateModel();
        // The delete request reuses ApiMgmtUpdateModel, whose apiList and statusId serialize into
        // the body.
        apiMgmtApiDelete.setApiList(apiList);
        apiMgmtApiDelete.setStatusId(3);
        String jsonRetrieveApi = JSON.toJSONString(apiMgmtApiDelete);
        log.info("ApiDelete api mgmt request is -->{}",jsonRetrieveApi);

        String deleteApiResponse = HttpUtil.createPost(deleteUrl)
                .body(jsonRetrieveApi)
                .addHeaders(headers)
                .execute()
                .body();
        log.info("ApiDelete api mgmt response is -->{}",deleteApiResponse);

        JSONObject jsonObjectResponse = JSON.parseObject(deleteApiResponse);
        JSONObject response = jsonObjectResponse.getJSONObject("response");
        String code = response.getString("code");
        if (!"000".equals(code)){
            throw new BusinessException(deleteApiResponse);
        }
        log.info("删除成功, apiName is -->{}", apiName);
    }

    //获取API版本
    private String getApiVersion(String apiName,String token,String apimgmtUrl){

        // The request body holds only apiName and an empty tenantId; no version is sent, and the
        // service picks the next one.
        ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
        apiMgmtBaseInfo.setApiName(apiName);
        apiMgmtBaseInfo.setTenantId("");
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        String getVersionUrl = apimgmtUrl + "/restful/standard/apimgmt/ApiVersion/Get";

        //调版本号接口
        String jsonStringRequest = JSON.toJSONString(apiMgmtBaseInfo);
        log.info("get version api mgmt request is -->{}",jsonStringRequest);
        String response = HttpUtil.createPost(getVersionUrl)
                .addHeaders(headers)
                .body(jsonStringRequest)
                .execute()
                .body();
        log.info("get version api mgmt response is -->{}",response);
        JSONObject jsonObjectResponse = JSON.parseObject(response);
        JSONObject response1 = jsonObjectResponse.getJSONObject("response");
        // A failing code throws before the version is read, so callers only ever get a version
        // from a successful reply.
        String code = response1.getString("code");
        if (!"000".equals(code)){
            throw new BusinessException(response);
        }
        // version: apimgmt 的进版版本号 (the next version after the API's latest one)
        String version = response1.getString("version");
        return version;
    }

    /**
     * Sends a one-entry list to the retrieve endpoint for a status-3 API; dealApiMgmtProcessSave
     * calls save right after it succeeds.
     */
    private void dealApiMgmtRetrieve(String apiName,String version,String token,String apimgmtUrl){
        ApiMgmtUpdateModel apiMgmtRetrieveModel = new ApiMgmtUpdateModel();
        List<ApiMgmtBaseInfo> apiList = new ArrayList<>();
        ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
        apiMgmtBaseInfo.setApiName(apiName);
        apiMgmtBaseInfo.setVersion(version);
        apiList.add(apiMgmtBaseInfo);

        apiMgmtRetrieveModel.setApiList(apiList);
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        String retrieveUrl = apimgmtUrl + "/restful/standard/apimgmt/ApiSpecRetrieve/Update";

        //取回
        String jsonStringRequest = JSON.toJSONString(apiMgmtRetrieveModel);
        log.info("retrieve api mgmt request is -->{}",jsonStringRequest);
        String response = HttpUtil.createPost(retrieveUrl)
                .addHeaders(headers)
                .body(jsonStringRequest)
                .execute()
                .body();
        log.info("retrieve api mgmt response is -->{}",response);

        JSONObject jsonObjectResponse = JSON.parseObject(response);
        JSONObject response1 = jsonObjectResponse.getJSONObject("response");
        String code = response1.getString("code");
        if (!"000".equals(code)){
            throw new BusinessException(response);
        }
        log.info("retrieve api mgmt success, apiName is -->{}", apiName);

    }
    /**
     * Writes apiVersion into the given JSON object itself before serializing, so the caller's
     * object holds that version afterwards. The apiName used in the log is read from the payload,
     * not passed in.
     */
    private void dealApiMgmtSave(JSONObject apiMgmtModelSaveJson,String version,String token,String apimgmtUrl){
        apiMgmtModelSaveJson.put("apiVersion", version);
        String apiName = apiMgmtModelSaveJson.getString("apiName");
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        // Every save goes to ApiSpec/Save, whatever status the API had; the version in the payload
        // decides which version is written.
        String saveUrl = apimgmtUrl + "/restful/standard/apimgmt/ApiSpec/Save";
        String jsonStringRequest = JSON.toJSONString(apiMgmtModelSaveJson);
        log.info("save api mgmt request is -->{}",jsonStringRequest);
        String response = HttpUtil.createPost(saveUrl)
                .addHeaders(headers)
                .body(jsonStringRequest)
                .execute()
                .body();
        log.info("save api mgmt response is -->{}",response);

        JSONObject jsonObjectResponse = JSON.parseObject(response);
        JSONObject response1 = jsonObjectResponse.getJSONObject("response");
        String code = response1.getString("code");
        // 异常错误
        if (!"000".equals(code)){
            throw new BusinessException(response);
        }
        log.info("保存成功, apiName is -->{}", apiName);
    }

    /**
     * Reads the "apiList" array, looks up each apiName's latest version and status, and builds one
     * delete request with statusId 1. Names with no search result and names with status 4
     * (confirmed) are left out; a missing or empty apiList only logs.
     */
    @Override
    public void deleteActionMeataDataInApimgmt(JSONObject publishActionMetaDataInfo,String token,String apimgmtUrl) {
        this.checkApimgmtUrl(apimgmtUrl);
        if (publishActionMetaDataInfo == null){
            log.info("deleteActionMeataDataInApimgmt, publishActionMetaDataInfo is null");
            return;
        }
        String uri = apimgmtUrl + "/restful/standard/apimgmt/ApiDelete/Delete";
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        ApiMgmtDeleteModel apiMgmtDeleteModel = new ApiMgmtDeleteModel();
        List<ApiMgmtBaseInfo> list = new ArrayList<>();
        JSONArray jsonArray = publishActionMetaDataInfo.getJSONArray("apiList");
        if(jsonArray != null && !jsonArray.isEmpty()){
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
                String apiName = jsonObject.getString("apiName");
                // Each name costs one search request before the single delete call; a search whose
                // body fails to parse yields null here, and that name is left out.
                ApiAdvanceSearchInfo apiAdvanceSearchInfo = this.queryApiVersionAndStatus(apiName, token,apimgmtUrl);
                if (apiAdvanceSearchInfo != null){
                    int approvedStatusCode = apiAdvanceSearchInfo.getApprovedStatusCode();
                    if (4 == approvedStatusCode){
                        log.info("do not delete confirmed api , apiName is = {}",apiName);
                    }else {
                        apiMgmtBaseInfo.setApiName(apiName);
                        // Deletion targets the latest version returned by the search, not any
                        // version supplied by the caller.
                        apiMgmtBaseInfo.setVersion(apiAdvanceSearchInfo.getVersion());
                        list.add(apiMgmtBaseInfo);
                    }
                }
            }
            apiMgmtDeleteModel.setStatusId(1);
            apiMgmtDeleteModel.setApiList(list);
            String jsonStringRequest = JSON.toJSONString(apiMgmtDeleteModel);
            log.info("deleteActionMeataDataInApimgmt api mgmt request is -->{}",jsonStringRequest);
            String response = HttpUtil.createPost(uri)
                    .addHeaders(headers)
                    .body(jsonStringRequest)
                    .execute()
                    .body();
            log.info("deleteActionMeataDataInApimgmt api mgmt response is -->{}",response);
            JSONObject jsonObjectDelResponse = JSON.parseObject(response);
            JSONObject responseDel = jsonObjectDelResponse.getJSONObject("response");
            String updateCode = responseDel.getString("code");
            if (!"000".equals(updateCode)){
                throw new BusinessException(response);
            }
            log.info("delete api mgmt success");
        }else {
            log.info("dpublishActionMetaDataInfo.getJSONArray is null");
        }
    }

    /**
     * Same filtering as deleteActionMeataDataInApimgmt, but the input is the array itself. A null
     * or empty input, or a list in which every name is unknown or confirmed, sends no delete
     * request.
     */
    @Override
    public void deleteApiMetaData(JSONArray publishActionMetaDataInfo,String token,String apimgmtUrl) {
        this.checkApimgmtUrl(apimgmtUrl);
        String uri = apimgmtUrl + "/restful/standard/apimgmt/ApiDelete/Delete";
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        ApiMgmtDeleteModel apiMgmtDeleteModel = new ApiMgmtDeleteModel();
        List<ApiMgmtBaseInfo> list = new ArrayList<>();
        if(null != publishActionMetaDataInfo && publishActionMetaDataInfo.size()>0){
            for (int i = 0; i < publishActionMetaDataInfo.size(); i++) {
                JSONObject jsonObject = publishActionMetaDataInfo.getJSONObject(i);
                ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
                String apiName = jsonObject.getString("apiName");
                ApiAdvanceSearchInfo apiAdvanceSearchInfo = this.queryApiVersionAndStatus(apiName, token,apimgmtUrl);
                if (apiAdvanceSearchInfo != null){
                    int approvedStatusCode = apiAdvanceSearchInfo.getApprovedStatusCode();
                    if (4 == approvedStatusCode){
                        log.info("do not delete confirmed api , apiName is = {}",apiName);
                    }else {
                        apiMgmtBaseInfo.setApiName(apiName);
                        apiMgmtBaseInfo.setVersion(apiAdvanceSearchInfo.getVersion());
                        list.add(apiMgmtBaseInfo);
                    }
                }
            }
        }
        // The delete call is made only when at least one deletable API remains.
        if (CollUtil.isNotEmpty(list)){
            apiMgmtDeleteModel.setStatusId(1);
            apiMgmtDeleteModel.setApiList(list);
            String jsonStringRequest = JSON.toJSONString(apiMgmtDeleteModel);
            log.info("deleteApiMetaData api mgmt request is -->{}",jsonStringRequest);
            String response = HttpUtil.createPost(uri)
                    .addHeaders(headers)
                    .body(jsonStringRequest)
                    .execute()
                    .body();
            log.info("deleteApiMetaData api mgmt response is -->{}",response);
            JSONObject jsonObjectDelResponse = JSON.parseObject(response);
            JSONObject responseDel = jsonObjectDelResponse.getJSONObject("response");
            String updateCode = responseDel.getString("code");
            if (!"000".equals(updateCode)){
                throw new BusinessException(response);
            }
            log.info("deleteApiMetaData success");
        }
    }

    /**
     * 查询apiName最新版本和状态
     * @param apiName
     * @param token
     * @return ApiAdvanceSearchInfo
     */
    @Override
    public ApiAdvanceSearchInfo queryApiVersionAndStatus(String apiName,String token,String apimgmtUrl){
        // Returns the first search hit, or null when there are no hits or the body cannot be
        // parsed. A parsed body whose status is not 200 throws instead, and the delete methods
        // take null to mean "nothing to delete".
        this.checkApimgmtUrl(apimgmtUrl);
        // 获取api版本号和状态
        Map<String, String> headers = new HashMap<>();
        headers.put("token",token);
        headers.put("Content-Type","application/json");
        // 高级查询接口
        String advanceSearchUrl = apimgmtUrl + "/restful/standard/apimgmt/AdvanceSearchApiListOther/Get";
        List<ApiMgmtCondition> apiMgmtConditions = new ArrayList<>();
        ApiMgmtCondition apiMgmtCondition = new ApiMgmtCondition();
        apiMgmtCondition.setCondition("apiName");
        apiMgmtCondition.setEquation("equal");
        // eg:api_get_ing231939800440935
        apiMgmtCondition.setContent(apiName);
        apiMgmtConditions.add(apiMgmtCondition);
        AdvanceSearchConditions advanceSearchConditions = new AdvanceSearchConditions();
        advanceSearchConditions.setConditionList(apiMgmtConditions);
        String advanceSearchRequest = JSON.toJSONString(advanceSearchConditions);
        log.info("advanceSearch api mgmt queryApiVersionAndStatus request is -->{}",advanceSearchRequest);
        String advanceSearchResponse = HttpUtil.createPost(advanceSearchUrl)
                .addHeaders(headers)
                .body(advanceSearchRequest)
                .execute()
                .body();
        log.info("advanceSearch api mgmt queryApiVersionAndStatus response is -->{}",advanceSearchResponse);
        int status;
        List<ApiAdvanceSearchInfo> apiAdvanceSearchList = new ArrayList<>();
        // Unlike the save path, a parse failure here is not an error: it is logged and null is
        // returned.
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            ApiAdvanceSearchResponse apiAdvanceSearchResponse = objectMapper.readValue(advanceSearchResponse, new TypeReference<ApiAdvanceSearchResponse>() {});
            status = apiAdvanceSearchResponse.getStatus();
            ApiAdvanceSearchResponse.ApiAdvanceSearchResponseInfo apiAdvanceSearchResponseInfo = apiAdvanceSearchResponse.getResponse();
            if (ObjectUtil.isNotEmpty(apiAdvanceSearchResponseInfo) && CollUtil.isNotEmpty(apiAdvanceSearchResponseInfo.getValue())){
                apiAdvanceSearchList.addAll(apiAdvanceSearchResponseInfo.getValue());
            }
        } catch (Exception exception) {
            log.info("get apiName is nothing!!!!!");
            return null;
        }
        if (status != HttpStatus.OK.value()){
            throw new BusinessException(advanceSearchResponse);
        }
        if (CollUtil.isEmpty(apiAdvanceSearchList)){
            return null;
        }else {
            ApiAdvanceSearchInfo apiAdvanceSearchInfo = apiAdvanceSearchList.get(0);
            return apiAdvanceSearchInfo;
        }
    }

    /**
     * A blank URL passes; a non-blank one must match the configured domain exactly as a string, so
     * even a trailing-slash difference is rejected.
     */
    private void checkApimgmtUrl(String apimgmtUrl) {
        if (StringUtils.isNotBlank(apimgmtUrl) && !StringUtils.equals(apimgmtUrl, moduleConfig.getApimgmt().getDomain())) {
            throw new BusinessException("apimgmtUrl is not the configured apimgmt domain: " + apimgmtUrl);
        }
    }

    /**
     * Publishes a single app-parameter API with the integration token and the given domain,
     * without the URL check. No hit: save with the model's own apiVersion, review, then confirm if
     * allowed. Status 1: review and confirm the existing version without saving. Status 3: confirm
     * only, and only outside the three listed modes. Status 4: nothing to do.
     */
    @Override
    public void publishAppParamApi(JSONObject apiMgmtModel,String apimgmtDomain,String apimgmtIntegrationToken) {
        // 获取api版本号和状态
        // 高级查询接口
        String advanceSearchUrl = apimgmtDomain + "/restful/standard/apimgmt/AdvanceSearchApiListOther/Get";
        List<ApiMgmtCondition> apiMgmtConditions = new ArrayList<>();
        ApiMgmtCondition apiMgmtCondition = new ApiMgmtCondition();
        apiMgmtCondition.setCondition("apiName");
        apiMgmtCondition.setEquation("equal");
        String apiName = apiMgmtModel.getString("apiName");
        apiMgmtCondition.setContent(apiName);
        apiMgmtConditions.add(apiMgmtCondition);
        AdvanceSearchConditions advanceSearchConditions = new AdvanceSearchConditions();
        advanceSearchConditions.setConditionList(apiMgmtConditions);
        String advanceSearchRequest = JSON.toJSONString(advanceSearchConditions);
        log.info("advanceSearch api mgmt request is -->{}",advanceSearchRequest);
        Map<String, String> headers = new HashMap<>();
        headers.put("token",apimgmtIntegrationToken);
        headers.put("Content-Type","application/json");
        String advanceSearchResponse = HttpUtil.createPost(advanceSearchUrl)
                .addHeaders(headers)
                .body(advanceSearchRequest)
                .execute()
                .body();
        log.info("advanceSearch api mgmt response is -->{}",advanceSearchResponse);
        // Here a parse failure throws, unlike queryApiVersionAndStatus, which returns null.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ApiAdvanceSearchResponse apiAdvanceSearchResponse = null;
        try {
            apiAdvanceSearchResponse = objectMapper.readValue(advanceSearchResponse, new TypeReference<ApiAdvanceSearchResponse>() {});
        }catch (Exception e){
            throw new BusinessException("解析-查询api结果异常");
        }
        int status = apiAdvanceSearchResponse.getStatus();
        if (status != HttpStatus.OK.value()){
            throw new BusinessException(advanceSearchResponse);
        }
        ApiAdvanceSearchResponse.ApiAdvanceSearchResponseInfo apiAdvanceSearchResponseInfo = apiAdvanceSearchResponse.getResponse();
        ApiAdvanceSearchInfo apiAdvanceSearchInfo = null;
        // Only the first hit is used; a missing or empty value list leaves apiAdvanceSearchInfo
        // null and selects the first-save branch.
        if (ObjectUtil.isNotEmpty(apiAdvanceSearchResponseInfo) && CollUtil.isNotEmpty(apiAdvanceSearchResponseInfo.getValue())){
            apiAdvanceSearchInfo = apiAdvanceSearchResponseInfo.getValue().get(0);
        }
        ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
        apiMgmtBaseInfo.setApiName(apiName);
        if (null == apiAdvanceSearchInfo){
            // The model's own apiVersion is passed back in, so the put inside dealApiMgmtSave
            // rewrites the value already there, and the same value is recorded for review and
            // confirm.
            this.dealApiMgmtSave(apiMgmtModel, apiMgmtModel.getString("apiVersion"), apimgmtIntegrationToken,apimgmtDomain);
            apiMgmtBaseInfo.setVersion(apiMgmtModel.getString("apiVersion"));
            this.dealApiMgmtProcessUpdate(Arrays.asList(apiMgmtBaseInfo), apimgmtIntegrationToken,apimgmtDomain);
            if(! (envMode.equals("HuaweiTest-TEST") || envMode.equals("AliTest-TEST") || envMode.equals("Huaweidev-dev") ) ) {
                log.info("--------------需要定版--开始定版--定版");
                // 审核成功后定版
                this.dealApiMgmtProcessConfirmed(Arrays.asList(apiMgmtBaseInfo), apimgmtIntegrationToken,apimgmtDomain);
                log.info("----------------定版完成--完成");
            }
            return;
        }
        int approvedStatusCode = apiAdvanceSearchInfo.getApprovedStatusCode();
        // None of these branches saves the spec again, so an existing API keeps its stored
        // definition and only its status moves forward.
        switch (approvedStatusCode) {
            case 1:
                apiMgmtBaseInfo.setVersion(apiAdvanceSearchInfo.getVersion());
                this.dealApiMgmtProcessUpdate(Arrays.asList(apiMgmtBaseInfo), apimgmtIntegrationToken,apimgmtDomain);
                if(! (envMode.equals("HuaweiTest-TEST") || envMode.equals("AliTest-TEST") || envMode.equals("Huaweidev-dev") ) ) {
                    log.info("--------------需要定版--开始定版--定版");
                    // 审核成功后定版
                    this.dealApiMgmtProcessConfirmed(Arrays.asList(apiMgmtBaseInfo), apimgmtIntegrationToken,apimgmtDomain);
                    log.info("----------------定版完成--完成");
                }
                break;
            case 3:
                if(! (envMode.equals("HuaweiTest-TEST") || envMode.equals("AliTest-TEST") || envMode.equals("Huaweidev-dev") ) ) {
                    // The version is set only inside the condition because in the three listed
                    // modes nothing is sent for status 3.
                    apiMgmtBaseInfo.setVersion(apiAdvanceSearchInfo.getVersion());
                    log.info("--------------需要定版--开始定版--定版");
                    // 审核成功后定版
                    this.dealApiMgmtProcessConfirmed(Arrays.asList(apiMgmtBaseInfo), apimgmtIntegrationToken,apimgmtDomain);
                    log.info("----------------定版完成--完成");
                }
                break;
            case 4:
                // 已定版，不需要做处理
                log.info("--------------应用参数api已经定版-----------------");
                return;
            default:
                throw new BusinessException("解析-查询api结果的状态未知apiName=" + apiName);
        }
    }
}
