/*
 * Reads and writes per-tenant config rows through a MyBatis-Plus mapper. Update, delete and lookup
 * all go through byUser, which filters by tenant and by config type. A null type matches the row
 * whose config_type is NULL, the tenant default.
 */
package com.drarenor.athena.adt.agileReport.service.impl.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.adt.agileReport.dao.AgileDataConfigMapper;
import com.drarenor.athena.adt.agileReport.service.AgileDataConfigService;
import com.drarenor.athena.adt.domain.po.AgileDataConfig;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 租户的敏捷数据设置(agile_data_config): 未指定 configType 的一行为租户的默认设置
 */
@Service
public class AgileDataConfigServiceImpl implements AgileDataConfigService {

    @Autowired
    private AgileDataConfigMapper agileDataConfigMapper;

    @Override
    public Object insert(AgileDataConfig agileDataConfig, AuthoredUser user) {
        // Insert stamps both tenant and user, whereas update and delete match on tenant and type
        // only, not on user.
        agileDataConfig.setTenantId(user.getTenantId());
        agileDataConfig.setUserId(user.getUserId());
        return agileDataConfigMapper.insert(agileDataConfig);
    }

    @Override
    public Object update(AgileDataConfig agileDataConfig, AuthoredUser user) {
        // MyBatis-Plus writes the entity's non-null fields onto every row of the tenant with that
        // config type.
        return agileDataConfigMapper.update(agileDataConfig, byUser(user, agileDataConfig.getConfigType()));
    }

    @Override
    public Object delete(AgileDataConfig agileDataConfig, AuthoredUser user) {
        return agileDataConfigMapper.delete(byUser(user, agileDataConfig.getConfigType()));
    }

    /**
     * 租户默认设置的数值, 无设置时为 0
     */
    @Override
    public Object getUserValue(AuthoredUser user) {
        return getUserValueByType(user, null);
    }

    @Override
    public Object getUserValueByType(AuthoredUser user, String configType) {
        // "limit 1" is appended as raw SQL, so duplicate rows for one tenant and type do not make
        // selectOne throw; with no ORDER BY, the row returned is not fixed.
        AgileDataConfig config = agileDataConfigMapper.selectOne(byUser(user, configType).last("limit 1"));
        // A missing row or a null value yields Integer 0; otherwise the stored value is returned
        // as is.
        return Objects.isNull(config) || Objects.isNull(config.getValue()) ? 0 : config.getValue();
    }

    private QueryWrapper<AgileDataConfig> byUser(AuthoredUser user, String configType) {
        QueryWrapper<AgileDataConfig> wrapper = new QueryWrapper<>();
        wrapper.eq("tenant_id", user.getTenantId());
        // IS NULL is needed because an equality test against NULL never matches in SQL.
        if (Objects.isNull(configType)) {
            wrapper.isNull("config_type");
        } else {
            wrapper.eq("config_type", configType);
        }
        return wrapper;
    }
}
