/*
 * Stores and reads screen models in MongoDB through MongoTemplate. Saves stamp the caller's tenant
 * and user, and reads by id also filter on the caller's tenant, so an id belonging to another
 * tenant returns null.
 */
package com.drarenor.athena.adt.agileReport.service.impl.assist;

import com.drarenor.athena.adt.agileReport.service.AgileDataScreenModelService;
import com.drarenor.athena.adt.domain.dto.AgileDataScreenModelDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 大屏模型存于 Mongo(agile_data_screen_model), 按租户隔离
 */
@Service
public class AgileDataScreenModelServiceImpl implements AgileDataScreenModelService {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public Boolean createAgileDataScreenModel(AuthoredUser user, AgileDataScreenModelDTO agileDataScreenModelDTO) {
        agileDataScreenModelDTO.setTenantId(user.getTenantId());
        agileDataScreenModelDTO.setUserId(user.getUserId());
        // MongoTemplate.save inserts or replaces by the document id, so saving an existing id
        // overwrites that document with the caller's tenant and user.
        mongoTemplate.save(agileDataScreenModelDTO);
        // Always returns true; a failed save surfaces as an exception from MongoTemplate instead.
        return true;
    }

    @Override
    public AgileDataScreenModelDTO queryAgileDataScreenModel(AuthoredUser user, String id) {
        Query query = Query.query(Criteria.where("_id").is(id).and("tenantId").is(user.getTenantId()));
        return mongoTemplate.findOne(query, AgileDataScreenModelDTO.class);
    }
}
