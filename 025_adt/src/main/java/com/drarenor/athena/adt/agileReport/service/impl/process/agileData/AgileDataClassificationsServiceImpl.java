/*
 * Inserts, updates and deletes classification rows through a MyBatis-Plus mapper. Inserts stamp
 * the caller's tenant and user. Update and delete select rows through byMessage by tenant, message
 * id and class code, so the entity passed in must carry both keys.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.agileData;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.adt.agileReport.dao.AgileDataClassificationsMapper;
import com.drarenor.athena.adt.agileReport.service.AgileDataClassificationsService;
import com.drarenor.athena.adt.domain.po.AgileDataClassifications;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 回答的建议问题分类(agile_data_classifications)
 */
@Service
public class AgileDataClassificationsServiceImpl implements AgileDataClassificationsService {

    @Autowired
    private AgileDataClassificationsMapper agileDataClassificationsMapper;

    @Override
    public void insert(AgileDataClassifications agileDataClassifications, AuthoredUser user) {
        agileDataClassifications.setTenantId(user.getTenantId());
        agileDataClassifications.setUserId(user.getUserId());
        agileDataClassificationsMapper.insert(agileDataClassifications);
    }

    @Override
    public void update(AgileDataClassifications agileDataClassifications, AuthoredUser user) {
        // Writes the entity's non-null fields onto every matching row. A null message id or class
        // code becomes "= NULL" in SQL and matches no row.
        agileDataClassificationsMapper.update(agileDataClassifications, byMessage(agileDataClassifications, user));
    }

    @Override
    public void delete(AgileDataClassifications agileDataClassifications, AuthoredUser user) {
        // Deletes every matching row, so rows sharing one message id and class code are removed
        // together.
        agileDataClassificationsMapper.delete(byMessage(agileDataClassifications, user));
    }

    /**
     * The match uses tenant, message id and class code; the user id is not among the keys.
     */
    private QueryWrapper<AgileDataClassifications> byMessage(AgileDataClassifications classifications, AuthoredUser user) {
        return new QueryWrapper<AgileDataClassifications>()
                .eq("tenant_id", user.getTenantId())
                .eq("message_id", classifications.getMessageId())
                .eq("class_code", classifications.getClassCode());
    }
}
