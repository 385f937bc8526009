/*
 * Keeps per-user billing marker rows in agile_data_calculate_config and answers billing questions
 * from them and from two remote services. A row's type is either the ALARM value, written when an
 * alarm is first raised, or a goods code that queryCalculateCacByConfig passes to
 * athenaCacService. Insert stamps tenant and user from the caller, while update and delete select
 * rows by user id alone. getIsBilling calls the KM service over HTTP and turns an empty answer or
 * any failure into null.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.cost;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.adt.agileReport.dao.AgileDataCalculateConfigMapper;
import com.drarenor.athena.adt.agileReport.service.AgileDataCalculateConfigService;
import com.drarenor.athena.adt.domain.cac.AthenaCacService;
import com.drarenor.athena.adt.domain.dto.cac.CacGoods;
import com.drarenor.athena.adt.domain.dto.km.KMIsBillingGoodsResDTO;
import com.drarenor.athena.adt.domain.po.AgileDataCalculateConfig;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 用户的计费告警标记(agile_data_calculate_config)与计费冻结查询
 */
@Slf4j
@Service
public class AgileDataCalculateConfigServiceImpl implements AgileDataCalculateConfigService {

    /**
     * Type value marking that a user has already been alarmed; queryCalculateCacByConfig treats it
     * as having no goods.
     */
    private static final String ALARM = "alarm";

    @Autowired
    private AgileDataCalculateConfigMapper agileDataCalculateConfigMapper;

    @Autowired
    private AthenaCacService athenaCacService;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Base URL of the KM service; it is empty when the property is not set.
     */
    @Value("${km.url:}")
    private String kmUrl;

    @Override
    public Object insert(AgileDataCalculateConfig agileDataCalculateConfig, AuthoredUser authoredUser) {
        // Overwrites any tenant and user already on the entity, so the row always belongs to the
        // caller.
        agileDataCalculateConfig.setTenantId(authoredUser.getTenantId());
        agileDataCalculateConfig.setUserId(authoredUser.getUserId());
        return agileDataCalculateConfigMapper.insert(agileDataCalculateConfig);
    }

    @Override
    public Object update(AgileDataCalculateConfig agileDataCalculateConfig, AuthoredUser authoredUser) {
        // Updates every row with the caller's user id using the entity's non-null fields, as
        // MyBatis-Plus does with a wrapper. Tenant and user on the entity are not re-stamped here.
        return agileDataCalculateConfigMapper.update(agileDataCalculateConfig, byUser(authoredUser.getUserId()));
    }

    @Override
    public Object delete(AgileDataCalculateConfig agileDataCalculateConfig, AuthoredUser authoredUser) {
        // The passed entity is not read: every row for the caller's user id is deleted.
        return agileDataCalculateConfigMapper.delete(byUser(authoredUser.getUserId()));
    }

    /**
     * 是否需要告警: 用户尚无告警标记时记下标记并返回 true, 同一轮低流量只告警一次
     */
    @Override
    public boolean queryCalculateConfigByUser(AuthoredUser authoredUser) {
        // Any existing row of any type suppresses the alarm, so a user with a goods marker is
        // never alarmed here. Example: the first call inserts type alarm and returns true; later
        // calls find that row and return false until it is removed.
        if (agileDataCalculateConfigMapper.queryCalculateConfigByUser(authoredUser.getUserId()) != null) {
            return false;
        }
        AgileDataCalculateConfig config = new AgileDataCalculateConfig();
        config.setType(ALARM);
        // Goes through insert so tenant and user are stamped from authoredUser.
        insert(config, authoredUser);
        return true;
    }

    @Override
    public void updateCalculateTypeByParam(String applicationIdAndNo, String configKey) {
        agileDataCalculateConfigMapper.updateCalculateTypeByParam(applicationIdAndNo, configKey);
    }

    /**
     * 按用户标记的商品查询 CAC 授权
     */
    @Override
    public CacGoods queryCalculateCacByConfig(AuthoredUser authoredUser) {
        AgileDataCalculateConfig config = agileDataCalculateConfigMapper.queryCalculateConfigByUser(authoredUser.getUserId());
        // With no row, or only the alarm marker, there is no goods code to look up, so null is
        // returned without a CAC call.
        if (Objects.isNull(config) || ALARM.equals(config.getType())) {
            return null;
        }
        // The stored type doubles as the goods code for the CAC lookup.
        return athenaCacService.getCacCurrentTenantGoods(authoredUser, config.getType());
    }

    @Override
    public void deleteCalculateTypeByParam(String applicationIdAndNo) {
        agileDataCalculateConfigMapper.deleteCalculateTypeByParam(applicationIdAndNo);
    }

    /**
     * KM 的计费开关: 查询失败时为 null(调用方按不计费处理)
     */
    @Override
    public KMIsBillingGoodsResDTO getIsBilling(AuthoredUser authoredUser) {
        HttpHeaders headers = new HttpHeaders();
        // The user's token is sent under both header names.
        headers.set("token", authoredUser.getToken());
        headers.set("digi-middleware-auth-user", authoredUser.getToken());
        try {
            // GET with the tenant id as a query parameter; the body is read as a raw Map.
            Map<?, ?> res = restTemplate.exchange(kmUrl + "/restful/service/knowledgegraph/agileData/isBillingGoods?tenantId=" + authoredUser.getTenantId(),
                    HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
            // MapUtils.getMap gives null for a null body or for a missing or non-map data entry,
            // so all of these reach the empty check and return null.
            Map<?, ?> data = MapUtils.getMap(res, "data");
            if (MapUtils.isEmpty(data)) {
                return null;
            }
            KMIsBillingGoodsResDTO dto = new KMIsBillingGoodsResDTO();
            // getBooleanValue maps a missing isBilling to false, while getInteger leaves a missing
            // applyCount as null.
            dto.setBilling(MapUtils.getBooleanValue(data, "isBilling"));
            dto.setApplyCount(MapUtils.getInteger(data, "applyCount"));
            return dto;
        } catch (Exception e) {
            log.error("query km billing of tenant {} failed: {}", authoredUser.getTenantId(), e.getMessage());
            return null;
        }
    }

    @Override
    public AgileDataCalculateConfig queryCalculateConfig() {
        return agileDataCalculateConfigMapper.queryCalculateConfig();
    }

    /**
     * Matches on the user_id column only; tenant is not part of the condition.
     */
    private QueryWrapper<AgileDataCalculateConfig> byUser(String userId) {
        return new QueryWrapper<AgileDataCalculateConfig>().eq("user_id", userId);
    }
}
