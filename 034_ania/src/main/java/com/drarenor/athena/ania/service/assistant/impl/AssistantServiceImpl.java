/*
 * Looks up assistants and their accounts and scenes, reading Redis first and falling back to
 * MongoDB. Cached assistants are JSON strings stored under ANIA:HIS:ASSISTANT: followed directly
 * by the version and then the assistant code. The tenant version comes either from the caller or
 * from KmHelper, using the tenant of the authorised user in AppAuthContextHolder. Assistant cache
 * entries are only read here; the one Redis write is the account id key in getAssistantAccount.
 */
package com.drarenor.athena.ania.service.assistant.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.ania.configuration.AssistanceAccountConfig;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.repository.AssistantDao;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneDao;
import com.drarenor.athena.ania.service.assistant.AssistantService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class AssistantServiceImpl implements AssistantService {

    private final static Logger log = LoggerFactory.getLogger(AssistantServiceImpl.class);

    @Resource
    private AssistanceAccountConfig assistanceAccountConfig;
    @Resource
    private AssistantDao assistantDao;
    @Resource
    private AssistantSceneDao assistantSceneDao;
    @Resource
    private KmHelper kmHelper;
    @Resource
    private RedisTemplate<String, String> redisTemplate;


    /**
     * 根据助理编码查找助理
     */
    @Override
    public Assistant getAssistant(String assistanceCode) {
        // assistanceCode must not be null; the short codes 1 to 4 are replaced by fixed assistant
        // codes before any lookup.
        if (assistanceCode.equals("1")) {
            assistanceCode = "asada";
        }
        if (assistanceCode.equals("2")) {
            assistanceCode = "asaka";
        }
        if (assistanceCode.equals("3")) {
            assistanceCode = "asaaa";
        }
        if (assistanceCode.equals("4")) {
            assistanceCode = "asaca";
        }
        String tenantVersion = null;
        // Without an authorised user the tenant version stays null, and the lookups fall back to
        // the default versions.
        if (Objects.nonNull(AppAuthContextHolder.getContext().getAuthoredUser())) {
            tenantVersion = kmHelper.getTenantVersion(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
        }
        //根据租户版本查询助理
        Assistant cacheAssistant = getCacheAssistant(assistanceCode, tenantVersion);
        // The DB is only queried when nothing usable is cached.
        return Objects.nonNull(cacheAssistant) ? cacheAssistant : getDbAssistant(assistanceCode, tenantVersion);
    }

    private Assistant getCacheAssistant(String assistanceCode, String tenantVersion) {
        String cacheAssistance = null;
        // With no tenant version the 1.0 key is tried, then the 2.0 key; for code abc that is
        // ANIA:HIS:ASSISTANT:1.0abc, then ANIA:HIS:ASSISTANT:2.0abc.
        if (StringUtils.isBlank(tenantVersion)) {
            //查询V1
            cacheAssistance = redisTemplate.opsForValue().get("ANIA:HIS:ASSISTANT:1.0" + assistanceCode);
            if (StringUtils.isBlank(cacheAssistance)) {
                //查询V2
                cacheAssistance = redisTemplate.opsForValue().get("ANIA:HIS:ASSISTANT:2.0" + assistanceCode);
            }
        } else {
            //查询租户版本
            cacheAssistance = redisTemplate.opsForValue().get("ANIA:HIS:ASSISTANT:" + tenantVersion + assistanceCode);
        }
        // A blank or missing value gives null, which callers treat as a cache miss.
        if (StringUtils.isNotBlank(cacheAssistance)) {
            return JSON.parseObject(cacheAssistance, new TypeReference<Assistant>() {
            });
        }
        return null;
    }

    @Override
    public List<Assistant> batchGetCacheAssistant(List<String> assistanceCodeList, String tenantVersion) {
        List<String> keys = new ArrayList<>();
        assistanceCodeList.stream().forEach(assistanceCode ->
                keys.add("ANIA:HIS:ASSISTANT:" + tenantVersion + assistanceCode));
        // multiGet answers in key order with null for missing keys; those are skipped, so the
        // result can be shorter than the input and its positions need not match the codes.
        List<String> cacheResults = redisTemplate.opsForValue().multiGet(keys);
        List<Assistant> assistantList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(cacheResults)) {
            cacheResults.stream().forEach(assistant -> {
                if (Objects.nonNull(assistant)) {
                    assistantList.add(JSON.parseObject(assistant, new TypeReference<Assistant>() {
                    }));
                }
            });
        }
        return assistantList;
    }

    private Assistant getDbAssistant(String assistanceCode, String tenantVersion) {
        // Unlike the cache lookup, the DB fallback without a tenant version checks only version
        // 1.0.
        if (StringUtils.isBlank(tenantVersion)) {
            return assistantDao.findAllByAssistantCodeAndVersion(assistanceCode, "1.0");
        }
        return assistantDao.findAllByAssistantCodeAndVersion(assistanceCode, tenantVersion);
    }


    @Override
    public String getAssistantAccount(String assistantCode) {
        // Sources are tried in order: the configured account map, then the 1.0 cache entry, then
        // the 1.0 DB record; null is returned if none has the assistant.
        String customerAccIdByAssistanceCode = assistanceAccountConfig.getCustomerAccIdByAssistanceCode(assistantCode);
        if (StringUtils.isNotBlank(customerAccIdByAssistanceCode)) {
            return customerAccIdByAssistanceCode;
        }
        Assistant cacheAssistant = getCacheAssistant(assistantCode, "1.0");
        if (Objects.nonNull(cacheAssistant)) {
            Map<String, String> customerAccIdMap = assistanceAccountConfig.getCustomerAccIdMap();
            // The account found in the cache is put into the configured map, and the map is set
            // back on the config.
            customerAccIdMap.put(assistantCode, cacheAssistant.getAccid());
            assistanceAccountConfig.setCustomerAccIdMap(customerAccIdMap);
            return cacheAssistant.getAccid();
        }
        Assistant allByAssistantCodeAndVersion = assistantDao.findAllByAssistantCodeAndVersion(assistantCode, "1.0");
        if (Objects.nonNull(allByAssistantCodeAndVersion)) {
            Map<String, String> customerAccIdMap = assistanceAccountConfig.getCustomerAccIdMap();
            customerAccIdMap.put(assistantCode, allByAssistantCodeAndVersion.getAccid());
            assistanceAccountConfig.setCustomerAccIdMap(customerAccIdMap);
            // Only the DB path also writes the account id to Redis, under ASA_ASSISTANT_ACCOUNT_
            // plus the code.
            redisTemplate.opsForValue().set("ASA_ASSISTANT_ACCOUNT_" + assistantCode, allByAssistantCodeAndVersion.getAccid());
            return allByAssistantCodeAndVersion.getAccid();
        }
        return null;
    }

    @Override
    public List<AssistantScene> getAssistantSceneByAssistant(String assistanceCode, String version) {
        if (StringUtils.isEmpty(version)) {
            // An empty version is resolved from the authorised user's tenant, so a user must be in
            // the context in that case.
            version = kmHelper.getTenantVersion(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
        }
        return assistantSceneDao.findAllByAssistantCodeAndVersion(assistanceCode, version);
    }

    @Override
    public Assistant getAssistant(String assistanceCode, String tenantId, String tenantVersion) {
        if (StringUtils.isBlank(tenantVersion)) {
            // A blank version is resolved from the given tenant id rather than from the request
            // context.
            tenantVersion = kmHelper.getTenantVersion(tenantId);
        }
        return getAssistant(assistanceCode, tenantVersion);
    }

    @Override
    public Assistant getAssistant(String assistanceCode, String version) {
        // This path applies no short-code mapping and queries the DB with the version as given,
        // with no 1.0 default.
        Assistant cacheAssistant = getCacheAssistant(assistanceCode, version);
        // 缓存没有,就去db中查
        return Objects.nonNull(cacheAssistant) ? cacheAssistant : assistantDao.findAllByAssistantCodeAndVersion(assistanceCode, version);
    }

}
