/*
 * Rewrites the searchContent field of backlog bk documents in MongoDB for a tenant and activity
 * code, and keeps a copy of each rewritten document in a history collection. dealRepair gathers
 * card ids from the flow engine mapper and, through PTM, from the task engine. For each card it
 * reads that tenant's workitem documents in pages of 2000 and builds a new search string from the
 * request's bkInfo keys. It then bulk-upserts that string by _id and bulk-inserts an annotated
 * copy into repair_search_history. Before that loop, initialIndex ensures the history collection
 * and its indexes exist, and earlier history for the same tenant and activity is removed.
 * dealRepairBatch finds the affected tenants and runs dealRepair once per tenant.
 */
package com.drarenor.athena.atmc.debug.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.util.BKUtils;
import com.drarenor.athena.atmc.dao.BpmActWorkitemBusinessMapper;
import com.drarenor.athena.atmc.dao.ptm.PtmBacklogBusinessMapper;
import com.drarenor.athena.atmc.debug.repair.RepairBaInfoReq;
import com.drarenor.athena.atmc.debug.repair.RepairBkInfoDto;
import com.drarenor.athena.atmc.debug.repair.RepairBkInfoService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.result.DeleteResult;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.index.Index;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

@Service
public class RepairBkInfoServiceImpl implements RepairBkInfoService {

    private static final Logger log = LoggerFactory.getLogger(RepairBkInfoServiceImpl.class);

    /**
     * History collection shared by all tenants; dealRepair clears it selectively by activityCode
     * and tenantId.
     */
    private static final String REPAIR_HISTORY_COLLECTION = "repair_search_history";
    /**
     * 待办索引bk信息内容
     */
    private static final String SEARCH_CONTENT = "searchContent";

    /**
     * Maximum documents read per find and written per bulk batch for one card.
     */
    private static final int pageSize = 2000;
    @Autowired
    private BpmActWorkitemBusinessMapper bpmActWorkitemBusinessMapper;

    @Autowired
    private PtmBacklogBusinessMapper ptmBacklogBusinessMapper;

    @Autowired
    private PtmService ptmService;

    @Autowired
    @Qualifier("atmcBkDatabaseMongoTemplate")
    private MongoTemplate mongoTemplate;


