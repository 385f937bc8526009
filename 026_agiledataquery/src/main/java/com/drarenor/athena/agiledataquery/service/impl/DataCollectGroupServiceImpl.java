/*
 * Stores, removes and lists the current user's collect groups in the tenant Mongo database. Every
 * query starts from userQuery, which fixes the tenant and user from AthenaUtils and the asaCode; a
 * blank asaCode matches groups whose asaCode is null, empty or missing. Adding replaces by
 * groupId, first removing the group with that id and then inserting it again. Removing groups also
 * passes the same asaCode and group ids on to the collect service. Listing sorts by orderId and
 * may filter by type.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DataCollectGroupConfig;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DelConfigDTO;
import com.drarenor.athena.agiledataquery.service.IDataCollectGroupService;
import com.drarenor.athena.agiledataquery.service.IDataCollectService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Groups of a user's collected questions, per asaCode (none for the plain collection).
 */
@Service
public class DataCollectGroupServiceImpl implements IDataCollectGroupService {

    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateUser;

    @Lazy
    @Autowired
    private IDataCollectService dataCollectService;

    @Override
    public Object postAddDataCollectGroupConfig(List<DataCollectGroupConfig> collectGroupConfigs) {
        // Each config is committed on its own, so a failure part-way leaves the earlier configs
        // saved.
        for (DataCollectGroupConfig config : collectGroupConfigs) {
            // The tenant and user come from the request context and overwrite whatever the caller
            // sent.
            config.setTenantId(AthenaUtils.getTenantId());
            config.setUserId(AthenaUtils.getUserId());
            if (StringUtils.isEmpty(config.getGroupId())) {
                // A blank id gets "group_" plus the UUID's 32 hex digits with the dashes stripped.
                config.setGroupId("group_" + UUID.randomUUID().toString().replace("-", ""));
            }
            // The delete before the insert makes this a replace of the group with the same groupId
            // in the same user and asaCode scope; without it, re-saving a group would leave two
            // copies.
            mongoTemplateUser.remove(userQuery(config.getAsaCode()).addCriteria(Criteria.where("groupId").is(config.getGroupId())),
                    DataCollectGroupConfig.class);
            mongoTemplateUser.insert(config);
        }
        return "success";
    }

    /** removes the groups and the questions collected in them */
    @Override
    public Object postRemoveDataCollectGroupConfig(DelConfigDTO delConfigDTO) throws Exception {
        // A null list becomes empty, so the $in below matches nothing and no group is removed; the
        // collect service still receives the empty list.
        List<String> groupIds = delConfigDTO.getGroupIds() == null ? Collections.emptyList() : delConfigDTO.getGroupIds();
        mongoTemplateUser.remove(userQuery(delConfigDTO.getAsaCode()).addCriteria(Criteria.where("groupId").in(groupIds)),
                DataCollectGroupConfig.class);
        // Runs only after the group removal succeeds; an exception there skips this step.
        dataCollectService.postRemoveDataCollectConfig(delConfigDTO.getAsaCode(), groupIds);
        return "success";
    }

    /** {groupData: the user's groups in order} */
    @Override
    public Object postQueryDataCollectGroupConfig(DataCollectGroupConfig config) {
        // Sort.by sorts ascending, so groups come back from the lowest orderId up.
        Query query = userQuery(config.getAsaCode()).with(Sort.by("orderId"));
        if (StringUtils.isNotEmpty(config.getType())) {
            query.addCriteria(Criteria.where("type").is(config.getType()));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("groupData", JSON.toJSON(mongoTemplateUser.find(query, DataCollectGroupConfig.class)));
        return result;
    }

    /**
     * Example: asaCode "A1" adds asaCode == "A1"; asaCode null or "" adds (asaCode is null OR
     * asaCode == ""), and Mongo's null match also covers documents without the field.
     */
    private Query userQuery(String asaCode) {
        Query query = Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId()).and("userId").is(AthenaUtils.getUserId()));
        if (StringUtils.isNotEmpty(asaCode)) {
            return query.addCriteria(Criteria.where("asaCode").is(asaCode));
        }
        return query.addCriteria(new Criteria().orOperator(Criteria.where("asaCode").is(null), Criteria.where("asaCode").is("")));
    }
}
