/*
 * Throttles detection rules by the chill_interval field of the rule JSON. setLimiter writes a
 * cache entry that expires after that interval, and canProcess refuses a rule while the entry
 * exists. Both build the same key through MonitorHelper, and a missing or non-positive interval
 * disables the limit.
 */
package com.drarenor.athena.cdme.service.facade.detection.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.facade.detection.IMonitorIntervelLimitService;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("cdmeMonitorIntervelLimitService")
public class MonitorIntervelLimitService implements IMonitorIntervelLimitService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorIntervelLimitService.class);

    private final ICacheService cacheService;

    public MonitorIntervelLimitService(
            ICacheService cacheService
    ) {
        this.cacheService = cacheService;
    }

    @Override
    public boolean canProcess(MonitorRuleModel ruleModel) {
        // 进行缓存检查，是否在侦测的间隔时间范围内
        JSONObject rule = JsonUtil.getObject(ruleModel.getMonitorRule());
        Integer interval = rule.getInteger("chill_interval");
        LOGGER.info("[侦测引擎获取时间间隔限制]:interval:[{}]", interval);

        // 构建对应的key 并从redis中取出 当redis中有则略过不可触发
        if (null != interval && interval > 0) {
            String key = MonitorHelper.buildIntervelLimitKey(ruleModel);
            Object v = cacheService.get(key);
            LOGGER.info("[侦测引擎获取时间间隔限制]:interval:[{}]", JsonUtil.getJsonString(v));
            LOGGER.info("[侦测引擎设置时间间隔限制成功:{},[{}]", key, JsonUtil.getJsonString(v));
            // Only the presence of the cached entry matters, not its value; for example, with
            // chill_interval 300, after setLimiter canProcess returns false until the entry
            // expires, then true.
            return null == v;
        }
        return true;
    }

    @Override
    public void setLimiter(MonitorRuleModel ruleModel) {
        // 读取规则中配置的侦测间隔时间
        JSONObject rule = JsonUtil.getObject(ruleModel.getMonitorRule());
        Integer interval = rule.getInteger("chill_interval");
        LOGGER.info("[侦测引擎设置时间间隔限制]:interval:[{}]", interval);

        // 配置了间隔时间则写入缓存，在间隔时间内限制再次触发
        if (null != interval && interval > 0) {
            String key = MonitorHelper.buildIntervelLimitKey(ruleModel);
            // The stored value 1 is only a marker; the interval is passed as the entry's expiry,
            // so the limit lifts by itself.
            cacheService.set(key, 1, interval);
            LOGGER.info("[侦测引擎设置时间间隔限制成功:{}", key);
        }
    }
}