    @Override
    public Map<String, Object> dealRepair(RepairBaInfoReq repairBkInfoReq) {
        // The result map records per-step figures: flow engine size, total size, deleted history
        // count and per-page matched*inserted strings.
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("operateParam", repairBkInfoReq);
        List<RepairBkInfoDto> cardInfos = new ArrayList<>();
        //查询flowEngine中的待办，符合条件的数据
        cardInfos.addAll(queryFlowEngineData(repairBkInfoReq));
        log.info("query repair data with param:{} from  flowEngine size:{}",repairBkInfoReq,cardInfos.size());
        retMap.put("FlowEngineDataSize",cardInfos.size());
        //查询taskEngine中的待办，符合条件的数据
        cardInfos.addAll(queryTaskEngineData(repairBkInfoReq));
        log.info("query repair data with param:{} from  task and flow engine size:{}",repairBkInfoReq,cardInfos.size());
        retMap.put("totalDataSize",cardInfos.size());
        //check 索引是否存在
        initialIndex();
        //清理当前历史库的历史数据
        Query removeQuery = new Query(Criteria.where("activityCode").is(repairBkInfoReq.getActivityCode()).and("tenantId").is(repairBkInfoReq.getTenantId()));
        DeleteResult deleteResult = mongoTemplate.remove(removeQuery,REPAIR_HISTORY_COLLECTION);
        retMap.put("deleteHistoryCount",deleteResult.getDeletedCount());
        for (RepairBkInfoDto temp : cardInfos) {
            Query query = new Query(Criteria.where("cardId").is(temp.getCardId()).and("type").is("workitem"));
            // The tenant id is used as the collection name, so each tenant's bk documents are read
            // from their own collection; only documents of type workitem for this card are
            // counted.
            long totalNum = mongoTemplate.count(query, repairBkInfoReq.getTenantId());
            //如果总的数据量大于分页数据，则对数据进行分页处理
            if(totalNum>pageSize){
                //分页处理
                int pages = (int)Math.ceil((double) totalNum/pageSize);
                // Example: 4500 documents give pages = ceil(4500/2000) = 3, with skip values 0,
                // 2000 and 4000 and a limit of 2000 each. The same Query object is reused, and
                // each iteration overwrites its skip and limit.
                for(int pageNum=1;pageNum <= pages;pageNum++){
                    int skip = (pageSize)*(pageNum-1);
                    query.skip(skip).limit(pageSize);
                    List<Map> resultList = mongoTemplate.find(query, Map.class,repairBkInfoReq.getTenantId());
                    // An empty page only records a note under pageNoData and moves on; that key is
                    // shared, so later notes replace earlier ones.
                    if(resultList.isEmpty()){
                        retMap.put("pageNoData","no data need find in mongo collection");
                        continue;
                    }
                    //批量更新atmc的bk信息
                    BulkWriteResult updateBkResult = batchDealAtmcBkCollection(resultList, repairBkInfoReq);
                    //批量加入到历史表中
                    BulkWriteResult historyResult = batchDealHistoryCollection(resultList, repairBkInfoReq);
                    // The value is matchedCount*insertedCount, such as "2000*2000" for a full
                    // page. Keys Page1, Page2 and so on are shared across cards, so a later card
                    // replaces an earlier card's entry with the same page number.
                    retMap.put("Page"+pageNum, updateBkResult.getMatchedCount()+"*"+historyResult.getInsertedCount());
                }
            }else {
                //对数据进行批量处理，重新获取文档详细信息
                List<Map> resultList = mongoTemplate.find(query, Map.class,repairBkInfoReq.getTenantId());
                // At most 2000 documents are handled in one read, and the result is recorded under
                // Page1.
                if(resultList.isEmpty()){
                    retMap.put("pageNoData","no data need find in mongo collection");
                    continue;
                }
                //批量更新atmc的bk信息
                BulkWriteResult updateBkResult = batchDealAtmcBkCollection(resultList, repairBkInfoReq);
                //批量加入到历史表中
                BulkWriteResult historyResult = batchDealHistoryCollection(resultList, repairBkInfoReq);
                retMap.put("Page1", updateBkResult.getMatchedCount()+"*"+historyResult.getInsertedCount());
            }

        }
        return retMap;
    }

    @Override
    public Map<String, Object> dealRepairBatch(RepairBaInfoReq repairBkInfoReq) {
        Map<String, Object> retMap = new HashMap<>();
        List<RepairBkInfoDto> cardInfos = new ArrayList<>();
        //查询flowEngine中的待办，符合条件的数据
        cardInfos.addAll(bpmActWorkitemBusinessMapper.queryCardInfoWithActivityCode(repairBkInfoReq));
        //查询taskEngine中的待办，符合条件的数据
        cardInfos.addAll(ptmBacklogBusinessMapper.queryRepairBacklogInfo(repairBkInfoReq));
        // If neither engine returns rows, only retDesc is returned, with no batchDetail.
        if(cardInfos.isEmpty()){
            retMap.put("retDesc","没有待处理的批量数据");
            return retMap;
        }
        //按照租户ID进行分解，形成多个租户租户数据
        List<String> tenantList = cardInfos.stream().map(RepairBkInfoDto::getTenantId).distinct().collect(Collectors.toList());
        List<Map<String, Object>> retList = new ArrayList<>();
        for(String tempTenantId : tenantList){
            // A fresh request per tenant copies bkInfo and activityCode and swaps in the tenant
            // id, leaving the caller's request unchanged.
            RepairBaInfoReq tempReq = new RepairBaInfoReq();
            tempReq.setBkInfo(repairBkInfoReq.getBkInfo());
            tempReq.setActivityCode(repairBkInfoReq.getActivityCode());
            tempReq.setTenantId(tempTenantId);
            Map<String, Object> dealSingleRet = dealRepair(tempReq);
            retList.add(dealSingleRet);
        }
        retMap.put("batchDetail",retList);
        return retMap;
    }

