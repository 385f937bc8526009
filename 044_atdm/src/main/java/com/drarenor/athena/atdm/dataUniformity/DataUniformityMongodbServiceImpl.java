/*
 * Reads and updates data-uniformity records, keeping each tenant's records in a collection named
 * by the tenant id and matching them by business key or card id; submitted data goes to one shared
 * collection instead. Each update method runs one updateMulti per list entry, so entries are
 * applied in order, and a failure partway leaves the earlier ones applied.
 */
package com.drarenor.athena.atdm.dataUniformity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

import com.drarenor.athena.atdm.datasource.datasource.proxy.DataUniformityMongodbService;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 数据一致性(不一致业务主键)记录，按租户分集合
 */
@Service
public class DataUniformityMongodbServiceImpl implements DataUniformityMongodbService {

    /**
     * Shared across tenants; recordSubmittedData stamps appId and tenantId on each document so
     * that documents from different tenants can be told apart.
     */
    private static final String SUBMITTED_COLLECTION = "submitted_data";

    @Autowired
    @Qualifier("dataUniformityMongoTemplate")
    private MongoTemplate dataUniformityMongoTemplate;

    @Override
    public List<Map> selectTransactionData(String tenantId, List<String> bkIds) {
        // Returns raw documents as Maps from the collection named tenantId whose bk equals any of
        // bkIds.
        return dataUniformityMongoTemplate.find(Query.query(Criteria.where("bk").in(bkIds)), Map.class, tenantId);
    }

    /**
     * 每项: {bk, dealType}
     */
    @Override
    public void updateDealType(String tenantId, List<Map<String, Object>> updateParamDTOList) {
        // An empty list makes no database calls. For each entry, every document with that bk gets
        // the entry's dealType and a fresh lastModifyTime.
        for (Map<String, Object> param : updateParamDTOList) {
            dataUniformityMongoTemplate.updateMulti(Query.query(Criteria.where("bk").is(param.get("bk"))),
                    Update.update("dealType", param.get("dealType")).set("lastModifyTime", new Date()), tenantId);
        }
    }

    @Override
    public List<Map> getBkByCardId(String tenantId, List<Long> cardIds) {
        // Same lookup as selectTransactionData, but matched on cardId.
        return dataUniformityMongoTemplate.find(Query.query(Criteria.where("cardId").in(cardIds)), Map.class, tenantId);
    }

    /**
     * 每项: {bk, workitemId}
     */
    @Override
    public void updateCompleted(String tenantId, List<Map<String, Object>> updateParamDTOList) {
        for (Map<String, Object> param : updateParamDTOList) {
            // Both bk and cardId must match, and cardId is compared with the entry's workitemId
            // value; every match is marked completed.
            dataUniformityMongoTemplate.updateMulti(Query.query(Criteria.where("bk").is(param.get("bk")).and("cardId").is(param.get("workitemId"))),
                    Update.update("completed", true).set("lastModifyTime", new Date()), tenantId);
        }
    }

    @Override
    public void recordSubmittedData(String appId, Long tenantId, Map<String, Object> docVO) {
        // These fields are written into the caller's map itself before it is inserted, overwriting
        // any existing appId, tenantId or createTime.
        docVO.put("appId", appId);
        docVO.put("tenantId", tenantId);
        docVO.put("createTime", new Date());
        dataUniformityMongoTemplate.insert(docVO, SUBMITTED_COLLECTION);
    }
}
