/*
 * Stores and queries BigScreenViewConfig documents in the tenant Mongo database. A document whose
 * type is "custom" is treated apart from the others: findList drops it, delete never removes it,
 * and getCustom returns one. postQuerySceneByApp reads the current tenant version and the scenes
 * tagged "screen" for one app from other services, then copies them into ScreenInfo objects.
 */
package com.drarenor.athena.agiledataquery.synonym.dao;

import cn.hutool.core.collection.ListUtil;

import com.drarenor.athena.agiledataquery.domain.BigScreenViewConfig;
import com.drarenor.athena.agiledataquery.model.sence.ReportSceneDTO;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.service.IScreenService;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.synonym.domain.po.ScreenInfo;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class BigScreenViewConfigDao {

    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplate;
    
    @Autowired
    private IScreenService screenService;
    @Autowired
    KgInnerService kgInnerService;
    @Autowired
    private ISceneService sceneService;

    public void update(BigScreenViewConfig bigScreenViewConfig) {
        if (bigScreenViewConfig == null) {
            return;
        }
        // save upserts by id, so a config that already exists is replaced whole.
        mongoTemplate.save(bigScreenViewConfig);
    }

    public void saveAll(List<BigScreenViewConfig> bigScreenViewConfigs) {

        // Inserts only; a duplicate id makes the call fail rather than replace the existing
        // document.
        mongoTemplate.insertAll(bigScreenViewConfigs);
    }

    public List<BigScreenViewConfig> findList(String tenantId, String appCode) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        // Builds the same tenant-equality filter as AppThresholdConfigDao, but with and() instead
        // of andOperator.
        criteria.and("tenantId").is(tenantId);

        if (StringUtils.isNotBlank(appCode)){
            criteria.and("appCode").is(appCode);
        }
        query.addCriteria(criteria);
        List<BigScreenViewConfig> bigScreenViewConfigs = mongoTemplate.find(query, BigScreenViewConfig.class);
        // 排除custom数据
        return bigScreenViewConfigs.stream().filter(item -> !StringUtils.equals(item.getType(),"custom")).collect(Collectors.toList());
    }
    public BigScreenViewConfig findOne(String bigScreenViewConfigCode) {
        // A blank code returns null instead of throwing.
        if (StringUtils.isEmpty(bigScreenViewConfigCode)) {
            return null;
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        // Matches on bigScreenCode alone; no tenantId or appCode criterion is added.
        criteria.andOperator(Criteria.where("bigScreenCode").is(bigScreenViewConfigCode));
        query.addCriteria(criteria);
        return mongoTemplate.findOne(query, BigScreenViewConfig.class);
    }

    public void delete(List<String> list, String tenantId, String appCode) {

        // Unlike the other methods, delete requires both tenantId and appCode.
        if (StringUtils.isEmpty(tenantId)||StringUtils.isEmpty(appCode)) {
            throw new DWBusinessException("租户id与应用code不能为空");
        }

        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.and("tenantId").is(tenantId);
        criteria.and("appCode").is(appCode);
        // $ne also matches documents that have no type field, so those can be deleted, but
        // "custom" ones are always kept.
        criteria.and("type").ne("custom");

        // An empty or null list adds no code filter, so every non-custom config of that tenant and
        // app is removed.
        if (!CollectionUtils.isEmpty(list)){
            criteria.and("bigScreenCode").in(list);
        }
        query.addCriteria(criteria);
        mongoTemplate.remove(query, BigScreenViewConfig.class);
    }

    public List<ScreenInfo> postQuerySceneByApp(String appCode) throws Exception {
       // A blank appCode returns an empty list without calling any service.
       if (StringUtils.isEmpty(appCode)){
           return new ArrayList<>();
       }

        List<String> appCodes = ListUtil.of(appCode);
        // The scene lookup is tied to whichever tenant version is current at the moment of the
        // call.
        String tenantVersion = kgInnerService.currentTenantVersion();
        List<ReportSceneDTO> sceneDTOS = this.sceneService.querySceneByAppAndTag(appCodes, "screen", tenantVersion);
        List<ScreenInfo> result = new ArrayList();
        if (!CollectionUtils.isEmpty(sceneDTOS)){
            for (ReportSceneDTO dto : sceneDTOS) {
                ScreenInfo info = new ScreenInfo();
                // Only properties with matching names and compatible types are copied from the
                // scene DTO, and the rest of ScreenInfo stays at its defaults.
                BeanUtils.copyProperties(dto,info);
                result.add(info);
            }
        }
        return result;
    }

    /**
     * A blank appCode searches every app of the tenant.
     */
    public BigScreenViewConfig getCustom(String tenantId, String appCode) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.and("tenantId").is(tenantId);

        if (StringUtils.isNotBlank(appCode)){
            criteria.and("appCode").is(appCode);
        }
        query.addCriteria(criteria);
        List<BigScreenViewConfig> bigScreenViewConfigs = mongoTemplate.find(query, BigScreenViewConfig.class);
        List<BigScreenViewConfig> custom = bigScreenViewConfigs.stream().filter(item -> StringUtils.equals(item.getType(), "custom")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(custom)){
            return null;
        }
        // If several custom documents match, only the first in Mongo's return order is used; if
        // none match, the method returns null.
        return custom.get(0);
    }
}