    private void initialIndex(){
        // Creates the history collection on first use, before existing indexes are inspected.
        if (!mongoTemplate.collectionExists(REPAIR_HISTORY_COLLECTION)) {
            mongoTemplate.createCollection(REPAIR_HISTORY_COLLECTION);
        }
        Index activityIndex = new Index();
        //创建活动ID索引
        activityIndex.on("activityCode",Sort.Direction.DESC);
        //创建租户ID索引
        Index tenantIdIndex = new Index();
        tenantIdIndex.on("tenantId",Sort.Direction.DESC);
        //创建cardId索引
        Index cardIdIndex = new Index();
        cardIdIndex.on("cardId",Sort.Direction.DESC);

        List<Index> indexList=new ArrayList<>();
        indexList.add(activityIndex);
        indexList.add(tenantIdIndex);
        indexList.add(cardIdIndex);

        //获取已存在的索引名称
        List<String> indexName = mongoTemplate.indexOps(REPAIR_HISTORY_COLLECTION).getIndexInfo().stream().map(indexInfo -> indexInfo.getName()).collect(Collectors.toList());
        //创建不存在的索引信息
        for (Index index : indexList) {
            // An existing index name such as tenantId_-1 is cut at the underscore, and the leading
            // part, tenantId, is looked up among the index's keys, so that index is not created
            // again. The default _id_ yields an empty leading part and matches none.
            Optional<String> hasIndex = indexName.stream().filter(indexKey-> index.getIndexKeys().containsKey(indexKey.split("_").length>0?indexKey.split("_")[0]:indexKey)).findFirst();
            if(!hasIndex.isPresent()){
                mongoTemplate.indexOps(REPAIR_HISTORY_COLLECTION).ensureIndex(index);
            }
        }
    }

