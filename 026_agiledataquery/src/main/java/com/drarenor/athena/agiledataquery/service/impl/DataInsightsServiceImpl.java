/*
 * Saves and lists DataConfig records in the tenant MongoDB store reached through the template
 * qualified "mongoTemplateTenant". saveOrUpdate fills in a missing tenant id and id, then either
 * replaces the stored document with the same id, keeping its creation date, or inserts a new one
 * stamped with the current time. Both paths return the record wrapped in a map under the key
 * "data". list filters by tenant, plus appCode and appName when given, and returns matches newest
 * first by createDate.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.drarenor.athena.agiledataquery.model.dataConfig.DataConfig;
import com.drarenor.athena.agiledataquery.service.IDataInsightsService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class DataInsightsServiceImpl implements IDataInsightsService {

    private static final Logger log = LoggerFactory.getLogger(DataInsightsServiceImpl.class);

    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateTenant;

    @Override
    public Object saveOrUpdate(DataConfig dataConfig) throws DWBusinessException {
        // A null record is rejected with code "500" before any field is read.
        if (dataConfig == null) {
            throw new DWBusinessException("500", "信息不能为空");
        }
        // A blank tenant id is filled from AthenaUtils.getTenantId(), so the record is stored
        // under the current tenant.
        if (StringUtils.isBlank(dataConfig.getTenantId())) {
            dataConfig.setTenantId(AthenaUtils.getTenantId());
        }
        // A generated id is "dataConfig_" followed by the 32 hex digits of a random UUID with its
        // hyphens removed.
        if (StringUtils.isBlank(dataConfig.getId())) {
            dataConfig.setId("dataConfig_" + UUID.randomUUID().toString().replace("-",""));
        }
        // The lookup matches on id alone, not on tenant.
        Query query = Query.query(Criteria.where("id").is(dataConfig.getId()));
        DataConfig dataConfig_mongo = mongoTemplateTenant.findOne(query, DataConfig.class);
        if (dataConfig_mongo != null) {
            // replace the existing document, keeping its original creation date
            dataConfig.setCreateDate(dataConfig_mongo.getCreateDate());
            // The update is a remove followed by an insert of the whole incoming object, so stored
            // fields missing from it are lost.
            mongoTemplateTenant.remove(query, DataConfig.class);
            mongoTemplateTenant.insert(dataConfig);
            Map<String, Object> map = new HashMap<>();
            map.put("data", dataConfig);
            return map;
        }
        // On a new record, a createDate supplied by the caller is kept. Otherwise the current time
        // is stored as an ISO-8601 string with its offset.
        if (StringUtils.isBlank(dataConfig.getCreateDate())) {
            dataConfig.setCreateDate(ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
        mongoTemplateTenant.insert(dataConfig);

        Map<String, Object> map = new HashMap<>();
        map.put("data", dataConfig);
        return map;
    }

    @Override
    public List<DataConfig> list(DataConfig dataConfig) throws DWBusinessException {
        // A blank tenant id in the filter falls back to the current tenant, so results always stay
        // within one tenant.
        Criteria criteria=Criteria.where("tenantId").is(StringUtils.isBlank(dataConfig.getTenantId()) ? AthenaUtils.getTenantId() : dataConfig.getTenantId());
        if (!StringUtils.isBlank(dataConfig.getAppCode())) {
            criteria=criteria.and("appCode").is(dataConfig.getAppCode());
        }
        if (StringUtils.isNotBlank(dataConfig.getAppName())) {
            criteria=criteria.and("appName").is(dataConfig.getAppName());
        }
        Query query = Query.query(criteria).with(Sort.by(Sort.Direction.DESC,"createDate"));
        return mongoTemplateTenant.find(query,DataConfig.class);
    }
}
