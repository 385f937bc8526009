/*
 * Exposes administrative read, overwrite, clear and rule-cache operations on Redis entries whose
 * values are JSON arrays or hashes. Each public entry point first gates access, then hands off to
 * a shared private worker. The gate is either the secure parameter checked by SecurityUtil or, in
 * the tenant overloads, a non-blank test tenant whose id appears as a segment of the key.
 * Overwrite and clear write the cache first and then mirror the new value to a MonitorDupModel
 * record through IMonitorDupService. If that DB step throws, the previous cache value is written
 * back. Results and failures are returned as message strings rather than thrown.
 */
package com.drarenor.athena.cdme.provider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.cdme.core.aop.RouterKey;
import com.drarenor.athena.cdme.core.util.SecurityUtil;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.repository.model.MonitorDupModel;
import com.drarenor.athena.cdme.service.client.IIamClient;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorDupService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cdmeRedisOperationService")
public class RedisOperationService implements IOptRedisService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RedisOperationService.class);
    /**
     * Returned by every secure-gated entry point when the secure parameter fails the environment
     * check.
     */
    private static final String NO_ACCESS_OPERATOR_REDIS = "无权限操作redis";
    @Autowired
    private IMonitorDupService monitorDupService;
    @Autowired
    private ICacheService redisService;
    @Autowired
    private IIamClient iamClient;

    @RouterKey
    @Override
    public String postCleanCache(Map<String, Object> param) {
        LOGGER.info("操作postCleanCache的入参[{}]", param);
        if (!SecurityUtil.isEnvValid((String) param.get("secure"), "RedisOperationService")) {
            return NO_ACCESS_OPERATOR_REDIS;
        }
        return cleanRedisByKey(param);
    }

    /**
     * Empties the list at key and mirrors the empty array to the DB. It returns the re-read cache
     * value, normally "[]", or a message string when the key is absent or the DB sync fails.
     */
    private String cleanRedisByKey(Map<String, Object> param) {
        String key = (String) param.get("key");
        if (!redisService.hasKey(key)) {
            return "当前key值不存在！";
        }
        // Captured before the overwrite so the catch below can restore it. A stored value that is
        // not a JSONArray throws ClassCastException here, before anything is written.
        JSONArray value = (JSONArray) redisService.get(key);
        LOGGER.info("操作前key:({}), value:({})", key , value);
        // The cache is written before the DB so that a DB failure can be undone by writing the
        // saved value back.
        redisService.set(key, new JSONArray());
        try {
            updateDupModelByCondition(key, new JSONArray().toString());
        } catch (Exception e) {
            LOGGER.error("同步清除DB数据异常，请查看！", e);
            redisService.set(key, value);
            return "清除缓存数据异常，请查看！";
        }
        return redisService.get(key).toString();
    }

    @RouterKey
    @Override
    public String postReadCache(Map<String, Object> param) {
        LOGGER.info("操作postReadCache的入参[{}]", param);
        if (!SecurityUtil.isEnvValid((String) param.get("secure"), "RedisOperationService")) {
            return NO_ACCESS_OPERATOR_REDIS;
        }
        return readRedis(param);
    }

    /**
     * Returns the stored value's toString whatever its type, unlike the writers, which require a
     * JSONArray.
     */
    private String readRedis(Map<String, Object> param) {
        String key = (String) param.get("key");
        if (!redisService.hasKey(key)) {
            return "Key:[" + key + "] in redis is not found!";
        }

        String result = redisService.get(key).toString();
        LOGGER.info("操作postReadCache的key:({}),结果是[{}]", key, result);
        return result;
    }

    @RouterKey
    @Override
    public String postSetCache(Map<String, Object> param) {
        LOGGER.info("操作postSetCache的入参[{}]", param);
        if (!SecurityUtil.isEnvValid((String) param.get("secure"), "RedisOperationService")) {
            return NO_ACCESS_OPERATOR_REDIS;
        }
        return setRedisByKey(param);
    }

    private String setRedisByKey(Map<String, Object> param) {
        String key = (String) param.get("key");
        if (!redisService.hasKey(key)) {
            return "当前key值不存在！";
        }
        // A blank value is rejected before parsing, so this path never empties an entry; the clean
        // operation does that.
        if (StringUtil.isBlank((String) param.get("value"))) {
            return "更新的缓存值不能为空";
        }
        JSONArray newCache;
        try{
            newCache = JSON.parseArray((String) param.get("value"));
        }catch(Exception e){
            LOGGER.error("获取redis更新数据异常", e);
            return "更新缓存值数据格式不属于JSONArray格式，请查看！";
        }
        // Read only after parsing succeeds, so a malformed value leaves the cache untouched.
        JSONArray oldCache = (JSONArray) redisService.get(key);
        LOGGER.info("操作前key:({}), value:({})", key , oldCache);
        redisService.set(key, newCache);
        try{
            updateDupModelByCondition(key, newCache.toString());
        }catch(Exception e){
            LOGGER.error("同步更新DB数据异常，请查看！", e);
            redisService.set(key, oldCache);
            return "更新缓存数据异常，请查看！";
        }
        // Re-read after the write so the caller sees what Redis now holds.
        String result = redisService.get(key).toString();
        LOGGER.info("操作postSetCache的key:({}),结果是[{}]", key, result);
        return result;
    }

    /**
     * Syncs the cache value to the DB record identified by the dash-separated segments 1..5 of the redis key.
     */
    private void updateDupModelByCondition(String redisKey, String cacheValue) {
        // A key with fewer than six dash-separated segments throws ArrayIndexOutOfBoundsException
        // at the constructor call below; both callers catch it and restore the cache. Segment 0 is
        // ignored, so "p-r-t-x-y-z" yields r, t, x, y and z.
        String[] splitStr = redisKey.split("-");
        MonitorDupModel dupModel = new MonitorDupModel(splitStr[1], splitStr[2], splitStr[3], splitStr[4], splitStr[5], cacheValue);
        monitorDupService.editByRuleIdAndTenantIdAndProdAndEocmap(dupModel);
    }

    @RouterKey
    @Override
    public String postCleanCache(Map<String, Object> param, String tenantId) {
        LOGGER.info("操作postCleanCache的入参[param:{}，TenantId:{}]", param, tenantId);
        if (StringUtil.isBlank(tenantId)) {
            return "租户Id为空!";
        }
        boolean isTestTenant = iamClient.isTest(tenantId);
        if (!isTestTenant) {
            return "非测试租户,不允许此操作！";
        }
        if (!isKeyOfTenant((String) param.get("key"), tenantId)) {
            return "key不属于当前租户,不允许此操作！";
        }
        return cleanRedisByKey(param);
    }

    @RouterKey
    @Override
    public String postReadCache(Map<String, Object> param, String tenantId) {
        LOGGER.info("操作postReadCache的入参[param:{}，TenantId:{}]", param, tenantId);
        if (StringUtil.isBlank(tenantId)) {
            return "租户Id为空!";
        }
        boolean isTestTenant = iamClient.isTest(tenantId);
        if (!isTestTenant) {
            return "非测试租户,不允许此操作！";
        }
        if (!isKeyOfTenant((String) param.get("key"), tenantId)) {
            return "key不属于当前租户,不允许此操作！";
        }
        return readRedis(param);
    }

    @RouterKey
    @Override
    public String postSetCache(Map<String, Object> param, String tenantId) {
        LOGGER.info("操作postSetCache的入参[param:{}，TenantId:{}]", param, tenantId);
        if (StringUtil.isBlank(tenantId)) {
            return "租户Id为空!";
        }
        boolean isTestTenant = iamClient.isTest(tenantId);
        if (!isTestTenant) {
            return "非测试租户,不允许此操作！";
        }
        if (!isKeyOfTenant((String) param.get("key"), tenantId)) {
            return "key不属于当前租户,不允许此操作！";
        }
        return setRedisByKey(param);
    }

    /**
     * Matches tenantId as a whole segment after treating ':' like '-'. For example, key
     * "cdme:a-T1-b" becomes "-cdme-a-T1-b-", which contains "-T1-", so T1 matches while T does
     * not. Padding with dashes lets the first and last segments match too; a null key never
     * matches.
     */
    private boolean isKeyOfTenant(String key, String tenantId) {
        return key != null && ("-" + key.replace(':', '-') + "-").contains("-" + tenantId + "-");
    }
    @RouterKey
    @Override
    public String postReadRuleCache(Map<String, Object> param) {
        LOGGER.info("操作postReadRuleCache的入参[{}]", param);
        if (!SecurityUtil.isEnvValid((String) param.get("secure"), "RedisOperationService")) {
            return NO_ACCESS_OPERATOR_REDIS;
        }
        String key = (String) param.get("key");
        if (!redisService.hasKey(key)) {
            return "Key:[" + key + "] in redis is not found!";
        }
        // Rule caches are Redis hashes, so the whole field map is read and serialised as a JSON
        // object instead of calling get.
        Map<Object, Object> cdcRuleList = redisService.hGetAll(key);
        String result = JSON.toJSONString(cdcRuleList);
        LOGGER.info("操作postReadCache的key:({}),结果是[{}]", key, result);
        return result;
    }
    @RouterKey
    @Override
    public String postCleanRuleCache(Map<String, Object> param) {
        LOGGER.info("操作postCleanRuleCache的入参[{}]", param);
        if (!SecurityUtil.isEnvValid((String) param.get("secure"), "RedisOperationService")) {
            return NO_ACCESS_OPERATOR_REDIS;
        }
        String key = (String) param.get("key");
        // Only keys with the cdme-cdc prefix are deleted. Any other or empty key is ignored yet
        // still reported as success.
        if (StringUtils.isNotEmpty(key) && key.startsWith("cdme-cdc")) {
            List<String> list = new ArrayList<>();
            list.add(key);
            redisService.delete(list);
        }
        return "success";
    }
}
