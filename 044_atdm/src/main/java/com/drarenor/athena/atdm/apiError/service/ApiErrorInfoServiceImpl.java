/*
 * Stores request work items in a MongoDB collection and, when an error callback arrives, forwards
 * the callback's error list through the ATMC service and marks the stored record.
 * insertRequestWorkItem writes a document with status 0 and timestamps. callBackApiErrorInfo finds
 * that document by reqId, using the user's tenant id as the collection name. It then pulls
 * error_info out of the callback JSON, sends it with sendApiErrorInfo, and lets updateDataStatus
 * set status 1 and errorInfo. A callback therefore only succeeds for a record inserted earlier
 * under the tenant-id collection, with ptmBacklogId, ptmWorkItemId and apiName present.
 */
package com.drarenor.athena.atdm.apiError.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.action.dto.ApiErrorInlfoDTO;
import com.drarenor.athena.atdm.action.gateway.ApiErrorInfoService;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.action.gateway.MongodbService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ApiErrorInfoServiceImpl implements ApiErrorInfoService {

    private static final Logger log = LoggerFactory.getLogger(ApiErrorInfoServiceImpl.class);

    @Autowired
    private MongodbService mongodbService;

    @Autowired
    @Qualifier("espRequestWorkItemTemplate")
    private MongoTemplate espRequestWorkItemTemplate;

    @Autowired
    private AtmcService atmcService;

    /**
     * Document key for the error list; it is shared by the update in updateDataStatus and the map
     * that callBackApiErrorInfo builds.
     */
    private static String ERROR_INFO = "errorInfo";

    @Override
    public void insertRequestWorkItem(String collectionName, Map<String, Object> dataMap){
        // An empty collection name is only logged and the call returns quietly, so callers get no
        // exception or other signal.
        if(StringUtils.isEmpty(collectionName)){
            log.error("insertRequestWorkItem:collectionName is null");
            return;
        }
        // checkData returns true when the map is unusable, so the insert is skipped when the map
        // is empty or lacks any of the three key fields.
        if(checkData(dataMap)){
            log.error("insertRequestWorkItem-dataMap:{}", JsonUtils.objectToString(dataMap));
            return;
        }
        // These are the three fields that updateDataStatus later matches on, each given the value
        // 1, and they are passed to createCollectionLock before the insert.
        Map<String, Object> indexMap = new HashMap<>();
        indexMap.put("reqId",1);
        indexMap.put("ptmBacklogId",1);
        indexMap.put("ptmWorkItemId",1);
        mongodbService.createCollectionLock(espRequestWorkItemTemplate,collectionName,indexMap);
        // The caller's map is changed in place; status 0 marks a fresh record and becomes 1 once a
        // callback has run updateDataStatus.
        dataMap.put("status",0);
        dataMap.put("createTime", LocalDateTime.now());
        dataMap.put("modifyTime", LocalDateTime.now());
        mongodbService.insert(espRequestWorkItemTemplate,dataMap,collectionName);
    }

    @Override
    public void updateDataStatus(String collectionName, Map<String, Object> dataMap){
        if(StringUtils.isEmpty(collectionName)){
            log.error("updateDataStatus:collectionName is null");
            return;
        }
        if(checkData(dataMap)){
            log.error("updateDataStatus-dataMap:{}",JsonUtils.objectToString(dataMap));
            return;
        }
        // All three key fields must match exactly, so a record is identified by reqId together
        // with both ptm ids, not by reqId alone.
        Query query = Query.query(Criteria.where("reqId").is(dataMap.get("reqId"))
                .and("ptmBacklogId").is(dataMap.get("ptmBacklogId"))
                .and("ptmWorkItemId").is(dataMap.get("ptmWorkItemId"))
        );
        Update update = new Update();
        // If the map has no errorInfo entry, the field is set to null in the document.
        update.set(ERROR_INFO, dataMap.get(ERROR_INFO));
        update.set("status",1);
        update.set("modifyTime", LocalDateTime.now());
        // Only the first matching document is updated when several share the same three keys.
        mongodbService.updateFirst(espRequestWorkItemTemplate,collectionName,query,update);
    }

    @Override
    public Map<String, Object> queryDataByReqId(String collectionName,String reqId){
        // Only reqId is checked here; the collection name is passed on as given.
        if(StringUtils.isEmpty(reqId)){
            throw BusinessException.create(ErrorCodeEnum.API_ERR_PARAM_IS_NULL.getErrCode(),"reqId is null");
        }
        Query query = Query.query(Criteria.where("reqId").is(reqId));
        List<Map> list = mongodbService.query(espRequestWorkItemTemplate,collectionName,query);
        if(CollectionUtils.isNotEmpty(list)){
            // If several documents share the reqId, the first one returned is used; the method
            // returns null when none match.
            return list.get(0);
        }
        return null;
    }

    @Override
    public void sendApiErrorInfo(List<Object> errorInfos,Long ptmBacklogId,Long ptmWorkItemId,String ApiName) {
        // An empty or null error list sends nothing, but callBackApiErrorInfo still goes on to
        // update the record's status.
        if(CollectionUtils.isEmpty(errorInfos)){
            return;
        }
        ApiErrorInlfoDTO apiErrorInlfoDTO = new ApiErrorInlfoDTO();
        apiErrorInlfoDTO.setErrorInfos(errorInfos);
        apiErrorInlfoDTO.setPtmBacklogId(ptmBacklogId);
        apiErrorInlfoDTO.setPtmWorkItemId(ptmWorkItemId);
        apiErrorInlfoDTO.setApiName(ApiName);
        atmcService.sendApiErrorInfoMq(apiErrorInlfoDTO);
    }

    @Override
    public void callBackApiErrorInfo(AuthoredUser user,String reqId, String data) {
        // The log line runs before validation, so calls that are rejected are still recorded.
        log.info("callBackApiErrorInfo-reqId:{}，user:{}，data:{}",reqId, JsonUtils.objectToString(user),JsonUtils.objectToString(data));
        if(StringUtils.isEmpty(reqId)){
            throw BusinessException.create(ErrorCodeEnum.API_ERR_PARAM_IS_NULL.getErrCode(),"reqId is null");
        }
        if(null == user ){
            throw BusinessException.create(ErrorCodeEnum.API_ERR_PARAM_IS_NULL.getErrCode(),"user is null");
        }
        // The tenant id doubles as the collection name, so it must equal the name used when the
        // record was inserted.
        Map<String, Object> requestWorkItemData = queryDataByReqId(user.getTenantId(), reqId);
        if(MapUtils.isEmpty(requestWorkItemData)){
            throw BusinessException.create(ErrorCodeEnum.API_ERR_PARAM_IS_NULL.getErrCode(),"requestWorkItemData is null");
        }
        // A stored record without ptmBacklogId or ptmWorkItemId makes toString throw
        // NullPointerException; values are parsed from their text, so a stored 12 becomes 12L.
        Long ptmBacklogId = Long.valueOf(requestWorkItemData.get("ptmBacklogId").toString());
        Long ptmWorkItemId = Long.valueOf(requestWorkItemData.get("ptmWorkItemId").toString());
        // A missing apiName becomes the literal text "null" rather than a null reference.
        String apiName = String.valueOf(requestWorkItemData.get("apiName"));
        List<Object> errorInfos = getErrorInfos(data);
        sendApiErrorInfo(errorInfos, ptmBacklogId, ptmWorkItemId,apiName);
        Map<String, Object> mongoMap = new HashMap<>();
        mongoMap.put("reqId",reqId);
        mongoMap.put("ptmBacklogId",ptmBacklogId);
        mongoMap.put("ptmWorkItemId",ptmWorkItemId);
        mongoMap.put(ERROR_INFO,errorInfos);
        this.updateDataStatus(user.getTenantId(),mongoMap);
    }

    /**
     * True means invalid: for example, a map containing only reqId and ptmBacklogId returns true
     * because ptmWorkItemId is missing.
     */
    private boolean checkData(Map<String, Object> dataMap) {
        return  MapUtils.isEmpty(dataMap)
                || !dataMap.containsKey("reqId")
                || !dataMap.containsKey("ptmWorkItemId")
                || !dataMap.containsKey("ptmBacklogId");
    }

    /**
     * Walks std_data, then parameter, then error_info; for
     * {"std_data":{"parameter":{"error_info":[{"code":1}]}}} it returns the one-element list. A
     * missing or null key at any level yields an empty list, while a non-map value at a level
     * fails the cast.
     */
    private List<Object> getErrorInfos(String data) {
        if(StringUtils.isEmpty(data)){
            return new ArrayList<>();
        }
        Map<String,Object> dataMap = JsonUtils.jsonToObject(data, Map.class);
        if(!dataMap.containsKey("std_data") || null == dataMap.get("std_data")){
            return new ArrayList<>();
        }
        Map<String,Object> stdDataMap = (Map)dataMap.get("std_data");
        if(!stdDataMap.containsKey("parameter") || null == stdDataMap.get("parameter")){
            return new ArrayList<>();
        }
        Map<String,Object> parameterMap = (Map)stdDataMap.get("parameter");
        if(!parameterMap.containsKey("error_info") || null == parameterMap.get("error_info")){
            return new ArrayList<>();
        }
        return (List)parameterMap.get("error_info");
    }
}
