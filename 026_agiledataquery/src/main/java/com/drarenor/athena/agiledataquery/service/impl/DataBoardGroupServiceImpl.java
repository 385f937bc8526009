/*
 * Keeps the current user's board groups in the tenant Mongo template. Every query starts from
 * userQuery, which reads tenantId and userId from AthenaUtils at call time, so one user never
 * touches another user's groups. Saving replaces groups by groupId, removing groups also deletes
 * the boards filed under them, and listing sorts by orderId.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardConfig;
import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardGroupConfig;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DelConfigDTO;
import com.drarenor.athena.agiledataquery.service.IDataBoardGroupService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Groups of a user's data boards.
 */
@Service
public class DataBoardGroupServiceImpl implements IDataBoardGroupService {

    /**
     * Tenant-qualified template despite the field name; DataBoardServiceImpl uses the same
     * qualifier, so both services reach the same store.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateUser;

    @Override
    public Object postAddDataBoardGroupConfig(List<DataBoardGroupConfig> configs) {
        // A null configs list throws NullPointerException at the loop; each config is saved on its
        // own, so a failure part-way leaves the earlier ones saved.
        for (DataBoardGroupConfig config : configs) {
            config.setTenantId(AthenaUtils.getTenantId());
            config.setUserId(AthenaUtils.getUserId());
            // A missing groupId becomes "group_" plus a dash-free UUID, so every saved group has
            // an id; a given id is kept, which lets the save replace the earlier group.
            if (StringUtils.isEmpty(config.getGroupId())) {
                config.setGroupId("group_" + UUID.randomUUID().toString().replace("-", ""));
            }
            // Remove then insert acts as a replace for this user and groupId; the two calls are
            // separate Mongo operations, not one atomic step.
            mongoTemplateUser.remove(userQuery().addCriteria(Criteria.where("groupId").is(config.getGroupId())), DataBoardGroupConfig.class);
            mongoTemplateUser.insert(config);
        }
        return "success";
    }

    /** removes the groups and the boards in them */
    @Override
    public Object postRemoveDataBoardGroupConfig(DelConfigDTO delConfigDTO) {
        // Null groupIds becomes an empty list, and $in with an empty list matches nothing, so no
        // group and no board is deleted.
        List<String> groupIds = delConfigDTO.getGroupIds() == null ? Collections.emptyList() : delConfigDTO.getGroupIds();
        mongoTemplateUser.remove(userQuery().addCriteria(Criteria.where("groupId").in(groupIds)), DataBoardGroupConfig.class);
        // Boards are matched by their own groupId field, so boards filed under the removed groups
        // go as well.
        mongoTemplateUser.remove(userQuery().addCriteria(Criteria.where("groupId").in(groupIds)), DataBoardConfig.class);
        return "success";
    }

    @Override
    public Object getQueryDataBoardGroupConfig() {
        // Sort.by sorts ascending, and Mongo places a null or missing orderId ahead of numbered
        // groups.
        return mongoTemplateUser.find(userQuery().with(Sort.by("orderId")), DataBoardGroupConfig.class);
    }

    private Query userQuery() {
        // Built fresh on each call, so it reflects the tenant and user of the current request.
        return Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantId()).and("userId").is(AthenaUtils.getUserId()));
    }
}