    /**
     * 根据传入的Bk信息，数据Map对象信息，修改搜索内容为最新的搜索信息内容
     */
    private BulkWriteResult batchDealAtmcBkCollection(List<Map> resultList,RepairBaInfoReq repairBkInfoReq) {
        List<Pair<Query, Update>> updateList = new ArrayList<>();
        // Each document gets its own _id query and a set of searchContent computed from its own bk
        // data.
        resultList.forEach(record->{
            String searchInfo = generateSearchStr(record, repairBkInfoReq.getBkInfo());
            Update update = new Update();
            update.set(SEARCH_CONTENT,searchInfo);
            Query updateQuery = new Query(Criteria.where("_id").is(record.get("_id")));
            Pair<Query, Update> updatePair = Pair.of(updateQuery, update);
            updateList.add(updatePair);
        });
        // UNORDERED mode lets the server go on applying the other updates in the batch when one of
        // them fails.
        BulkOperations operations = mongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED,repairBkInfoReq.getTenantId());
        operations.upsert(updateList);
        return operations.execute();
    }

    /**
     * 将带有新搜索内容的数据批量写入修复历史表
     */
    private BulkWriteResult batchDealHistoryCollection(List<Map> resultList,RepairBaInfoReq repairBkInfoReq) {
        // The fetched maps are changed in place to add searchContent, activityCode and
        // repair_time, then inserted into history with their original _id.
        resultList.forEach(historyRecord->{
            String searchInfo = generateSearchStr(historyRecord, repairBkInfoReq.getBkInfo());
            historyRecord.put(SEARCH_CONTENT, searchInfo);
            historyRecord.put("activityCode", repairBkInfoReq.getActivityCode());
            historyRecord.put("repair_time", LocalDateTime.now());
        });
        BulkOperations addOperations = mongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, REPAIR_HISTORY_COLLECTION);
        addOperations.insert(resultList);
        return addOperations.execute();
    }

    /**
     * 批量查询flowEngine的业务信息
     */
    private List<RepairBkInfoDto> queryFlowEngineData(RepairBaInfoReq repairBkInfoReq) {
        return bpmActWorkitemBusinessMapper.queryCardInfoWithActivityCode(repairBkInfoReq);
    }

    private List<RepairBkInfoDto> queryTaskEngineData(RepairBaInfoReq repairBkInfoReq) {
        // Only backlog ids are used from these mapper rows; the returned DTO fields come from
        // PTM's reply.
        List<RepairBkInfoDto> result = ptmBacklogBusinessMapper.queryRepairBacklogInfo(repairBkInfoReq);
        List<Long> idList = result.stream().map(RepairBkInfoDto::getBacklogId).collect(Collectors.toList());
        // With no backlog ids, PTM is not called and an empty list is returned.
        if(null==idList || idList.isEmpty()){
            return new ArrayList<>();
        }
        List<PtmBacklogItemBO> ptmResult = ptmService.getBacklogByBacklogIds(idList);
        if(ptmResult==null || ptmResult.isEmpty()){
            return new ArrayList<>();
        }
        List<RepairBkInfoDto> retList = new ArrayList<>();
        ptmResult.forEach(x->{
            RepairBkInfoDto dto = new RepairBkInfoDto();
            // cardId is PTM's work item id, matching the cardId field queried in each tenant
            // collection; the tenant comes from the request, not from PTM.
            dto.setCardId(x.getWorkItemId());
            dto.setTenantId(repairBkInfoReq.getTenantId());
            dto.setActivityCode(x.getTaskDefCode());
            retList.add(dto);
        });
        return retList;
    }

    /**
     * 根据bkInfo中的业务名称信息，过滤map中的业务数据，再对数据进行拼装结果
     * @param map 待办对应的业务bk信息
     * @param bkInfos bk文档对应的业务过滤条件
     */
    private String generateSearchStr(Map map, String bkInfos) {
        // bkInfos is split on the literal "$&", so "orderNo$&custNo" gives orderNo and custNo;
        // each key is then searched for anywhere inside the document's bk map.
        String[] bkArray = bkInfos.split("\\$\\&");
        Map bkObject = MapUtils.getMap(map, "bk");
        JSONObject finalObj = new JSONObject();
        for(String tempStr : bkArray){
            Object obj = getObjectByKey(tempStr, bkObject);
            finalObj.put(tempStr,obj);
        }
        Map<String, Object> sortResult = BKUtils.recursionToTreeMap(finalObj);
        String bkStr = JsonUtils.objectToString(sortResult);
        // Example: {"custNo":"C1","orderNo":"A1"} becomes custNo:C1&orderNo:A1. Braces and quotes
        // are removed, and every comma, including one inside a value, becomes &.
        return bkStr.replaceAll("\\{|}|\"","").replace(",","&");
    }

    /**
     * 根据key获取对应的map中的具体值
     */
    public static Object getObjectByKey(String key, Map<String,Object> initObj) {

        //注意递归的初始值，一定要先找自己再找children
        if (initObj.containsKey(key) && !(initObj.get(key) instanceof Map)) {
            // A non-map value at the current level wins over any nested match; for key id in
            // {id:1, x:{id:2}} the result is 1.
            return initObj.get(key);
        }

        // Otherwise nested maps are searched depth-first and the first non-null match is returned;
        // which nested map is tried first follows the map's iteration order.
        for(Map.Entry<String,Object> entry : initObj.entrySet()){
            if(entry.getValue() instanceof  Map){
                Object found = getObjectByKey(key,(Map)entry.getValue());
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no level holds a non-map value for the key.
        return null;
    }
}
