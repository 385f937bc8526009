/*
 * Stores withdrawn data records and reads them back. Each tenant's records live in a collection
 * named retrieve_ plus the tenant id, in the database behind terminateDataMongoTemplate.
 */
package com.drarenor.athena.atdm.retrieve;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.datasource.datasource.proxy.RetrieveDataService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.RetrieveDataDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * 撤回数据沉淀，按租户分集合
 */
@Service
public class RetrieveDataServiceImpl implements RetrieveDataService {

    private static final String COLLECTION_PREFIX = "retrieve_";

    @Autowired
    @Qualifier("terminateDataMongoTemplate")
    private MongoTemplate terminateDataMongoTemplate;

    @Override
    public void saveRetrieveData(RetrieveDataDTO retrieveDataDTO) {
        // A missing terminateTime is filled with the current time on the caller's DTO itself
        // before saving.
        if (retrieveDataDTO.getTerminateTime() == null) {
            retrieveDataDTO.setTerminateTime(LocalDateTime.now());
        }
        // Tenant id t1 gives the collection retrieve_t1.
        terminateDataMongoTemplate.insert(retrieveDataDTO, COLLECTION_PREFIX + retrieveDataDTO.getTenantId());
    }

    @Override
    public List queryRetrieveDataList(AuthoredUser user, String activityCode, List<String> ids) {
        Criteria criteria = Criteria.where("activityId").is(activityCode);
        // Null or empty ids means no _id filter, so every record of the activity is returned.
        // Criteria.and extends the same chain, so the query becomes activityId = activityCode and
        // _id in ids.
        if (ids != null && !ids.isEmpty()) {
            criteria.and("_id").in(ids);
        }
        return terminateDataMongoTemplate.find(Query.query(criteria), Map.class, COLLECTION_PREFIX + user.getTenantId());
    }
}
