/*
 * Stores and queries CDC validation rules, which are found by tenant, table and change type or by
 * rule id, tenant and EOC company and site. queryCdcRuleByTenantIdAndTableAndOp puts a hash cache
 * in front of the table. The key includes the database name only for business sources listed by
 * the MQTT config service. A cache miss loads the rules from the table and writes each one into
 * the hash. The EOC lookups share one base wrapper but treat blank EOC values differently: reads
 * require NULL columns, while deletion drops the filter.
 */
package com.drarenor.athena.cdme.service.srp.db.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.repository.dao.CdmeMonitorRuleCdcMapper;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;
import com.drarenor.athena.cdme.service.srp.db.AbstractRepositorService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleCdcService;
import com.drarenor.athena.cdme.service.srp.db.IMqttServerConfigService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "cdmeMonitorRuleCdcService")
public class MonitorRuleCdcService extends AbstractRepositorService<CdmeMonitorRuleCdcMapper, MonitorRuleCdcModel> implements IMonitorRuleCdcService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorRuleCdcService.class);

    /**
     * Hash cache holding the JSON-serialized rules that queryCdcRuleByTenantIdAndTableAndOp reads
     * and fills.
     */
    @Autowired
    private ICacheService cacheService;

    /**
     * Supplies the business source list that decides whether the database name goes into the cache
     * key.
     */
    @Autowired
    private IMqttServerConfigService mqttServerConfigService;

    public MonitorRuleCdcService(CdmeMonitorRuleCdcMapper mapper) {
        super(mapper);
    }

    /**
     * 根据租户id、表名和变更类型获取规则
     *
     * @param tenantId
     * @param tableName
     * @param changeType
     * @return
     */
    @Override
    public List<MonitorRuleCdcModel> getByTenantIdAndTableAndChangeType(String tenantId, String tableName, String changeType) {
        // Returns every rule matching all three values, as an empty list when none match; the
        // database name is not part of this filter.
        return mapper.selectList(Wrappers.<MonitorRuleCdcModel>lambdaQuery()
                .eq(MonitorRuleCdcModel::getTenantId, tenantId)
                .eq(MonitorRuleCdcModel::getTableName, tableName)
                .eq(MonitorRuleCdcModel::getChangeType, changeType));
    }

    @Override
    public List<MonitorRuleCdcModel> getByTenantSidAndTableAndChangeType(String tenantSid, String tableName, String changeType) {
        return mapper.selectList(Wrappers.<MonitorRuleCdcModel>lambdaQuery()
                .eq(MonitorRuleCdcModel::getTenantSid, tenantSid)
                .eq(MonitorRuleCdcModel::getTableName, tableName)
                .eq(MonitorRuleCdcModel::getChangeType, changeType));
    }

    @Override
    public List<MonitorRuleCdcModel> listByRuleIdAndTenantId(String ruleId, String tenantId) {
        // No EOC or status filter is applied, so every EOC variant of the rule within the tenant
        // comes back.
        return mapper.selectList(queryWrapperByRuleIdAndTenantId(ruleId, tenantId));
    }

    @Override
    public List<MonitorRuleCdcModel> getAllRules() {
        // An empty wrapper adds no WHERE clause, so the whole rule table is read.
        return mapper.selectList(Wrappers.<MonitorRuleCdcModel>query());
    }

    @Override
    public List<MonitorRuleCdcModel> getByCategory(String category, String dbName) {
        return mapper.selectList(Wrappers.<MonitorRuleCdcModel>lambdaQuery()
                .eq(MonitorRuleCdcModel::getCategory, category)
                .eq(MonitorRuleCdcModel::getDbName, dbName));
    }

    @Override
    public List<MonitorRuleCdcModel> getListByCategory(String category) {
        return mapper.selectList(Wrappers.<MonitorRuleCdcModel>lambdaQuery()
                .eq(MonitorRuleCdcModel::getCategory, category));
    }

    @Override
    public List<MonitorRuleCdcModel> getDbNameListByCategory(String category) {

        // Selecting only "distinct db_name" means each returned model carries just its database
        // name, one model per distinct name in the category, with other fields left null.
        QueryWrapper<MonitorRuleCdcModel> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("distinct db_name");

        LambdaQueryWrapper<MonitorRuleCdcModel> distinctDbName = queryWrapper.lambda()
                .eq(MonitorRuleCdcModel::getCategory, category);

        List<MonitorRuleCdcModel> list = mapper.selectList(distinctDbName);

        return list;
    }

    @Override
    public void queryCdcRuleByTenantIdAndTableAndOp(List<MonitorRuleCdcModel> monitorRuleCdcModelList, String tenantId, String db, String tableName, String changeType) {

        // Databases that are not business sources share a key built with an empty database part.
        // For example, tenant T1, table orders and change type INSERT map to one key for all such
        // databases.
        String cdcRuleKey = mqttServerConfigService.getbusinessSourcesList().contains(db)
                ? MonitorHelper.buildCdcRuleKey(tenantId, db, tableName, changeType)
                : MonitorHelper.buildCdcRuleKey(tenantId, "", tableName, changeType);

        boolean hasKey = cacheService.hasKey(cdcRuleKey);
        if (hasKey) {//尝试至缓存中获取验证规则
            LOGGER.info("有缓存，从缓存中获取规则，tenantId={}, tableName={}, changeType={}，cdcRuleKey={}", tenantId, tableName, changeType, cdcRuleKey);
            // Each hash value is a JSON rule written by the miss branch below. It is parsed back
            // into MonitorRuleCdcModel and appended to the caller's list, and entries already in
            // the list are kept.
            Map<Object, Object> cdcRuleList = cacheService.hGetAll(cdcRuleKey);
            //转对象
            for (Map.Entry<Object, Object> entry : cdcRuleList.entrySet()) {
                MonitorRuleCdcModel monitorRuleCdcModel = JsonUtil.getObject(String.valueOf(entry.getValue()), MonitorRuleCdcModel.class);
                monitorRuleCdcModelList.add(monitorRuleCdcModel);
            }
        } else {
            //未取到缓存
            LOGGER.info("没有缓存，从数据库中获取规则，，tenantId={}, tableName={}, changeType={}", tenantId, tableName, changeType);
            List<MonitorRuleCdcModel> dbRules = getByTenantIdAndTableAndChangeType(tenantId, tableName, changeType);
            //缓存中
            if (CollectionUtils.isNotEmpty(dbRules)) {
                if (monitorRuleCdcModelList != null) {
                    monitorRuleCdcModelList.addAll(dbRules);
                }
                // Each rule is stored under a sub-key built from the rule itself, so rules
                // producing the same sub-key overwrite one another in the hash.
                dbRules.forEach(rule -> {
                    String subKey = MonitorHelper.buildCdcRuleSubKey(rule);
                    cacheService.hPut(cdcRuleKey, subKey, JsonUtil.getJsonString(rule));
                });
            }
        }

    }

    /**
     * 根据规则id和租户id以及eoc删除数据验证规则
     *
     * @param ruleId
     * @param tenantId
     * @param eocDto
     * @return
     */
    @Override
    public boolean deleteByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto) {
        // Blank EOC values drop that filter here, so a blank company id deletes the rule for every
        // company in the tenant. eocDto must not be null, since its getters are called directly.
        int result = mapper.delete(queryWrapperByRuleIdAndTenantIdAndEoc(ruleId, tenantId, eocDto));
        // Zero deleted rows is logged as an error and reported as false; any positive count counts
        // as success.
        if (result < 1) {
            LOGGER.error("sd_monitor_rule_cdc表删除失败，删除条件ruleId:{},tenantId:{},eoc:{}", ruleId, tenantId, eocDto);
            return false;
        }
        return true;
    }

    /**
     * 根据规则id和租户id以及eoc获取验证规则(仅启用)
     *
     * @param ruleId
     * @param tenantId
     * @param eocDto
     * @return
     */
    @Override
    public MonitorRuleCdcModel getByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto) {
        String eocCompanyId = eocDto.getEocCompanyId();
        String eocSiteId = eocDto.getEocSiteId();
        LambdaQueryWrapper<MonitorRuleCdcModel> wrapper = queryWrapperByRuleIdAndTenantId(ruleId, tenantId);
        // A blank EOC value requires the column to be NULL rather than dropping the filter, so
        // only the rule stored for exactly this company and site matches.
        if (StringUtil.isBlank(eocCompanyId)) {
            wrapper.isNull(MonitorRuleCdcModel::getEocCompanyId);
        } else {
            wrapper.eq(MonitorRuleCdcModel::getEocCompanyId, eocCompanyId);
        }

        if (StringUtil.isBlank(eocSiteId)) {
            wrapper.isNull(MonitorRuleCdcModel::getEocSiteId);
        } else {
            wrapper.eq(MonitorRuleCdcModel::getEocSiteId, eocSiteId);
        }
        // Only rules whose valid column is "ENABLED" are returned, so a disabled rule gives null.
        wrapper.eq(MonitorRuleCdcModel::getValid, "ENABLED");
        // No limit is added, so at most one row may match; selectOne raises an error when several
        // do.
        return mapper.selectOne(wrapper);
    }

    /**
     * 根据规则id和租户id以及eoc获取验证规则
     *
     * @param ruleId
     * @param tenantId
     * @param eocDto
     * @return
     */
    @Override
    public MonitorRuleCdcModel getByRuleIdAndTenantIdAndEocUnStatus(String ruleId, String tenantId, EocDto eocDto) {
        // Uses the same exact EOC matching as getByRuleIdAndTenantIdAndEoc but without the ENABLED
        // filter, so disabled rules are found too.
        String eocCompanyId = eocDto.getEocCompanyId();
        String eocSiteId = eocDto.getEocSiteId();
        LambdaQueryWrapper<MonitorRuleCdcModel> wrapper = queryWrapperByRuleIdAndTenantId(ruleId, tenantId);
        if (StringUtil.isBlank(eocCompanyId)) {
            wrapper.isNull(MonitorRuleCdcModel::getEocCompanyId);
        } else {
            wrapper.eq(MonitorRuleCdcModel::getEocCompanyId, eocCompanyId);
        }

        if (StringUtil.isBlank(eocSiteId)) {
            wrapper.isNull(MonitorRuleCdcModel::getEocSiteId);
        } else {
            wrapper.eq(MonitorRuleCdcModel::getEocSiteId, eocSiteId);
        }
        return mapper.selectOne(wrapper);
    }

    /**
     * Builds the same filter as getByRuleIdAndTenantIdAndEocUnStatus and returns the rule whatever
     * its status, or null when nothing matches.
     */
    @Override
    public MonitorRuleCdcModel queryCdcRuleDetailByRuleIdAndTenantId(String ruleId, String tenantId, EocDto eocDto) {
        String eocCompanyId = eocDto.getEocCompanyId();
        String eocSiteId = eocDto.getEocSiteId();
        LambdaQueryWrapper<MonitorRuleCdcModel> wrapper = queryWrapperByRuleIdAndTenantId(ruleId, tenantId);
        if (StringUtil.isBlank(eocCompanyId)) {
            wrapper.isNull(MonitorRuleCdcModel::getEocCompanyId);
        } else {
            wrapper.eq(MonitorRuleCdcModel::getEocCompanyId, eocCompanyId);
        }

        if (StringUtil.isBlank(eocSiteId)) {
            wrapper.isNull(MonitorRuleCdcModel::getEocSiteId);
        } else {
            wrapper.eq(MonitorRuleCdcModel::getEocSiteId, eocSiteId);
        }
        return mapper.selectOne(wrapper);
    }

    /**
     * A blank EOC value skips that filter entirely. For example, company "" and site "S1" yield
     * rule_id, tenant_id and eoc_site_id = S1, matching any company.
     */
    private LambdaQueryWrapper<MonitorRuleCdcModel> queryWrapperByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto) {
        String eocCompanyId = eocDto.getEocCompanyId();
        String eocSiteId = eocDto.getEocSiteId();
        return queryWrapperByRuleIdAndTenantId(ruleId, tenantId)
                .eq(StringUtil.isNotBlank(eocCompanyId), MonitorRuleCdcModel::getEocCompanyId, eocCompanyId)
                .eq(StringUtil.isNotBlank(eocSiteId), MonitorRuleCdcModel::getEocSiteId, eocSiteId);
    }

    /**
     * Returns a new wrapper on each call, so each caller can add its own conditions without
     * affecting the others.
     */
    private LambdaQueryWrapper<MonitorRuleCdcModel> queryWrapperByRuleIdAndTenantId(String ruleId, String tenantId) {
        return Wrappers.<MonitorRuleCdcModel>lambdaQuery()
                .eq(MonitorRuleCdcModel::getRuleId, ruleId)
                .eq(MonitorRuleCdcModel::getTenantId, tenantId);
    }

}
